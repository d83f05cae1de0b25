package net.peldanix.app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The day headers of the live feed and the news: one per day of the range, newest first, none for today. */
@RunWith(RobolectricTestRunner.class)
public class DayBoundaryAdapterTest {

	@Test
	public void oneHeaderPerDayNewestFirstWithoutToday() {
		Context context = RuntimeEnvironment.getApplication();
		Date now = new Date();
		// A range at the epoch gives no headers.
		DayBoundaryAdapter adapter = new DayBoundaryAdapter(new Date(0), new Date(0), context);
		assertEquals(0, adapter.getCount());

		// Three days back to five days back, given oldest first: three headers, newest first.
		adapter.setDateRange(daysAgo(now, 5, 1), daysAgo(now, 3, 22));
		assertEquals(3, adapter.getCount());
		// A header's date is the end of its day, 23:59:59.999 local time.
		assertEquals(endOfDay(daysAgo(now, 3, 0)), adapter.getItem(0).getDate());
		assertEquals(endOfDay(daysAgo(now, 5, 0)), adapter.getItem(2).getDate());

		// From today back to yesterday: today's header is the list's own, so only yesterday's.
		adapter.setDateRange(now, daysAgo(now, 1, 12));
		assertEquals(1, adapter.getCount());
		assertEquals(endOfDay(daysAgo(now, 1, 0)), adapter.getItem(0).getDate());

		// After refresh no headers are left.
		adapter.refresh();
		assertEquals(0, adapter.getCount());
	}

	private static Date daysAgo(Date now, int days, int hour) {
		// This uses the default time zone. Minutes and seconds are kept from now, and only the
		// hour is set.
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTime();
	}

	private static Date endOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}
}

package net.peldanix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.volley.NetworkResponse;
import com.google.gson.reflect.TypeToken;

/** Dates in answers: the three layouts GsonRequest reads, in their zones, on the network threads at once. */
@RunWith(RobolectricTestRunner.class)
public class DateParsingTest {

	/**
	 * The text goes through GsonRequest's own response parsing as a one-element JSON array, so it
	 * is read the way dates in real answers are.
	 */
	private static Date parse(String text) {
		GsonRequest<List<Date>> request = new GsonRequest<>(0, "https://example.com/", new TypeToken<List<Date>>() {}, null, null);
		byte[] body = ("[\"" + text + "\"]").getBytes(StandardCharsets.UTF_8);
		return request.parseNetworkResponse(new NetworkResponse(body, Collections.emptyMap())).result.get(0);
	}

	private static Date at(String pattern, TimeZone zone, String text) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
		return format.parse(text);
	}

	@Test
	public void layoutsAndZones() throws Exception {
		// With milliseconds the text is read as UTC. Without them it is read in the default zone,
		// and a 'T' between date and time counts as a space.
		assertEquals(at("yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getTimeZone("UTC"), "2014-06-12 18:30:00.250"), parse("2014-06-12 18:30:00.250"));
		assertEquals(at("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), "2014-06-12 18:30:00"), parse("2014-06-12 18:30:00"));
		assertEquals(at("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), "2014-06-12 18:30:00"), parse("2014-06-12T18:30:00"));
		try {
			parse("12/06/2014");
			fail("an unknown layout fails the answer");
		} catch (RuntimeException expected) {
			// The failure must name the text it could not read.
			assertTrue(expected.getMessage().contains("12/06/2014"));
		}
	}

	@Test
	public void parsesOnManyThreadsAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<?>> runs = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			int thread = t;
			runs.add(pool.submit(() -> {
				for (int i = 0; i < 500; i++) {
					// Each thread makes its own texts: the year is 2010 plus the thread number,
					// the day stays within 1 to 28 so it is valid in every month, and the seconds
					// are the thread number. For example, thread 2 at i 13 gives "2012-02-14
					// 13:13:02.013".
					String text = String.format("20%02d-%02d-%02d %02d:%02d:%02d.%03d", 10 + thread, 1 + i % 12, 1 + i % 28, i % 24, i % 60, thread, i);
					assertEquals(text, at("yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getTimeZone("UTC"), text), parse(text));
				}
				return null;
			}));
		}
		// get() rethrows a worker's failed assertion. Without it, failures in the pool would not
		// fail the test.
		for (Future<?> run : runs) run.get();
		pool.shutdown();
	}
}

package net.peldanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.peldanix.R;
import net.peldanix.model.LiveItem;
import net.peldanix.support.RefreshableAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Day header rows for a list merged newest first by InterleavingListAdapter: one header per
 * calendar day between the newest and oldest dates of the range, each dated at the last
 * millisecond of its day so that it sorts just above that day's items. Today's header is left
 * out when today is the newest day, since the list's own header view already shows it.
 */
public class DayBoundaryAdapter extends BaseAdapter implements RefreshableAdapter, AdapterView.OnItemClickListener {

    private final Context context;
    private final SimpleDateFormat BOUNDARY_DATE_FORMAT;
    private final List<DayBoundary> boundaries = new ArrayList<DayBoundary>();

    public DayBoundaryAdapter(Date from, Date to, Context context) {
        this.context = context;
        this.BOUNDARY_DATE_FORMAT = new SimpleDateFormat("EEEE dd MMMM", context.getResources().getConfiguration().locale);
        setDateRange(from, to);
    }

    /**
     * Either order works; (Date(0), Date(0)) gives no headers.
     */
    public void setDateRange(@NotNull Date first, @NotNull Date last) {
        boundaries.clear();
        if (first.getTime() != 0 || last.getTime() != 0) {
            Date newest = first.after(last) ? first : last;
            Date oldest = first.after(last) ? last : first;
            Calendar day = startOfDay(newest);
            Calendar oldestDay = startOfDay(oldest);
            if (day.getTimeInMillis() == startOfDay(new Date()).getTimeInMillis()) {
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            for (; !day.before(oldestDay); day.add(Calendar.DAY_OF_MONTH, -1)) {
                boundaries.add(new DayBoundary(day.getTime()));
            }
        }
        notifyDataSetChanged();
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    public void refresh() {
        // The list reloads from the top; headers come back when the new range is set.
        boundaries.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return boundaries.size();
    }

    @Override
    public DayBoundary getItem(int position) {
        return boundaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.live_day_boundary_view, parent, false);
        }
        ((TextView) view.findViewById(R.id.boundaryDateView)).setText(BOUNDARY_DATE_FORMAT.format(getItem(position).getDay()));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers are not clickable.
    }

    /**
     * The header of one day.
     */
    public static class DayBoundary extends LiveItem {
        private final Date day;
        private final Date endOfDay;

        public DayBoundary(@NotNull Date day) {
            this.day = day;
            this.endOfDay = new Date(startOfDayAfter(day) - 1);
        }

        private static long startOfDayAfter(Date day) {
            Calendar calendar = startOfDay(day);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis();
        }

        public Date getDay() {
            return day;
        }

        @Override
        public Date getDate() {
            return endOfDay;
        }

        @Override
        public long getId() {
            return endOfDay.getTime();
        }
    }
}

/*
 * Shows the news list, with day-boundary rows interleaved among the news items in one
 * pull-to-refresh list that the ProfileFragment superclass manages. After each load, the
 * day-boundary range runs from the first news item's date to the last. A refresh resets the range
 * to the epoch, so items are grouped again as new pages arrive. Flurry times the tab from resume
 * to pause.
 */
package net.peldanix.app.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.flurry.android.FlurryAgent;

import java.util.Date;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.DayBoundaryAdapter;
import net.peldanix.app.adapters.NewsAdapter;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.InterleavingListAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewsFragment extends ProfileFragment {

    @Inject WebServiceClient client;
    @Nullable private NewsAdapter newsAdapter;
    @Nullable private DayBoundaryAdapter dayBoundaryAdapter;
    private InterleavingListAdapter newsInterleavingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.news_view, container, false);

        // One interleaving adapter wraps both adapters and serves as both the list's adapter and
        // its item click listener.
        newsAdapter = new NewsAdapter(client, 2, false, getActivity(), this);
        // Both dates start at the epoch as a placeholder range, which loadingFinished replaces
        // once news has loaded.
        dayBoundaryAdapter = new DayBoundaryAdapter(new Date(0), new Date(0), getActivity());
        newsInterleavingAdapter = new InterleavingListAdapter(new Adapter[]{newsAdapter, dayBoundaryAdapter}, false);
        // Passes the interleaving adapter and the inflated view to the superclass before the
        // pull-to-refresh fields are used below.
        onCreateView(true, newsInterleavingAdapter, v, inflater, container, savedInstanceState);
        customizePullListHeader(pullToRefreshLayout, getResources().getColor(R.color.news_color_pull_to_refresh_bar), getResources().getColor(R.color.news_color_loading_bar));
        pullToRefreshView.setOnItemClickListener(newsInterleavingAdapter);
        pullToRefreshView.setAdapter(newsInterleavingAdapter);
        // Converts 10 dp to pixels for this screen and rounds the result, e.g. 20 px at a density
        // of 2.0.
        int dividerHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics()));
        pullToRefreshView.setDividerHeight(dividerHeight);
        pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // removes the touch highlighting.
        return v;
    }

    @Override
    protected boolean isFlurryTimedEvent(){
        return true;
    }

    @Override
    protected String getFlurryEventKey(){
        return "News Appeared";
    }

    @Override
    public void loadingFinished(int page, boolean intermediate){

        // hide the progress bar on the loading cell.
        View loadingCell = pullToRefreshLayout.findViewById(R.id.listview_progress_bar);
        loadingCell.setVisibility(View.GONE);


        super.loadingFinished(page, intermediate);
        // With at least one item, the range runs from item 0's date to the last item's date; an
        // empty list keeps the previous range.
        if(newsAdapter.getCount() > 0) dayBoundaryAdapter.setDateRange(newsAdapter.getItem(0).getDate(), newsAdapter.getItem(newsAdapter.getCount() - 1).getDate());
    }

    @Override
    public void onRefreshStarted(View view) {
        super.onRefreshStarted(view);
        // change the dates on the boundaries so that all gameitems go into the correct date hiearchy
        dayBoundaryAdapter.setDateRange(new Date(0), new Date(0));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts a timed event that onPause ends under the same key, so it measures the time the
        // tab is resumed.
        FlurryAgent.logEvent(getFlurryEventKey(), true);
    }

    @Override
    public void onPause() {
        super.onPause();

        FlurryAgent.endTimedEvent(getFlurryEventKey());
    }


}

/*
 * Stats tab that lists the latest items for the selected league competition in a pull-to-refresh
 * list. onAttach stores the host activity, which onCreateView casts to MainActivityDagger to read
 * the competition id. The injected WebServiceClient must be set before onCreateView, because it is
 * passed straight to the LatestAdapter, which then serves as both the list's data and its item
 * click handler. onResume and onPause open and close one timed Flurry event covering the time the
 * tab is resumed.
 */
package net.peldanix.app.stats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.LatestAdapter;
import net.peldanix.net.WebServiceClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LatestStatsFragment extends ProfileFragment {

    /*************
    *
    * Latest Fragment
    *
    **************/

    @Inject
    WebServiceClient client;


    @Nullable private LatestAdapter latestAdapter;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Context is stored before the activity is notified, so it is already set when
        // onAttachFragment runs.
        this.context = activity;
        getActivity().onAttachFragment(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Stats_Latest Appeared",true);
    }
    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Stats_Latest Appeared");
    }
    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The superclass view is discarded; the inflated stats_latest_view is what gets returned.
        super.onCreateView(inflater,container,savedInstanceState);
        View latestView = inflater.inflate(R.layout.stats_latest_view, container, false);

        this.latestAdapter = new LatestAdapter(client,getActivity(),false,((MainActivityDagger) context).getSelectedLeagueCompetitionId(),this);
        // pullToRefreshLayout and pullToRefreshView are inherited fields, read only after this
        // call receives the adapter and the inflated layout.
        onCreateView(true, latestAdapter,
                latestView,inflater,container,savedInstanceState);
        // Override the default pull-to-refresh colors
        customizePullListHeader(pullToRefreshLayout,
                this.getResources().getColor(R.color.stats_color_pull_to_refresh_bar),
                this.getResources().getColor(R.color.stats_color_loading_bar));
        pullToRefreshView.setOnItemClickListener(latestAdapter);
        pullToRefreshView.setAdapter(this.latestAdapter);
        // At density 2.0 the 10dp row gap rounds to 20px.
        int dividerHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getActivity().getResources().getDisplayMetrics()));
        pullToRefreshView.setDividerHeight(dividerHeight);
        // A transparent selector stops pressed rows from showing a highlight.
        pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        return latestView;
    }

}

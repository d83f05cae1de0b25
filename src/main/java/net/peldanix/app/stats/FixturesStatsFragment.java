/*
 * Stats tab that lists fixtures for the selected league competition in a pull-to-refresh list.
 * onAttach keeps the host activity, which onCreateView later casts to MainActivityDagger for the
 * competition id. The injected WebServiceClient must be set by then, because it goes straight into
 * the FixturesAdapter, which is both the list's data source and its item click handler. onResume
 * and onPause start and end one timed Flurry event, so it measures how long the tab stays resumed.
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
import net.peldanix.app.adapters.FixturesAdapter;
import net.peldanix.net.WebServiceClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FixturesStatsFragment extends ProfileFragment implements
        OnRefreshListener {

    /*************
     *
     * Fixtures Fragment
     *
     **************/

    @Inject
    WebServiceClient client;


    @Nullable
    private FixturesAdapter fixturesAdapter;
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() is set once super.onAttach returns, so the activity's onAttachFragment
        // callback can be handed this fragment here.
        getActivity().onAttachFragment(this);
        this.context = activity;
    }
    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Stats_Fixtures Appeared",true);
    }
    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Stats_Fixtures Appeared");
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view returned by the superclass is discarded; only the layout inflated below is
        // returned.
        super.onCreateView(inflater,container,savedInstanceState);
        View fixturesView = inflater.inflate(R.layout.stats_fixtures_view,
                container, false);

        this.fixturesAdapter = new FixturesAdapter(client,getActivity(),((MainActivityDagger) context).getSelectedLeagueCompetitionId(),this);
        // pullToRefreshLayout and pullToRefreshView are inherited fields, read only after this
        // six-argument onCreateView call receives the adapter and the inflated layout.
        onCreateView(true, fixturesAdapter,fixturesView,inflater,container,savedInstanceState);
        // Override the default pull-to-refresh colors
        customizePullListHeader(pullToRefreshLayout,
                this.getResources().getColor(R.color.stats_color_pull_to_refresh_bar),
                this.getResources().getColor(R.color.stats_color_loading_bar));
        pullToRefreshView.setOnItemClickListener(fixturesAdapter);
        pullToRefreshView.setAdapter(this.fixturesAdapter);
        // The 10dp row gap is converted to pixels and rounded: at density 2.0 it is 20px.
        int dividerHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getActivity().getResources().getDisplayMetrics()));
        pullToRefreshView.setDividerHeight(dividerHeight);
        // A transparent selector hides the highlight on a pressed row.
        pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return fixturesView;
    }



}

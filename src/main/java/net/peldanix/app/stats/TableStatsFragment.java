/*
 * Shows the league standings for the activity's selected competition in a pull-to-refresh list.
 * The list loads when the view is created and again on each refresh. A timed Flurry event runs
 * from resume to pause.
 */
package net.peldanix.app.stats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.TableAdapter;
import net.peldanix.model.StandingRound;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TableStatsFragment extends ProfileFragment implements OnRefreshListener {

    @Inject
    WebServiceClient client;
    @Nullable
    private TableAdapter tableAdapter;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reports this fragment to the host activity through onAttachFragment before the context
        // is stored.
        getActivity().onAttachFragment(this);
        context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Stats_Table Appeared", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Stats_Table Appeared");
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.stats_table_view, container, false);
        // The inherited six-argument onCreateView runs first. After it, pullToRefreshLayout and
        // pullToRefreshView are used by the header colours, the transparent selector and
        // refreshAdapter.
        onCreateView(true, null, view, inflater, container, savedInstanceState);

        customizePullListHeader(pullToRefreshLayout, getResources().getColor(R.color.stats_color_pull_to_refresh_bar), getResources().getColor(R.color.stats_color_loading_bar));
        pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshAdapter();
        return view;
    }

    @Override
    protected void refresh() {
        // The pull-to-refresh entry passes this fragment to client.cancel, then requests the
        // standings again.
        client.cancel(this);
        refreshAdapter();
    }

    /**
     * Shows the progress bar and requests standings for the activity's selected league
     * competition. On completion the bar is hidden; a non-null list ends the refresh and replaces
     * the list's adapter with a new TableAdapter, while a null list only hides the bar. On error
     * the bar is hidden, the refresh is ended and a generic network error toast appears.
     */
    private void refreshAdapter() {
        pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.VISIBLE);
        client.getCompetitionStandingsPaged(((MainActivityDagger) context).getSelectedLeagueCompetitionId(), 100, null, new WebServiceListener<List<StandingRound>>() {
            @Override
            public void onCompleted(List<StandingRound> responseObject, boolean isStale) {
                pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                if (responseObject != null) {
                    pullToRefreshLayout.setRefreshComplete();
                    tableAdapter = new TableAdapter(context, responseObject);
                    pullToRefreshView.setAdapter(tableAdapter);
                }
            }

            @Override
            public void onError(Exception exception) {
                pullToRefreshLayout.findViewById(R.id.listview_progress_bar).setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshComplete();

                Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }


}

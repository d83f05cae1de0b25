/*
 * Shows a match's goal scorers, possession split and per-team statistics in a list, reading match
 * and team data from the hosting MatchStatsActivity. onAttach keeps the activity, and onCreateView
 * inflates the list and a separate header. onActivityCreated starts two WebServiceClient requests:
 * one fills the header with goal rows, and the other attaches the header and a MatchStatsAdapter,
 * or a placeholder adapter. setUpCircleView then works out home and away possession, shows it in
 * the header and stores it in the activity's preferences. The fragment must be hosted by
 * MatchStatsActivity, since every such use of context casts to it.
 */
package net.peldanix.app.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.MatchStatsAdapter;
import net.peldanix.model.MatchGoal;
import net.peldanix.model.TeamStats;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

public class MatchStatsFragment extends ProfileFragment
{
    /**
     * Assigned by the generated injection adapter before the ProfileFragment members are injected.
     */
    @Inject
    WebServiceClient    client;

    /**
     * Holds the attaching activity, which later code casts to MatchStatsActivity to read the match
     * and team IDs.
     */
    private Context context;
    private MatchStatsAdapter matchStatsAdapter;
    /**
     * headerView is inflated separately and added to the list only when team stats arrive, so the
     * goal rows written into it appear only then.
     */
    private View view, headerView, loadingView;
    private ListView listView;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        context = activity;
    }

    /**
     * @param savedInstanceState the saved instance state, contains data (of the current instance state) that you
     *                           can use to re-create the activity if it's killed and recreated
     * @return the inflated view to be displayed on the Fragment
     */

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(layoutInflater, container, savedInstanceState);

        view = layoutInflater.inflate(R.layout.stats_match_stats_view, container, false);

        // Inflated without a parent because ListView.addHeaderView attaches it later.
        headerView = layoutInflater.inflate(R.layout.stats_match_stats_header, null);

        // 1.   Find the ListView
        loadingView = view.findViewById(R.id.match_stats_progress_view);
        listView = (ListView) view.findViewById(R.id.match_stats_list_view);

        // A transparent selector and disabled overscroll stop rows from showing press highlights
        // or edge glow.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The loading view stays visible until the team stats request finishes; the goals callback
        // never hides it.
        loadingView.setVisibility(View.VISIBLE);

        // Both requests use the host's match ID as a string. Their callbacks can finish in either
        // order, because goal rows go into the header object whether or not it is in the list yet.
        client.getMatchGoals(String.valueOf(((MatchStatsActivity) context).getMatchID()), "100", new WebServiceListener<List<MatchGoal>>() {
            @Override
            public void onCompleted(List<MatchGoal> results, boolean intermediate) {
                // A null or empty goal list leaves the header's goal columns empty and shows no
                // message.
                if (results != null && results.size() > 0)
                {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    LinearLayout homeGoalListView = (LinearLayout) headerView.findViewById(R.id.home_goals_layout);
                    LinearLayout awayGoalListView = (LinearLayout) headerView.findViewById(R.id.away_goals_layout);

                    for(MatchGoal matchGoal : results)
                    {
                        View statsGoalItemView = layoutInflater.inflate(R.layout.stats_goal_list_item, null);

                        // Each goal row goes to the home or away column by comparing its team ID
                        // with the host's IDs; a goal that matches neither is inflated and then
                        // dropped.
                        if(matchGoal.getTeamID() == ((MatchStatsActivity) context).getHomeTeamID())
                        {
                            ((TextView) statsGoalItemView.findViewById(R.id.shooter)).setText(String.valueOf(matchGoal.getLastname()));
                            ((TextView) statsGoalItemView.findViewById(R.id.goalMinute)).setText(String.valueOf(matchGoal.getTime()) + "'");

                            homeGoalListView.addView(statsGoalItemView);
                        }
                        else if(matchGoal.getTeamID() == ((MatchStatsActivity) context).getAwayTeamID())
                        {
                            ((TextView) statsGoalItemView.findViewById(R.id.shooter)).setText(String.valueOf(matchGoal.getLastname()));
                            ((TextView) statsGoalItemView.findViewById(R.id.goalMinute)).setText(String.valueOf(matchGoal.getTime()) + "'");

                            awayGoalListView.addView(statsGoalItemView);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception error)
            {
                // A goals failure only shows a toast; the list still depends on the stats request.
                Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });

        client.getMatchTeamStats(String.valueOf(((MatchStatsActivity) context).getMatchID()), "999", new WebServiceListener<List<TeamStats>>() {
            @Override
            public void onCompleted(List<TeamStats> results, boolean intermediate)
            {
                loadingView.setVisibility(View.GONE);

                // A null result hides the loader and leaves the list without an adapter, while an
                // empty list gets the placeholder.
                if(results != null)
                {
                    if(results.size() > 0)
                    {
                        // 2.   Assign the ListView with an adapter
                        listView.addHeaderView(headerView);

                        // The header is added before setAdapter, which older ListView versions
                        // require for header views to appear.
                        matchStatsAdapter = new MatchStatsAdapter(context, R.layout.stats_facts_encounter_view, results);
                        listView.setAdapter(matchStatsAdapter);

                        setUpCircleView(headerView, results);
                    }
                    else
                       listView.setAdapter(new PlaceHolderAdapter(R.drawable.possession_placeholder));
                }
            }

            @Override
            public void onError(Exception error)
            {
                loadingView.setVisibility(View.GONE);

                // On error the placeholder fills the list and no header is added.
                listView.setAdapter(new PlaceHolderAdapter(R.drawable.possession_placeholder));

                Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Flurry - track all the separate views of the match stats...
        FlurryAgent.logEvent("MatchStats_Stats Appeared", true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Ends the timed event started in onResume, so each stretch while the fragment is resumed
        // is logged as one timed event.
        FlurryAgent.endTimedEvent("MatchStats_Stats Appeared");
    }

    /**
     * Writes the match duration into the circle indicator, then takes home possession from the
     * possession_percentage entries for the home team; when several entries match, the last one
     * wins.
     */
    private void setUpCircleView(View viewHeader, List<TeamStats> results)
    {
        TextView minuteCircleIndicator = (TextView) viewHeader.findViewById(R.id.stats_minute_circle_indicator);

        minuteCircleIndicator.setText(((MatchStatsActivity) context).getMatchDuration() + "'");

        // Get the home and away share of possession(100 - homePossession)...
        int homePossession = 0;

        for(TeamStats teamStats : results)
        {
            if(teamStats.getStatType().equals(context.getString(R.string.possession_percentage)))
            {
                if(teamStats.getTeamID() == ((MatchStatsActivity) context).getHomeTeamID())
                {
                    // A positive second-half value averages both halves and truncates, so 55 and
                    // 60 give 57; otherwise the first half alone is used.
                    if(teamStats.getSecondHalf() > 0.0F)
                        homePossession = (int) ((teamStats.getFirstHalf() + teamStats.getSecondHalf()) / 2.0F);
                    else
                        homePossession = (int) teamStats.getFirstHalf();
                }
            }
        }

        // Away possession is the remainder, so a home value of 57 gives 43; when no home entry was
        // found, both stay 0 instead of showing 0 and 100.
        int awayPossession = homePossession == 0 ? 0 : 100 - homePossession;

        TextView homeTeamPossession = (TextView) viewHeader.findViewById(R.id.homeTeamPossession);
        TextView awayTeamPossession = (TextView) viewHeader.findViewById(R.id.awayTeamPossession);

        homeTeamPossession.setText(String.valueOf(homePossession) + "%");
        awayTeamPossession.setText(String.valueOf(awayPossession) + "%");

        // Both percentages are saved in the host activity's private preferences under
        // resource-string keys, so readers must use the same keys; commit writes them
        // synchronously.
        SharedPreferences sharedPref = ((MatchStatsActivity) context).getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(context.getResources().getString(R.string.home_percentage), homePossession);
        editor.putInt(context.getResources().getString(R.string.away_percentage), awayPossession);
        editor.commit();

        viewHeader.findViewById(R.id.circle_view);
    }
}

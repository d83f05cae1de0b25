/*
 * Shows one match's header and three switchable tabs for facts, timeline and statistics, built
 * from intent extras that carry either a goal or a fixture as JSON. onCreate reads the extras,
 * creates one instance of each tab fragment, wires the segmented radio group and checks the tab
 * the caller asked for. Checking that tab fires onCheckedChanged, which calls attachFragment.
 * attachFragment adds a tab's fragment the first time under its class-name tag, and after that
 * only shows or hides it. The public getters let hosted fragments read match and team data from
 * whichever of goal or fixture was supplied, so onCreate must run before they are called.
 */
package net.peldanix.app.stats;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.model.Fixture;
import net.peldanix.model.Goal;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dagger.DaggerFragmentActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MatchStatsActivity extends DaggerFragmentActivity implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Set by the generated injection adapter, which assigns it and then runs the member injection
     * for DaggerFragmentActivity.
     */
    @Inject
    WebServiceClient client;

    /**
     * The caller picks the starting tab with a 1-based number: 1 is facts, 2 is timeline and 3 is
     * stats.
     */
    private int tabNumber;
    /**
     * Chooses the data source: when true, goal is parsed and every getter reads it; when false,
     * goal stays null and the getters read fixture.
     */
    private boolean isGoalInstance;
    private long matchID;
    private Goal goal;
    private Fixture fixture;
    /**
     * Indexed by FACTS_VIEW, TIMELINE_TAB_VIEW and MATCH_STATS_TAB_VIEW, so the add order in
     * onCreate must match those constants.
     */
    private List<Fragment> fragments;
    private Bitmap homeStickerTshirt, awayStickerTshirt;
    /**
     * Fragment manager tags set to each fragment's class name; attachFragment uses them to find
     * fragments already added, including ones the framework restores.
     */
    private String FACTS_TAG, TIMELINE_TAG, STATS_TAG;

    /**
     * These are 0-based positions into fragments, unlike the 1-based tabNumber extra.
     */
    private static final int FACTS_VIEW         =   0;
    private static final int TIMELINE_TAB_VIEW   =   1;
    private static final int MATCH_STATS_TAB_VIEW   =   2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_match_view);
        getActionBar().setTitle(getString(R.string.match_stats));
        // 1.   Get the match id...
        matchID = getIntent().getExtras().getLong(getString(R.string.match_id));

        // Every extra key comes from a string resource, so the launching intent must use the same
        // resource strings and must carry an extras bundle.
        isGoalInstance = getIntent().getExtras().getBoolean(getResources().getString(R.string.is_goal));

        tabNumber = getIntent().getExtras().getInt(getResources().getString(R.string.tab_number));

        // The shirt bitmaps arrive as Parcelable extras and are only displayed.
        homeStickerTshirt = getIntent().getParcelableExtra(getResources().getString(R.string.home_team_sticker));
        awayStickerTshirt = getIntent().getParcelableExtra(getResources().getString(R.string.away_team_sticker));

        // goal is parsed only for goal instances, but fixture is parsed in both cases, and
        // shouldStartRefreshingTimeline reads fixture only when isGoalInstance is false.
        if(isGoalInstance)
            goal =  new Gson().fromJson(getIntent().getExtras().getString(getString(R.string.goal)), Goal.class);

        fixture =  new Gson().fromJson(getIntent().getExtras().getString(getString(R.string.fixture)), Fixture.class);

        // 2.   Initialize the facts, timeline and statistics tags...
        FACTS_TAG         =   MatchFactsFragment.class.getName();
        TIMELINE_TAG = MatchTimelineFragment.class.getName();
        STATS_TAG   =   MatchStatsFragment.class.getName();

        // 3.   Initialize the fragment arraylist...
        this.fragments  =   new ArrayList<>();

        // 4.   Instantiate and add each of the fragments to the list.
        fragments.add(new MatchFactsFragment());
        fragments.add(new MatchTimelineFragment());
        fragments.add(new MatchStatsFragment());

        // The button IDs fixturesTab, latestTab and tableTab are the same IDs onCheckedChanged
        // maps to the three positions.
        RadioGroup segmentedTab = (RadioGroup) findViewById(R.id.statsGroup);
        RadioButton factsTab = (RadioButton) findViewById(R.id.fixturesTab);
        RadioButton timelineTab = (RadioButton) findViewById(R.id.latestTab);
        RadioButton matchStatsTab = (RadioButton) findViewById(R.id.tableTab);

        factsTab.setText(getString(R.string.stats_facts));
        timelineTab.setText(getString(R.string.stats_timeline));
        matchStatsTab.setText(getString(R.string.mainmenu_stats));

        // The listener is registered before any button is checked, so the check below fires
        // onCheckedChanged and attaches the first fragment; with the order reversed the container
        // would stay empty.
        segmentedTab.setOnCheckedChangeListener(this);

        // Any tabNumber other than 1, 2 or 3, including 0 when the extra is absent, checks
        // nothing, so no fragment is attached until the user taps a tab.
        switch (tabNumber)
        {
            case 1: factsTab.setChecked(true);
                break;

            case 2: timelineTab.setChecked(true);
                break;

            case 3: matchStatsTab.setChecked(true);
        }

        TextView matchDate = (TextView) findViewById(R.id.matchDate);
        TextView homeTeamName = (TextView) findViewById(R.id.homeTeamName);
        TextView awayTeamName = (TextView) findViewById(R.id.awayTeamName);
        ImageView homeTeamNameSticker = (ImageView) findViewById(R.id.home_team_sticker);
        ImageView awayTeamNameSticker = (ImageView) findViewById(R.id.away_team_sticker);
        TextView scoreView = (TextView) findViewById(R.id.scoreTextView);

        // Goal instances show the goal's timestamp and fixtures show the match date, both
        // formatted by getFormattedDate.
        String timeStamp = isGoalInstance ? getFormattedDate(goal.getTimeStamp()) :
                getFormattedDate(fixture.getMatchDate());

        matchDate.setText(timeStamp);
        homeTeamNameSticker.setImageBitmap(homeStickerTshirt);
        awayTeamNameSticker.setImageBitmap(awayStickerTshirt);

        // Both branches build the header the same way: a penalty count is appended to the name, so
        // short name "ABC" with 4 home penalties shows "ABC (4)", and a pre-match period shows a
        // "Vs" badge instead of a score.
        if(isGoalInstance)
        {
            // For goal instances an empty short name falls back to the full team name; the fixture
            // branch below has no such fallback.
            homeTeamName.setText(goal.getHomePenalties().size() > 0 ?
                    goal.getHomeTeamInfo().getShortTeamName() + " (" + goal.getHomePenalties().size() + ")" :
                    goal.getHomeTeamInfo().getShortTeamName().length() > 0 ?
                            goal.getHomeTeamInfo().getShortTeamName() : goal.getHomeTeamInfo().getTeamName());

            awayTeamName.setText(goal.getAwayPenalties().size() > 0 ?
                    goal.getAwayTeamInfo().getShortTeamName() + " (" + goal.getAwayPenalties().size() + ")" :
                    goal.getAwayTeamInfo().getShortTeamName().length() > 0 ? goal.getAwayTeamInfo().getShortTeamName() :
                            goal.getAwayTeamInfo().getTeamName());

            // This branch compares the period with the literal "PreMatch", while the fixture
            // branch compares it with the pre_match string resource.
            if(goal.getPeriod().equals("PreMatch"))
            {
                scoreView.setText("Vs");
                scoreView.setTextSize(22);

                // Sizes are given in dp and converted to pixels for the current density; at
                // density 2.0, 54x34 dp becomes 108x68 px.
                float dpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
                float dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(dpWidth), Math.round(dpHeight));

                scoreView.setLayoutParams(params);

                scoreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_fixtures_vs_score));
                scoreView.setGravity(Gravity.CENTER);
            }
            else {
                // Scores are joined by three spaces, so home 2 and away 1 give "2   1", and the
                // badge is the larger 73x44 dp.
                scoreView.setText(goal.getHomeScore() + "   " + goal.getAwayScore());

                float dpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, getResources().getDisplayMetrics());
                float dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(dpWidth), Math.round(dpHeight));

                scoreView.setLayoutParams(params);

                scoreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_fixtures_result_score));
                scoreView.setGravity(Gravity.CENTER);
            }
        }
        else{
            homeTeamName.setText(fixture.getHomePenalties().size() > 0 ?
                    fixture.getHomeTeamInfo().getShortTeamName() + " (" + fixture.getHomePenalties().size() + ")" :
                    fixture.getHomeTeamInfo().getShortTeamName());

            awayTeamName.setText(fixture.getAwayPenalties().size() > 0 ?
                    fixture.getAwayTeamInfo().getShortTeamName() + " (" + fixture.getAwayPenalties().size() + ")" :
                    fixture.getAwayTeamInfo().getShortTeamName());

            // The fixture period is matched against the pre_match resource string rather than a
            // literal.
            if(fixture.getPeriod().equals(getResources().getString(R.string.pre_match)))
            {
                scoreView.setText("Vs");
                scoreView.setTextSize(22);

                float dpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
                float dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(dpWidth), Math.round(dpHeight));

                scoreView.setLayoutParams(params);

                scoreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_fixtures_vs_score));
                scoreView.setGravity(Gravity.CENTER);
            }
            else {
                scoreView.setText(fixture.getHomeScore() + "   " + fixture.getAwayScore());

                float dpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, getResources().getDisplayMetrics());
                float dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(dpWidth), Math.round(dpHeight));

                scoreView.setLayoutParams(params);

                scoreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_fixtures_result_score));
                scoreView.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Wrapping the base context with Calligraphy's wrapper lets that library apply its fonts to
     * the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reports an app activation to the Facebook SDK each time the activity resumes.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Starts a Flurry session here and ends it in onStop, so the two calls must stay paired.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar's home button finishes the activity.
            case android.R.id.home:
                finish();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    public long getMatchID()
    {
        return matchID;
    }

    /**
     * MatchStatsFragment compares goal and stat team IDs against this value and getAwayTeamID.
     */
    public int getHomeTeamID()
    {
        return isGoalInstance ? goal.getHomeTeamID() : fixture.getHomeTeamID();
    }

    public int getAwayTeamID()
    {
        return isGoalInstance ? goal.getAwayTeamID() : fixture.getAwayTeamID();
    }

    public String getHomeTeamCrest()
    {
        return isGoalInstance ? goal.getHomeTeamInfo().getTeamCrest() : fixture.getHomeTeamInfo().getTeamCrest();
    }

    public String getAwayTeamCrest()
    {
        return isGoalInstance ? goal.getAwayTeamInfo().getTeamCrest() : fixture.getAwayTeamInfo().getTeamCrest();
    }

    /**
     * Goal instances already hold the duration as a string; fixture durations are converted with
     * String.valueOf.
     */
    public String getMatchDuration()
    {
        return  isGoalInstance ? goal.getMatchDuration() : String.valueOf(fixture.getMatchDuration());
    }

    /**
     * Formats the date as a short weekday plus 24-hour time in the configuration locale, so a
     * Saturday at 15:00 gives "Sat, 15:00" in English.
     */
    private String getFormattedDate(Date date)
    {
        return new SimpleDateFormat("EEE, HH:mm", getResources().getConfiguration().locale).format(date);
    }

    /**
     * Goal instances always return true; a fixture returns true only when its period matches
     * neither the full_time nor the pre_match resource string.
     */
    public boolean shouldStartRefreshingTimeline()
    {
        return isGoalInstance || !(fixture.getPeriod().equals(getResources().getString(R.string.full_time)) ||
                fixture.getPeriod().equals(getResources().getString(R.string.pre_match)));
    }

    // INTERFACE CALLBACKS

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        // Reads the group's current selection, which names the button just checked; any other ID
        // attaches nothing.
        switch(radioGroup.getCheckedRadioButtonId())
        {
            case R.id.fixturesTab:
                attachFragment(FACTS_VIEW);
                break;

            case R.id.latestTab:
                attachFragment(TIMELINE_TAB_VIEW);
                break;

            case R.id.tableTab:
                attachFragment(MATCH_STATS_TAB_VIEW);
                break;
        }
    }

    /**
     * position must be one of the three view constants; any other value commits an empty
     * transaction.
     */
    public void attachFragment(int position)
    {
        // Any exception from the lookups or the transaction is rethrown as IllegalStateException.
        try{

            // 1.   Check to see if the target view is already added to the activity's view.
            Fragment factsFragment = getSupportFragmentManager().findFragmentByTag(FACTS_TAG);
            Fragment timelineFragment = getSupportFragmentManager().findFragmentByTag(TIMELINE_TAG);
            Fragment statsFragment = getSupportFragmentManager().findFragmentByTag(STATS_TAG);
            // Create the fragment transaction...
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Each branch adds its fragment from the list the first time, tagged so later calls
            // find it, and otherwise shows the existing one. The other two are hidden only if
            // already added, so they keep their state and are not recreated.
            if(position == FACTS_VIEW)
            {
                if(factsFragment == null)
                {
                    // The list instance is used only when no fragment with that tag exists;
                    // fragments the manager already holds, such as restored ones, are shown
                    // instead, and the list entry stays unattached.
                    factsFragment = fragments.get(position);
                    fragmentTransaction.add(R.id.statsFragmentContainer, factsFragment, FACTS_TAG);
                }
                else
                    fragmentTransaction.show(factsFragment);

                if(timelineFragment!= null)
                    fragmentTransaction.hide(timelineFragment);

                if(statsFragment != null)
                    fragmentTransaction.hide(statsFragment);
            }
            else if(position == TIMELINE_TAB_VIEW)
            {
                if(factsFragment!= null)
                    fragmentTransaction.hide(factsFragment);

                if(statsFragment != null)
                    fragmentTransaction.hide(statsFragment);

                if(timelineFragment == null)
                {
                    timelineFragment = fragments.get(position);
                    fragmentTransaction.add(R.id.statsFragmentContainer, timelineFragment, TIMELINE_TAG);
                }
                else
                    fragmentTransaction.show(timelineFragment);
            }
            else if(position == MATCH_STATS_TAB_VIEW)
            {
                if(factsFragment != null)
                    fragmentTransaction.hide(factsFragment);

                if(timelineFragment != null)
                    fragmentTransaction.hide(timelineFragment);

                if(statsFragment == null)
                {
                    statsFragment = fragments.get(position);
                    fragmentTransaction.add(R.id.statsFragmentContainer, statsFragment, STATS_TAG);
                }
                else
                    fragmentTransaction.show(statsFragment);
            }
            // Commit the transaction
            fragmentTransaction.commit();
        }catch(Exception e){ throw new IllegalStateException();}
    }
}

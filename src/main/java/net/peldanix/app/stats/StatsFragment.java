/*
 * Hosts the stats screen, where a three-button radio group switches between the Fixtures, Latest
 * and Table child fragments inside statsFragmentContainer. When the view is created and the
 * activity has no leagues yet, the fragment loads the user if needed and then the country setup,
 * turns the response into leagues stored on the activity, and checks a tab. Checking a tab fires
 * onCheckedChanged, which reports the tab index to the host activity and then shows that child
 * while hiding the others. The checked tab survives recreation through the saved bundle. Changes
 * of the user-visible hint start and end a timed Flurry event.
 */
package net.peldanix.app.stats;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.ProfileFragment;
import net.peldanix.model.League;
import net.peldanix.model.LeagueCompetition;
import net.peldanix.model.LeagueCompetitions;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatsFragment extends ProfileFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Callback the host activity receives with tab index 0, 1 or 2 each time a tab becomes
     * checked; onAttach fills it from the activity itself.
     */
    public interface OnSelectedTabListener {
        void selectTab(int index);
    }

    @Inject
    WebServiceClient client;
    /**
     * Tab indices with three uses: the value sent to OnSelectedTabListener, the int stored under
     * "SelectedTab" in the saved state, and the position argument of attachFragment.
     */
    private static final int FIXTURES_VIEW = 0;
    private static final int LATEST_TAB_VIEW = 1;
    private static final int TABLE_TAB_VIEW = 2;
    private OnSelectedTabListener onSelectedTabListener;
    private Context context;
    private RadioGroup segmentedTab;
    /**
     * Tags for the child fragments, set in onCreate to the child classes' names. attachFragment
     * finds existing children by these tags, so it relies on onCreate having run first.
     */
    private String FIXTURES_TAG;
    private String LATEST_TAG;
    private String TABLE_TAG;
    private List<Fragment> fragments;

    public void setOnSelectedTabListener(OnSelectedTabListener onSelectedTabListener) {
        this.onSelectedTabListener = onSelectedTabListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as context and later cast to MainActivityDagger for league, user,
        // country and tab data. It is also cast to OnSelectedTabListener here, so the host is used
        // as both types.
        context = activity;

        try {
            onSelectedTabListener = (OnSelectedTabListener) activity;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FIXTURES_TAG = FixturesStatsFragment.class.getName();
        LATEST_TAG = LatestStatsFragment.class.getName();
        TABLE_TAG = TableStatsFragment.class.getName();

        fragments = new ArrayList<Fragment>();
        fragments.add(new FixturesStatsFragment());
        fragments.add(new LatestStatsFragment());
        fragments.add(new TableStatsFragment());


    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.stats_view, container, false);
        segmentedTab = (RadioGroup) view.findViewById(R.id.statsGroup);

        final RadioButton fixturesTabButton = (RadioButton) view.findViewById(R.id.fixturesTab);
        final RadioButton latestTabButton = (RadioButton) view.findViewById(R.id.latestTab);
        final RadioButton tableTabButton = (RadioButton) view.findViewById(R.id.tableTab);

        fixturesTabButton.setText(getString(R.string.stats_fixtures));
        latestTabButton.setText(getString(R.string.stats_latest));
        tableTabButton.setText(getString(R.string.stats_table));

        // The listener is registered before any setChecked call below or in
        // initialSetupForCountryStats. Because of this order, each programmatic check reaches
        // onCheckedChanged and attaches the matching child fragment.
        segmentedTab.setOnCheckedChangeListener(this);
        // With no leagues on the activity, the leagues are fetched first. When no current user is
        // known, the user is loaded before the country setup, and a stale user response is ignored
        // so setup runs only on a fresh one. With leagues already present, the tab is restored
        // from the activity's getSelectedStatsTab value rather than from the bundle.
        if (((MainActivityDagger) context).getLeagues().isEmpty()) {
            if (((MainActivityDagger) context).getCurrentUser() == null) {
                client.getUser(new WebServiceListener<User>() {
                    @Override
                    public void onCompleted(User responseObject, boolean isStale) {
                        if (isStale) return;
                        initialSetupForCountryStats(fixturesTabButton, latestTabButton, tableTabButton, savedInstanceState);
                    }

                    @Override
                    public void onError(Exception exception) {
                        Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // With a known user, country setup runs here only when the first selected
                // country's code is non-empty.
                if (((MainActivityDagger) context).getCurrentUser().getSelectedCountries().get(0).getCountryCode().length() > 0) {
                    initialSetupForCountryStats(fixturesTabButton, latestTabButton, tableTabButton, savedInstanceState);
                }
            }
        } else {
            switch (((MainActivityDagger) context).getSelectedStatsTab()) {
                case FIXTURES_VIEW:
                    fixturesTabButton.setChecked(true);
                    break;
                case LATEST_TAB_VIEW:
                    latestTabButton.setChecked(true);
                    break;
                case TABLE_TAB_VIEW:
                    tableTabButton.setChecked(true);
                    break;
            }
        }

        return view;
    }

    /**
     * Builds the activity's league list from the country setup response, then checks a tab. The
     * locale string and the activity's country code are sent with the request. Each
     * LeagueCompetition becomes a League whose ID is the competition ID as a string (42 becomes
     * "42") and whose name is the short name. Here the response is used whether or not it is
     * stale.
     */
    private void initialSetupForCountryStats(final RadioButton fixturesTabButton, final RadioButton latestTabButton, final RadioButton tableTabButton, final Bundle savedInstanceState) {
        client.getInitialSetupForCountry(context.getResources().getConfiguration().locale.toString(), ((MainActivityDagger) context).getCountryCode(), new WebServiceListener<LeagueCompetitions>() {
            @Override
            public void onCompleted(LeagueCompetitions responseObject, boolean isStale) {
                List<League> leagues = new ArrayList<League>();
                for (LeagueCompetition lc : responseObject.getCompetitions()) {
                    League l = new League();
                    l.setCompetitionID(String.valueOf(lc.getCompetition().getCompetitionId()));
                    l.setCompetitionName(lc.getCompetition().getCompetitionShortName());
                    leagues.add(l);
                }

                ((MainActivityDagger) context).setLeagues(leagues);
                // A fresh start checks Fixtures. After recreation, the index written by
                // onSaveInstanceState picks the tab; a bundle without "SelectedTab" reads as 0 and
                // also lands on Fixtures.
                if (savedInstanceState == null) {
                    fixturesTabButton.setChecked(true);
                } else {
                    switch (savedInstanceState.getInt("SelectedTab")) {
                        case FIXTURES_VIEW:
                            fixturesTabButton.setChecked(true);
                            break;
                        case LATEST_TAB_VIEW:
                            latestTabButton.setChecked(true);
                            break;
                        case TABLE_TAB_VIEW:
                            tableTabButton.setChecked(true);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Maps the checked button to its tab index under "SelectedTab", which
        // initialSetupForCountryStats reads back. When no button is checked, nothing is stored.
        switch (segmentedTab.getCheckedRadioButtonId()) {
            case R.id.fixturesTab:
                outState.putInt("SelectedTab", FIXTURES_VIEW);
                break;
            case R.id.latestTab:
                outState.putInt("SelectedTab", LATEST_TAB_VIEW);
                break;
            case R.id.tableTab:
                outState.putInt("SelectedTab", TABLE_TAB_VIEW);
                break;
        }
    }

    @Override
    public void onCheckedChanged(@NotNull RadioGroup radioGroup, int checkedId) {
        // The group's current checked ID is switched on rather than checkedId. The activity is
        // told first, then the child fragments are swapped.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.fixturesTab:
                onSelectedTabListener.selectTab(FIXTURES_VIEW);
                attachFragment(FIXTURES_VIEW);
                break;
            case R.id.latestTab:
                onSelectedTabListener.selectTab(LATEST_TAB_VIEW);
                attachFragment(LATEST_TAB_VIEW);
                break;
            case R.id.tableTab:
                onSelectedTabListener.selectTab(TABLE_TAB_VIEW);
                attachFragment(TABLE_TAB_VIEW);
                break;
        }
    }

    /**
     * Shows the child for position and hides the other two in one committed transaction. A child
     * not yet in the child fragment manager is created and added under its tag, so each child is
     * added once and afterwards only toggled. Example: position 1 with Fixtures present and Latest
     * absent hides Fixtures, adds a new LatestStatsFragment tagged LATEST_TAG, and commits. A
     * position outside 0 to 2 commits an empty transaction. Any exception inside is rethrown as an
     * IllegalStateException with no message or cause.
     */
    public void attachFragment(int position) {
        try {
            Fragment fixturesFragment = getChildFragmentManager().findFragmentByTag(FIXTURES_TAG);
            Fragment latestFragment = getChildFragmentManager().findFragmentByTag(LATEST_TAG);
            Fragment tableFragment = getChildFragmentManager().findFragmentByTag(TABLE_TAG);

            FragmentTransaction trans = getChildFragmentManager().beginTransaction();

            if (position == FIXTURES_VIEW) {
                if (fixturesFragment == null) {
                    fixturesFragment = new FixturesStatsFragment();
                    trans.add(R.id.statsFragmentContainer, fixturesFragment, FIXTURES_TAG);
                } else if (fixturesFragment.isHidden()) {
                    // Fixtures is shown only when it is hidden, while the other two branches call
                    // show unconditionally.
                    trans.show(fixturesFragment);
                }

                if (latestFragment != null) {
                    trans.hide(latestFragment);
                }

                if (tableFragment != null) {
                    trans.hide(tableFragment);
                }
            } else if (position == LATEST_TAB_VIEW) {
                if (fixturesFragment != null) {
                    trans.hide(fixturesFragment);
                }

                if (tableFragment != null) {
                    trans.hide(tableFragment);
                }

                if (latestFragment == null) {
                    latestFragment = new LatestStatsFragment();
                    trans.add(R.id.statsFragmentContainer, latestFragment, LATEST_TAG);
                } else {
                    trans.show(latestFragment);
                }
            } else if (position == TABLE_TAB_VIEW) {
                if (fixturesFragment != null) {
                    trans.hide(fixturesFragment);
                }

                if (latestFragment != null) {
                    trans.hide(latestFragment);
                }

                if (tableFragment == null) {
                    tableFragment = new TableStatsFragment();
                    trans.add(R.id.statsFragmentContainer, tableFragment, TABLE_TAG);
                } else {
                    trans.show(tableFragment);
                }

            }
            trans.commit();
        } catch (Exception ex) {
            throw new IllegalStateException();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Log Flurry events when the fragment's visibility changes
        boolean prevVisible = getUserVisibleHint();

        // The previous hint is read before this call stores the new one; afterwards
        // getUserVisibleHint would return isVisibleToUser.
        super.setUserVisibleHint(isVisibleToUser);

        // Only a real change counts. False to true calls fragmentShown, true to false calls
        // fragmentHidden, and repeating the same value does nothing.
        if (prevVisible != isVisibleToUser) {
            if (!prevVisible && isVisibleToUser)
                fragmentShown();
            else if (prevVisible && !isVisibleToUser)
                fragmentHidden();
        }
    }

    @Override
    protected void fragmentShown() {
        // Starts "Stats Appeared" as a timed event because isFlurryTimedEvent returns true;
        // fragmentHidden ends it under the same key.
        if (getFlurryEventKey() != null)
            FlurryAgent.logEvent(getFlurryEventKey(), isFlurryTimedEvent());
    }

    @Override
    protected void fragmentHidden() {
        if (getFlurryEventKey() != null && isFlurryTimedEvent())
            FlurryAgent.endTimedEvent(getFlurryEventKey());
    }

    @Override
    protected boolean isFlurryTimedEvent() {
        return true;
    }

    @Override
    protected String getFlurryEventKey() {
        return "Stats Appeared";
    }
}

package net.peldanix.app.stats;

import static net.peldanix.app.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.app.adapters.TableAdapter;
import net.peldanix.model.Commentary;
import net.peldanix.model.Fixture;
import net.peldanix.model.Standing;
import net.peldanix.model.StandingRound;
import net.peldanix.model.TimeLine;
import net.peldanix.net.WebServiceClient;

/** The Stats tab and a match's details. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Test
	public void fixturesShowForTheLeague() {
		// Each test logs in first; the Stats tab is only opened after that.
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_stats);
		// Waiting for more than one child means the fixtures have loaded, not just that the list
		// exists.
		ListView list = rows(main, FixturesStatsFragment.class);
		List<Fixture> server = TestSupport.<List<Fixture>>await(l -> TestSupport.client().getFixtures(main.getSelectedLeagueCompetitionId(), 10, null, null, l));
		// Only the first four home teams are compared, so the list must hold at least four rows.
		assertEquals(homeTeams(server, 4), homeTeams(list, 4));
	}

	@Test
	public void latestResultsShowAndOpenTheMatch() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_stats);
		// The fixtures tab loads first, and the tab switch waits for it so it does not race the
		// initial load.
		rows(main, FixturesStatsFragment.class);
		main.findViewById(R.id.latestTab).performClick();
		ListView list = rows(main, LatestStatsFragment.class);
		List<Fixture> server = TestSupport.<List<Fixture>>await(l -> TestSupport.client().getResults(main.getSelectedLeagueCompetitionId(), 10, null, null, false, l));
		assertEquals(homeTeams(server, 4), homeTeams(list, 4));
		// The score is shown as the bare number, such as 2 becoming "2".
		assertEquals(String.valueOf(server.get(0).getHomeScore()), text(row(list, 0), R.id.homeTeamMatchScore));

		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MatchStatsActivity.class.getName(), intent.getComponent().getClassName());
		// With a default of 0, a missing match id fails the check unless the match id is itself 0.
		assertEquals(server.get(0).getMatchId(), intent.getLongExtra(main.getString(R.string.match_id), 0));
	}

	@Test
	public void tableShowsStandingsWithGoalDifferenceAndOwnTeam() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_stats);
		rows(main, FixturesStatsFragment.class);
		main.findViewById(R.id.tableTab).performClick();
		ListView list = rows(main, TableStatsFragment.class);
		List<StandingRound> server = TestSupport.<List<StandingRound>>await(l -> TestSupport.client().getCompetitionStandingsPaged(main.getSelectedLeagueCompetitionId(), 100, null, l));
		List<Standing> teams = server.get(0).getTeams();
		int ownRows = 0;
		// Row 0 is the round's header, so team k of the round sits at row k+1.
		for (int i = 1; i <= teams.size(); i++) {
			View row = row(list, i);
			Standing team = teams.get(i - 1);
			assertEquals(team.getTeamInfo().getShortTeamName(), text(row, R.id.teamColumn));
			assertEquals(String.valueOf(team.getPoints()), text(row, R.id.ptsColumn));
			// Goal difference is goals for minus goals against, so 30 for and 12 against shows
			// "18".
			assertEquals(String.valueOf(team.getxFor() - team.getAgainst()), text(row, R.id.golesDifferenceColumn));
			boolean own = team.getTeamId() == main.getCurrentUser().getTeamId();
			// Only the user's own team gets the coloured background; every other row is
			// transparent. The row background must be a ColorDrawable.
			assertEquals(own ? Color.rgb(16, 107, 144) : Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
			if (own) ownRows++;
		}
		// The user's team appears in the first round exactly once.
		assertEquals(1, ownRows);

		// A last round without teams still gets its header row.
		List<StandingRound> withEmpty = new ArrayList<>(server);
		// The JSON keys match the model's field names, giving a round with an empty team list.
		withEmpty.add(new Gson().fromJson("{\"RoundName\":\"Play-offs\",\"Teams\":[]}", StandingRound.class));
		TableAdapter table = new TableAdapter(main, withEmpty);
		// The last position is that round's header, and building it must not fail on the empty
		// list.
		assertNotNull(table.getView(table.getCount() - 1, null, list));
	}

	@Test
	public void chosenLeagueReloadsFixtures() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_stats);
		rows(main, FixturesStatsFragment.class);
		// Switching needs at least two leagues.
		assertTrue(main.getLeagues().size() > 1);
		String first = main.getSelectedLeagueCompetitionId();

		shadowOf(main).clickMenuItem(R.id.main_menu_league);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Index 1 picks the second league in the dialog, matching getLeagues().get(1).
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		String second = main.getLeagues().get(1).getCompetitionID();
		assertEquals(second, main.getSelectedLeagueCompetitionId());
		assertNotEquals(first, second);

		List<Fixture> server = TestSupport.<List<Fixture>>await(l -> TestSupport.client().getFixtures(second, 10, null, null, l));
		// Up to two fixtures are compared; the new league must have at least one.
		int n = Math.min(2, server.size());
		assertTrue(n > 0);
		// The reload is asynchronous, and the fragment and its list may be replaced, so the list
		// is looked up again on every poll.
		TestSupport.waitFor(() -> {
			ListView list = list(main, FixturesStatsFragment.class);
			return list != null && list.getCount() > n && homeTeams(list, n).equals(homeTeams(server, n));
		});
	}

	@Test
	public void matchShowsFactsTimelineAndStats() {
		TestSupport.logIn();
		// The fixture is taken from the server's results so the extras carry the same match the
		// activity will load.
		Fixture match = TestSupport.<List<Fixture>>await(l -> TestSupport.client().getResults("8", 100, null, null, false, l)).stream()
				.filter(f -> f.getMatchId() == 8001).findFirst().get();
		Context c = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(c, MatchStatsActivity.class);
		intent.putExtra(c.getString(R.string.match_id), match.getMatchId());
		intent.putExtra(c.getString(R.string.is_goal), false);
		// Each extra key comes from a string resource, so the keys follow the resources rather
		// than literals.
		intent.putExtra(c.getString(R.string.tab_number), 1);
		intent.putExtra(c.getString(R.string.home_team_sticker), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		intent.putExtra(c.getString(R.string.away_team_sticker), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The fixture travels as Gson JSON text.
		intent.putExtra(c.getString(R.string.fixture), new Gson().toJson(match));
		MatchStatsActivity activity = Robolectric.buildActivity(MatchStatsActivity.class, intent).setup().get();

		// The facts tab is shown first; the other tabs are only checked after their tab buttons
		// are clicked.
		TestSupport.waitFor(() -> shown(activity, MatchFactsFragment.class, R.id.stats_facts_list_view).contains("Previous encounters|"));
		activity.findViewById(R.id.latestTab).performClick();
		String comment = TestSupport.<List<Commentary>>await(l -> TestSupport.client().getMatchCommentary("8001", "999", l)).get(0).getComment();
		TestSupport.waitFor(() -> shown(activity, MatchTimelineFragment.class, R.id.stats_timeline_list_view).contains(comment));
		// Each event's icon sits at its minute on the strip of ten-minute cells (each 74dp and a 1dp gap).
		List<TimeLine> events = TestSupport.<List<TimeLine>>await(l -> TestSupport.client().getMatchTimeLine("8001", "999", l));
		ViewGroup strip = (ViewGroup) activity.findViewById(R.id.timeline_images_container);
		// The strip holds more children than events. The event icons are its last events.size()
		// children.
		TestSupport.waitFor(() -> strip.getChildCount() > events.size());
		// The cell and the gap are rounded to pixels separately. At density 1 a cell is 75 px, so
		// an event at minute 16 sits at a left margin of 120.
		float density = activity.getResources().getDisplayMetrics().density, cell = Math.round(74 * density) + Math.round(density);
		for (int i = strip.getChildCount() - events.size(), k = 0; k < events.size(); i++, k++) {
			ImageView icon = (ImageView) strip.getChildAt(i);
			// Icons without a drawable are skipped, and a delta of 1 allows for pixel rounding.
			if (icon.getDrawable() != null) assertEquals(cell * events.get(k).getMinute() / 10, ((RelativeLayout.LayoutParams) icon.getLayoutParams()).leftMargin, 1);
		}
		activity.findViewById(R.id.tableTab).performClick();
		TestSupport.waitFor(() -> shown(activity, MatchStatsFragment.class, R.id.match_stats_list_view).contains("Castro|16'"));
		// Shot accuracy is each side's shots on target over its shots: home 3 of 4, away 8 of 9.
		String stats = shown(activity, MatchStatsFragment.class, R.id.match_stats_list_view);
		// 8 of 9 is 88.9%, so the shown percentage rounds to the nearest whole number.
		assertTrue(stats, stats.contains("75%|Shot accuracy|89%|"));
	}

	/** A standings refresh that fails after the user has left the screen ends quietly. */
	@Test
	public void tableRefreshFailingAfterLeavingEndsQuietly() {
		TestSupport.logIn();
		// The activity is built here rather than through openMain so the controller is kept for
		// destroying it.
		ActivityController<MainActivityDagger> screen = Robolectric.buildActivity(MainActivityDagger.class).setup();
		MainActivityDagger main = screen.get();
		TestSupport.waitFor(() -> main.findViewById(R.id.main_tab_group).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.main_tab_stats).performClick();
		rows(main, FixturesStatsFragment.class);
		main.findViewById(R.id.tableTab).performClick();
		rows(main, TableStatsFragment.class);
		TableStatsFragment table = (TableStatsFragment) main.getSupportFragmentManager().findFragmentByTag(StatsFragment.class.getName())
				.getChildFragmentManager().findFragmentByTag(TableStatsFragment.class.getName());
		// Swapping the fragment's client makes the refresh started next fail.
		table.client = new WebServiceClient(Uri.parse("https://ws.app-backend.example:1/wservices28"), main); // the network is down
		table.onRefreshStarted(null);
		// The screen is destroyed while the failing request is still in flight.
		screen.pause().stop().destroy();
		// The test passes once the failure's toast appears without anything throwing.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	/** The rows (headers included) of the list of a shown tab of the match. */
	private static String shown(MatchStatsActivity activity, Class<? extends Fragment> type, int listId) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
		// An empty string for a missing, viewless or hidden fragment keeps waitFor polling instead
		// of failing.
		if (f == null || f.getView() == null || f.isHidden()) return "";
		ListView list = (ListView) f.getView().findViewById(listId);
		StringBuilder b = new StringBuilder();
		// The adapter is checked on every pass because it may not be set yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) b.append(TestSupport.texts(row(list, i)));
		return b.toString();
	}

	private static ListView list(MainActivityDagger main, Class<? extends Fragment> type) {
		Fragment stats = main.getSupportFragmentManager().findFragmentByTag(StatsFragment.class.getName());
		Fragment f = stats.getChildFragmentManager().findFragmentByTag(type.getName());
		// Null until the child fragment is added and its view created.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.pull_to_refresh_listview);
	}

	private static ListView rows(MainActivityDagger main, Class<? extends Fragment> type) {
		TestSupport.waitFor(() -> list(main, type) != null && list(main, type).getChildCount() > 1);
		return list(main, type);
	}

	/** The row the list shows at a position. */
	private static View row(ListView list, int position) {
		// This builds a fresh row from the adapter, so positions beyond the laid-out children work
		// too.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> homeTeams(ListView list, int count) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < count; i++) names.add(text(row(list, i), R.id.homeTeamName));
		return names;
	}

	private static List<String> homeTeams(List<Fixture> fixtures, int count) {
		List<String> names = new ArrayList<>();
		// A short server list yields fewer names rather than failing.
		for (int i = 0; i < Math.min(count, fixtures.size()); i++) names.add(fixtures.get(i).getHomeTeamInfo().getShortTeamName());
		return names;
	}
}

package net.peldanix.app.play;

import static net.peldanix.app.TestSupport.fragment;
import static net.peldanix.app.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.model.FAPredFriendEntry;
import net.peldanix.model.FAPredict;
import net.peldanix.model.Friend;
import net.peldanix.model.PlayTableItem;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;

/** The Play tab (this week, last week, ranking, rules) against the stand-in backend, and the rules of submitting predictions. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/** Crouton's queue outlives a test; one left showing by an earlier test holds back the next. */
	@Before
	public void setUp() {
		Crouton.cancelAllCroutons();
	}

	@Test
	public void predictThisWeekStoresScoresOnServer() {
		TestSupport.logIn();
		ListView list = predictions(openPlay());
		View row = firstRow(list, R.id.ibHomeTeamUp);
		// The Up button's tag holds the match's index in this week's list from the server.
		int pos = (Integer) row.findViewById(R.id.ibHomeTeamUp).getTag();
		// An unset score is -1 on the server and is shown as 0, so counting starts from max(score,
		// 0).
		int before = Math.max(week(0).get(pos).getMyEntry().getHomeScore(), 0);

		// The first tap turns on editing, and the later tap submits.
		submitButton(list).performClick();
		row.findViewById(R.id.ibHomeTeamUp).performClick();
		row.findViewById(R.id.ibHomeTeamUp).performClick();
		row.findViewById(R.id.ibAwayTeamDown).performClick();
		assertEquals(String.valueOf(before + 2), text(row, R.id.tvHomeTeamScore));
		// Read back instead of computed, because a down tap at 0 may leave the score at 0.
		// Whatever is shown must be what the server stores.
		String away = text(row, R.id.tvAwayTeamScore);
		submitButton(list).performClick();

		// The submit is asynchronous, so this polls until the server has the new score.
		TestSupport.waitFor(() -> week(0).get(pos).getMyEntry().getHomeScore() == before + 2);
		assertEquals(away, String.valueOf(week(0).get(pos).getMyEntry().getAwayScore()));
	}

	@Test
	public void lastWeekShowsPredictionsWithPoints() {
		TestSupport.logIn();
		ListView list = predictions(openPlay());
		list.findViewById(R.id.play_previous_week_arrow).performClick();
		TestSupport.waitFor(() -> firstRow(list, R.id.play_bonus_point_text) != null);

		List<FAPredict> server = week(-1);
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.play_bonus_point_text) == null) continue;
			// List position minus the header rows gives the match's index in the server's week.
			FAPredict match = server.get(list.getPositionForView(row) - list.getHeaderViewsCount());
			assertEquals(match.getHomeTeam(), text(row, R.id.homeTeamName));
			assertEquals(match.getPoints() + " pts", text(row, R.id.play_bonus_point_text));
			assertEquals(String.valueOf(match.getMyEntry().getHomeScore()), text(row, R.id.tvHomeTeamScore));
			rows++;
		}
		assertTrue(rows > 0);
		assertEquals(View.GONE, list.getRootView().findViewById(R.id.play_submit_prediction_layout).getVisibility());

		// A 0-point badge keeps its grey when a 1-point row is bound after it.
		int zero = -1, one = -1;
		// Keeps the last 0-point and the last 1-point match; the check below needs both in last
		// week.
		for (int i = 0; i < server.size(); i++) {
			if (server.get(i).getPoints() == 0) zero = i;
			if (server.get(i).getPoints() == 1) one = i;
		}
		// Built with a null convertView, then another row is bound. A colour set on a background
		// drawable that both rows share would show up on this badge.
		View badge = list.getAdapter().getView(zero + list.getHeaderViewsCount(), null, list).findViewById(R.id.play_bonus_point_text);
		list.getAdapter().getView(one + list.getHeaderViewsCount(), null, list);
		assertEquals(list.getContext().getColor(R.color.grey_text_color), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void seeMoreOpensAllFriendsPredictions() {
		// Four friends, one more than a match row shows inline, so some match can show "see more".
		befriendedUser(2, 3, 4, 8);
		MainActivityDagger main = openPlay();
		ListView list = predictions(main);
		View row = null;
		for (int i = 0; i < list.getChildCount() && row == null; i++) {
			View seeMore = list.getChildAt(i).findViewById(R.id.play_see_more_button_layout);
			if (seeMore != null && seeMore.getVisibility() == View.VISIBLE) row = list.getChildAt(i);
		}
		assertNotNull("a match with more than 3 friends' predictions", row);
		assertEquals(3, ((ViewGroup) row.findViewById(R.id.llFriendsPrediction)).getChildCount());

		View matchRow = row;
		// Shirts load asynchronously, and the bitmaps are compared below.
		TestSupport.waitFor(() -> shirt(matchRow, R.id.homeTeamSticker) != null && shirt(matchRow, R.id.awayTeamSticker) != null);
		row.findViewById(R.id.btSeeFriendsPred).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		BTBPredFriendListAct friends = Robolectric.buildActivity(BTBPredFriendListAct.class, intent).setup().get();
		View top = friends.getWindow().getDecorView();
		// sameAs compares pixels, so both screens must show the same shirt image.
		assertTrue(shirt(row, R.id.homeTeamSticker).sameAs(shirt(top, R.id.play_friends_home_team_shirt)));
		assertTrue(shirt(row, R.id.awayTeamSticker).sameAs(shirt(top, R.id.play_friends_away_team_shirt)));
		FAPredict match = week(0).get(list.getPositionForView(row) - list.getHeaderViewsCount());
		assertEquals(match.getHomeTeam(), text(friends.getWindow().getDecorView(), R.id.play_friends_home_team_name));
		ListView friendList = (ListView) friends.findViewById(R.id.play_friends_list_view);
		assertEquals(match.getFriendEntries().size(), friendList.getAdapter().getCount());
		// Only rows that are laid out are checked.
		for (int i = 0; i < friendList.getChildCount(); i++) {
			FAPredFriendEntry entry = match.getFriendEntries().get(i);
			assertEquals(entry.getUsername(), text(friendList.getChildAt(i), R.id.tvFriendName));
			assertEquals(String.valueOf(entry.getHomeScore()), text(friendList.getChildAt(i), R.id.tvHomeTeamScore));
		}
	}

	@Test
	public void leaderboardShowsLastWeeksTable() {
		TestSupport.logIn();
		MainActivityDagger main = openPlay();
		main.findViewById(R.id.playTableTab).performClick();
		BTBPredictTableFrag table = fragment(main, BTBPredictTableFrag.class);
		ListView list = (ListView) table.getView().findViewById(R.id.pull_to_refresh_listview);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

		List<PlayTableItem> server = TestSupport.<List<PlayTableItem>>await(l -> TestSupport.client().getBTBCompTable(10, "", this, l));
		// The heading takes the week number of the first table the server returns.
		assertEquals("Table after week " + server.get(0).getWeekNumber(), text(table.getView(), R.id.tvWeekNumber));
		assertEquals(server.get(0).getResults().size(), list.getAdapter().getCount());
		assertEquals(server.get(0).getResults().get(0).getUsername(), text(list.getChildAt(0), R.id.tvFriendName));
		assertEquals(String.valueOf(server.get(0).getResults().get(0).getPointsTotal()), text(list.getChildAt(0), R.id.tvPoints));
	}

	@Test
	public void rulesButtonShowsRules() {
		TestSupport.logIn();
		MainActivityDagger main = openPlay();
		predictions(main).findViewById(R.id.play_rules_button).performClick();
		TestSupport.waitFor(() -> fragment(main, PlayRulesDialogFragment.class) != null);
		DialogFragment rules = fragment(main, PlayRulesDialogFragment.class);
		assertTrue(rules.getDialog().isShowing());
		assertTrue(shows(rules.getView(), main.getString(R.string.play_rules_text)));
		rules.getView().findViewById(R.id.play_rules_close_button).performClick();
		TestSupport.waitFor(() -> fragment(main, PlayRulesDialogFragment.class) == null);
	}

	@Test
	public void bossOverlayShownOncePerBoss() {
		User me = TestSupport.logIn();
		MainActivityDagger main = openPlay();
		PlayBossOverlayDialog overlay = fragment(main, PlayBossOverlayDialog.class);
		assertNotNull(overlay);
		// The overlay shows the boss name upper-cased.
		String boss = me.getBoss().getUsername().toUpperCase();
		assertEquals("Play and beat " + boss + "!", text(overlay.getView(), R.id.play_boss_popup_bottom_text));
		overlay.getView().findViewById(R.id.play_boss_close_button).performClick();
		TestSupport.waitFor(() -> fragment(main, PlayBossOverlayDialog.class) == null);

		// A second opening of the Play tab, with the same boss, must not show the overlay again.
		assertNull(fragment(openPlay(), PlayBossOverlayDialog.class));
	}

	/** Unset scores show and go as 0, + counts from the shown 0, and a closed match locks its week. */
	@Test
	public void submitRulesAndLock() {
		// A brand-new user, so every score starts unset (-1).
		befriendedUser(2);
		MainActivityDagger main = openPlay();
		ListView list = predictions(main);
		View row = firstRow(list, R.id.ibHomeTeamUp);
		int pos = (Integer) row.findViewById(R.id.ibHomeTeamUp).getTag();
		assertEquals(-1, week(0).get(pos).getMyEntry().getHomeScore());
		assertEquals("0", text(row, R.id.tvHomeTeamScore));

		submitButton(list).performClick();
		row.findViewById(R.id.ibHomeTeamUp).performClick();
		// + counts up from the shown 0, giving 1, not from the stored -1.
		assertEquals("1", text(row, R.id.tvHomeTeamScore));
		submitButton(list).performClick();
		TestSupport.waitFor(() -> week(0).get(pos).getMyEntry().getHomeScore() == 1);
		List<FAPredict> thisWeek = week(0);
		for (FAPredict match : thisWeek) {
			// Submitting stores the whole week: scores left unset are saved as 0.
			assertEquals(match.getMatchID() == thisWeek.get(pos).getMatchID() ? 1 : 0, match.getMyEntry().getHomeScore());
			assertEquals(0, match.getMyEntry().getAwayScore());
		}

		list.findViewById(R.id.play_previous_week_arrow).performClick();
		TestSupport.waitFor(() -> firstRow(list, R.id.play_bonus_point_text) != null);
		// Last week is closed. Tapping Edit there shows the locked message and does not start
		// editing.
		submitButton(list).performClick();
		TestSupport.waitFor(() -> shows(main.findViewById(R.id.croutonFrame), main.getString(R.string.play_predictions_locked)));
		assertEquals(main.getString(R.string.play_edit_predictions), submitButton(list).getText().toString());

		list.findViewById(R.id.play_next_week_arrow).performClick();
		TestSupport.waitFor(() -> firstRow(list, R.id.ibHomeTeamUp) != null);
		// This week is open again, so the tap starts editing.
		submitButton(list).performClick();
		assertEquals(main.getString(R.string.play_submit_predictions), submitButton(list).getText().toString());
	}

	/** Edit tapped while the week is still loading does nothing; once loaded, the week is edited as usual. */
	@Test
	public void editTappedBeforeTheWeekLoadsDoesNothing() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_live);
		main.findViewById(R.id.main_tab_play).performClick();
		while (fragment(main, BTBPredictFrag.class) == null || fragment(main, BTBPredictFrag.class).getView() == null) shadowOf(Looper.getMainLooper()).runOneTask();
		fragment(main, BTBPredictFrag.class).getView().findViewById(R.id.submit_predictions_button).performClick();
		ListView list = predictions(main);
		// After loading, a tap starts editing as usual.
		submitButton(list).performClick();
		assertEquals(main.getString(R.string.play_submit_predictions), submitButton(list).getText().toString());
	}

	/** Last week and straight back: last week's late answer never replaces this week's list. */
	@Test
	public void quickWeekSwitchKeepsThisWeek() {
		TestSupport.logIn();
		ListView list = predictions(openPlay());
		list.findViewById(R.id.play_previous_week_arrow).performClick();
		list.findViewById(R.id.play_next_week_arrow).performClick();
		// For three seconds, tasks run one at a time. The first match row must never be closed,
		// and last week's matches are.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
			assertFalse(((FAPredict) list.getItemAtPosition(list.getHeaderViewsCount())).isClosed());
		}
	}

	/** Predictions that cannot be sent (the network is down) say so. */
	@Test
	public void failedSubmitSaysSo() {
		TestSupport.logIn();
		MainActivityDagger main = openPlay();
		ListView list = predictions(main);
		// The .example name is reserved and does not resolve, so the submit request fails.
		fragment(main, BTBPredictFrag.class).client = new WebServiceClient(Uri.parse("https://ws.app-backend.example:1/wservices28"), main);
		submitButton(list).performClick();
		// The first tap starts editing; the second submits.
		submitButton(list).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.net_error_generic), ShadowToast.getTextOfLatestToast());
	}

	/** Signs a new user up who is friends with the given seed users, and leaves them logged in. */
	private static void befriendedUser(int... friends) {
		User user = TestSupport.signUp("Player");
		// Indexed by seed user id; ids 0 and 1 have no entry.
		String[] emails = {null, null, "jamie.reed", "priya.shah", "tom.becker", "lucia.ortega", "chris.walker", "mia.hartley", "ben.okafor"};
		int[] requests = new int[friends.length];
		for (int i = 0; i < friends.length; i++) {
			String id = String.valueOf(friends[i]);
			// The new user sends every request first, and each request's id is kept for the
			// accept.
			requests[i] = TestSupport.<Friend>await(l -> TestSupport.client().makeFriendRequest(id, null, l)).getUserFriendId();
		}
		for (int i = 0; i < friends.length; i++) {
			String email = emails[friends[i]] + "@example.com", request = String.valueOf(requests[i]);
			// Each seed user logs in to accept their own request.
			TestSupport.logIn(email);
			TestSupport.<List<Friend>>await(l -> TestSupport.client().acceptFriendRequest(request, null, l));
		}
		// Leaves the new user logged in, as callers expect.
		TestSupport.logIn(user.getEmail());
	}

	private static MainActivityDagger openPlay() {
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_play);
		TestSupport.waitFor(() -> fragment(main, BTBPredictFrag.class) != null);
		return main;
	}

	/** The predictions list once its rows are shown. */
	private static ListView predictions(MainActivityDagger main) {
		ListView list = (ListView) fragment(main, BTBPredictFrag.class).getView().findViewById(R.id.pull_to_refresh_listview);
		// The header wrapper shows that headers are attached, and a row with an Up button shows
		// that this week's rows are bound.
		TestSupport.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && firstRow(list, R.id.ibHomeTeamUp) != null);
		return list;
	}

	/** The bitmap an image view shows, or null. */
	private static Bitmap shirt(View root, int id) {
		Drawable shown = ((ImageView) root.findViewById(id)).getDrawable();
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
	}

	private static Button submitButton(ListView list) {
		return (Button) list.getRootView().findViewById(R.id.submit_predictions_button);
	}

	/**
	 * The first laid-out row holding the given view, or null if none does.
	 */
	private static View firstRow(ListView list, int childId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(childId) != null) return list.getChildAt(i);
		}
		return null;
	}

	private static List<FAPredict> week(int week) {
		// Week 0 is this week and -1 is last week; up to 100 matches.
		return TestSupport.<List<FAPredict>>await(l -> TestSupport.client().getBTBCompetition(100, week, "", null, null, l));
	}

	/**
	 * Depth-first search for a TextView whose text equals the given text exactly.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}

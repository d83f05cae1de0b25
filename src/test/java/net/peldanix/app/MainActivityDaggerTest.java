package net.peldanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.peldanix.R;
import net.peldanix.app.album.ProfileAlbumFragment;
import net.peldanix.app.boarding.LoginActivityDagger;
import net.peldanix.app.chat.ChatFragment;
import net.peldanix.app.invitation.AddMoreFriendsActivity;
import net.peldanix.app.live.LiveFragment;
import net.peldanix.app.news.NewsFragment;
import net.peldanix.app.play.BTBFragment;
import net.peldanix.app.stats.StatsFragment;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.model.User;

/** The main screen: its tabs after log-in, the push token it sends and the screens its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDaggerTest {

	@Test
	public void opensAfterLogInWithEachTabsScreen() {
		User me = TestSupport.logIn();
		MainActivityDagger main = open(new Intent());
		assertEquals(me.getUserId(), main.getCurrentUser().getUserId());
		// Live is the tab shown first after log-in.
		assertTrue(shown(main, LiveFragment.class));

		// Buttons and screens pair by index. Live comes last, so its own button is tested after
		// leaving it.
		int[] buttons = {R.id.main_tab_chat, R.id.main_tab_news, R.id.main_tab_stats, R.id.main_tab_play, R.id.main_tab_album, R.id.main_tab_live};
		Class<?>[] screens = {ChatFragment.class, NewsFragment.class, StatsFragment.class, BTBFragment.class, ProfileAlbumFragment.class, LiveFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// idle(0) runs the pending fragment transactions without moving the clock.
			TestSupport.idle(0);
			for (Class<?> screen : screens) {
				// Exactly one screen may show after each click. The message names the class that
				// broke this.
				assertEquals(screen.getSimpleName(), screen == screens[i], shown(main, screen));
			}
		}
	}

	@Test
	public void updateNotificationTokenSendsStoredTokenToServer() {
		TestSupport.logIn();
		// nanoTime makes the token differ from one left by an earlier run, so old server data
		// can't pass the check.
		String token = "token-" + System.nanoTime();
		// This goes in the preferences file named after LoginActivityDagger, under its
		// PROPERTY_REG_ID key.
		RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivityDagger.class.getSimpleName(), Context.MODE_PRIVATE)
				.edit().putString(LoginActivityDagger.PROPERTY_REG_ID, token).commit();
		open(new Intent().putExtra("updateNotificationToken", true));
		// Each check fetches the user from the server again, until its device token matches.
		TestSupport.waitFor(() -> token.equals(TestSupport.<User>await(l -> TestSupport.client().getUser(l)).getDeviceToken()));
	}

	@Test
	public void menuOpensOwnStickerAndAddFriends() {
		User me = TestSupport.logIn();
		MainActivityDagger main = open(new Intent());

		shadowOf(main).clickMenuItem(R.id.main_menu_own_sticker);
		Intent sticker = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateStickerActivityDagger.class.getName(), sticker.getComponent().getClassName());
		// The menu opens the sticker screen in profile-sticker mode.
		assertEquals(CreateStickerActivityDagger.FLAG_EDIT_PROFILE_STICKER, sticker.getIntExtra(CreateStickerActivityDagger.INTENT_EXTRA_FLAGS, 0));

		shadowOf(main).clickMenuItem(R.id.main_menu_add_friends);
		Intent friends = shadowOf(main).getNextStartedActivity();
		assertEquals(AddMoreFriendsActivity.class.getName(), friends.getComponent().getClassName());
		// The -1 default tells a missing extra apart from a count of 0.
		assertEquals(me.getFriendRequestCount(), friends.getIntExtra("friendRequestCount", -1));
	}

	private static MainActivityDagger open(Intent intent) {
		MainActivityDagger main = Robolectric.buildActivity(MainActivityDagger.class, intent).setup().get();
		// The screen is only checked once the user has loaded. The progress view must be hidden by
		// then.
		TestSupport.waitFor(() -> main.getCurrentUser() != null);
		assertFalse(main.findViewById(R.id.main_progress).isShown());
		return main;
	}

	private static boolean shown(MainActivityDagger main, Class<?> type) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
		// The fragment being visible is not enough. Its view must also be on screen.
		return f != null && f.isVisible() && f.getView().isShown();
	}
}

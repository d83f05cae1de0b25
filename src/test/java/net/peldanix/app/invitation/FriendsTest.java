package net.peldanix.app.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.FacebookStandIn;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.peldanix.R;
import net.peldanix.app.TestSupport;
import net.peldanix.model.Friend;
import net.peldanix.model.User;

/** The friends screen: adding friends and inviting people, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class FriendsTest {

	@Before
	public void setUp() {
		// Runs before each test so nothing recorded by an earlier test carries over into this one.
		FacebookStandIn.reset();
	}

	private static AddMoreFriendsActivity open() {
		return Robolectric.buildActivity(AddMoreFriendsActivity.class).setup().get();
	}

	private static ListView list(AddMoreFriendsActivity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The laid-out row of a list position. */
	private static View row(ListView list, int position) {
		// A ListView only has children for laid-out positions, and child 0 is the first visible
		// position. For example, with first visible 3, position 5 is child 2. Waits until that
		// child exists.
		TestSupport.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Drags the row's sticker (its first child) right, as far as it goes, and lets go. */
	private static void dragStickerRight(View row) {
		// Only the sticker is dragged; the grab point is its centre.
		View sticker = ((android.view.ViewGroup) row).getChildAt(0);
		float x = sticker.getX() + sticker.getWidth() / 2f, y = sticker.getY() + sticker.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down, then a move 2000 px to the right (far past the row's width at this screen size),
		// then up at the same place.
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
			// Down time and event time are both t, with no meta state. Each event comes from the
			// pool and is recycled once dispatched.
			MotionEvent e = MotionEvent.obtain(t, t, step[0], x + step[1], y, 0);
			row.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The friend requests waiting for the logged-in user. */
	private static List<Friend> pendingRequests() {
		// Blocks until the listener gets the server's answer.
		return TestSupport.<List<Friend>>await(l -> TestSupport.client().getFriendsMin(null, l));
	}

	/** The screen opens with the menu rows and, under them, the users the server suggests. */
	@Test
	public void opensWithSuggestionsFromServer() {
		TestSupport.logIn();
		List<User> suggested = TestSupport.<List<User>>await(l -> TestSupport.client().getFriendRecommendations(null, l));
		AddMoreFriendsActivity activity = open();
		ListView list = list(activity, R.id.invitation_components_list_view);
		// Five menu rows come before the suggestions. Waiting for the exact total means all
		// suggestions have been bound.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5 + suggested.size());
		assertEquals(activity.getString(R.string.invite_pending), ((TextView) row(list, 0).findViewById(R.id.invitation_item_label)).getText().toString());
		assertEquals(suggested.get(0).getUsername(), ((TextView) row(list, 5).findViewById(R.id.suggested_contacts_friend_name)).getText().toString());
	}

	/** Dropping a suggested user's sticker on the slot sends them a friend request. */
	@Test
	public void draggingSuggestionMakesFriendRequest() throws Exception {
		User target = TestSupport.signUp("Suggested");
		// Runs while the target is still the logged-in user, so the profile change is the
		// target's.
		TestSupport.<User>await(l -> TestSupport.client().updateUserCountryLeagueTeam("801", "8", "EN", l));
		User me = TestSupport.signUp("Dragger");
		// The target is in my address book, which puts them first among the suggestions.
		TestSupport.client().uploadContactList(new JSONArray().put(new JSONObject().put("emailAddress", target.getEmail())));
		// Recommendations can lag behind the upload, so this polls until the target comes first.
		TestSupport.waitFor(() -> TestSupport.<List<User>>await(l -> TestSupport.client().getFriendRecommendations(null, l)).get(0).getUserId() == target.getUserId());

		AddMoreFriendsActivity activity = open();
		ListView list = list(activity, R.id.invitation_components_list_view);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 5);
		// Taken before the drag; a successful drop takes the row out of the list, one fewer.
		int count = list.getAdapter().getCount();
		dragStickerRight(row(list, 5));
		TestSupport.waitFor(() -> list.getAdapter().getCount() == count - 1);

		// Pending requests are read as the receiver, so the session switches to the target.
		TestSupport.logIn(target.getEmail());
		List<Friend> requests = pendingRequests();
		assertEquals(1, requests.size());
		assertEquals(me.getUserId(), requests.get(0).getUserId());
	}

	/** A user found by name gets a friend request from the row's Add button. */
	@Test
	public void searchUserAndSendRequest() {
		// The nanoTime suffix keeps the name unique across runs, so the search below finds exactly
		// one user.
		String name = "Findme" + System.nanoTime();
		User target = TestSupport.signUp(name);
		User me = TestSupport.signUp("Searcher");
		AddMoreFriendsActivity activity = open();
		activity.findViewById(R.id.invitation_friend_search_view_frame_layout).performClick();
		// The search view is added only after the frame is tapped.
		TestSupport.waitFor(() -> activity.findViewById(R.id.search_fa_friends_search_view) != null);

		((SearchView) activity.findViewById(R.id.search_fa_friends_search_view)).setQuery(name, true);
		ListView list = list(activity, R.id.search_fa_friends_list_view);
		// The adapter is set only when the search answer arrives.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View add = row(list, 0).findViewById(R.id.search_list_contact_add);
		add.performClick();
		// The Add button turns disabled once the request is sent. Waiting for that keeps the
		// session switch below from racing the request.
		TestSupport.waitFor(() -> !add.isEnabled());

		TestSupport.logIn(target.getEmail());
		assertEquals(me.getUserId(), pendingRequests().get(0).getUserId());
	}

	/** Dropping the sender's sticker on the slot of a pending request accepts it. */
	@Test
	public void acceptPendingRequestByDragging() {
		User me = TestSupport.signUp("Accepter");
		User sender = TestSupport.signUp("Sender");
		// Sent by the sender, who is logged in after signing up, to the accepter.
		TestSupport.<Friend>await(l -> TestSupport.client().makeFriendRequest(String.valueOf(me.getUserId()), null, l));
		TestSupport.logIn(me.getEmail());

		AddMoreFriendsActivity activity = open();
		ListView menu = list(activity, R.id.invitation_components_list_view);
		// Menu row 0 opens the pending requests.
		menu.performItemClick(row(menu, 0), 0, 0);
		TestSupport.waitFor(() -> activity.findViewById(R.id.invite_pending_list_view) != null);
		ListView list = list(activity, R.id.invite_pending_list_view);
		// No footer views left is taken as the requests having loaded.
		TestSupport.waitFor(() -> list.getFooterViewsCount() == 0);
		View request = row(list, 0);
		assertEquals(sender.getUsername(), ((TextView) request.findViewById(R.id.invite_pending_friend_name)).getText().toString());
		dragStickerRight(request);

		TestSupport.waitFor(() -> pendingRequests().isEmpty());
		// The accepter is a new user, so one accepted request makes the friend count exactly 1.
		assertEquals(1, TestSupport.<User>await(l -> TestSupport.client().getUser(l)).getFriendCount());
	}

	/** Turned while a pushed screen shows: that screen stays, and Up goes back to the start screen. */
	@Test
	public void turnKeepsThePushedScreen() {
		TestSupport.logIn();
		ActivityController<AddMoreFriendsActivity> screen = Robolectric.buildActivity(AddMoreFriendsActivity.class).setup();
		ListView menu = list(screen.get(), R.id.invitation_components_list_view);
		menu.performItemClick(row(menu, 0), 0, 0);
		TestSupport.waitFor(() -> screen.get().findViewById(R.id.invite_pending_list_view) != null);
		// recreate() replaces the activity as a configuration change does; get() then returns the
		// new instance.
		AddMoreFriendsActivity turned = screen.recreate().get();
		// Lets the fragment state restored by the recreate settle before checking it.
		TestSupport.idle(500);
		assertNotNull(turned.findViewById(R.id.invite_pending_list_view));
		// Up must return to the menu list and not finish the activity.
		shadowOf(turned).clickMenuItem(android.R.id.home);
		TestSupport.idle(500);
		assertNotNull(turned.findViewById(R.id.invitation_components_list_view));
		assertFalse(turned.isFinishing());
	}

	/** An address-book contact is listed and invited by e-mail: mail app opened, invitation registered. */
	@Test
	public void inviteAddressBookContactByEmail() {
		TestSupport.signUp("Inviter");
		// Unique per run, so no earlier run's contact shares the address.
		String email = "pat" + System.nanoTime() + "@example.com";
		RoboCursor contacts = new RoboCursor();
		// The columns of ContactsContract.Data rows. For an e-mail row, DATA1 is the address and
		// DATA2 is its type (1 is Email.TYPE_HOME).
		contacts.setColumnNames(Arrays.asList(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3));
		contacts.setResults(new Object[][]{
				{"7", "Pat Jones", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, "1", null}});
		// Any query of Data.CONTENT_URI made by the app gets this cursor.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, contacts);
		// Granted up front so the contacts screen can read the address book without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

		AddMoreFriendsActivity activity = open();
		ListView menu = list(activity, R.id.invitation_components_list_view);
		// Menu row 1 opens the address-book contacts.
		menu.performItemClick(row(menu, 1), 1, 1);
		TestSupport.waitFor(() -> activity.findViewById(R.id.contact_list_list_view) != null);
		ListView list = list(activity, R.id.contact_list_list_view);
		View contact = row(list, 0);
		assertEquals("Pat Jones", ((TextView) contact.findViewById(R.id.list_contact_name)).getText().toString());
		contact.findViewById(R.id.list_contact_invite).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Choice 0 of the invite dialog is the one that leads to the e-mail send checked below.
		dialog.getListView().performItemClick(null, 0, 0);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Registering no address answers the invitations the server holds for this user.
		TestSupport.waitFor(() -> TestSupport.<List<Friend>>await(l -> TestSupport.client().registerInvitedPhoneNumbers("", l)).size() == 1);
	}

	/** The Facebook row opens the requests dialog; a completed dialog is reported sent. */
	@Test
	public void inviteFacebookFriends() {
		TestSupport.logIn();
		AddMoreFriendsActivity activity = open();
		ListView menu = list(activity, R.id.invitation_components_list_view);
		// Menu row 2 is the Facebook row. Success is shown only as a toast, so the test waits for
		// one.
		menu.performItemClick(row(menu, 2), 2, 2);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.invite_invitation_success), ShadowToast.getTextOfLatestToast());
	}
}

package net.peldanix.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.peldanix.R;
import net.peldanix.app.TestSupport;
import net.peldanix.app.chat.ChatFragment;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.ImageChatMessage;

/**
 * A push about a chat message while the main screen shows the chat tab.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {

	/** A push about a new chat message shows a notification and the open chat list shows the message. */
	@Test
	public void pushReachesUserWhileAppRuns() {
		TestSupport.logIn();
		ListView chats = TestSupport.tabList(TestSupport.openMain(R.id.main_tab_chat), ChatFragment.class);
		// The list must have loaded before the push, so the later wait checks a refresh and not
		// the first load.
		TestSupport.waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 1);

		String text = "Push test " + System.nanoTime();
		// The message is on the backend before the push, so the list can find it once it
		// refreshes.
		TestSupport.<ImageChatMessage>await(l -> TestSupport.client().postChatMessageReturnCID(0, null, "0", text, 10, l));
		Context app = RuntimeEnvironment.getApplication();
		// The intent is built as a GCM delivery would be. Its "message" extra is the text that is
		// expected in the notification.
		new IntentReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm").putExtra("message", text));

		// Only the one notification posted here is expected, so it is the first.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(text, shadowOf(notification).getContentText().toString());
		TestSupport.waitFor(() -> shows(chats.getAdapter(), text));
	}

	private static boolean shows(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows that are not chat messages are skipped.
			if (adapter.getItem(i) instanceof ChatMessage && text.equals(((ChatMessage) adapter.getItem(i)).getComment())) return true;
		}
		return false;
	}
}

package net.peldanix.app.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.peldanix.model.ChatMessage;

/** Which chats count as read: up to the last comment seen, to the second, kept across stores. */
@RunWith(RobolectricTestRunner.class)
public class MessageReadStatusStoreTest {

	/**
	 * A millisecond pattern, so dates like .750 can be given exactly.
	 */
	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").create();

	@Test
	public void readUntilANewerComment() {
		MessageReadStatusStore store = new MessageReadStatusStore(RuntimeEnvironment.getApplication());
		ChatMessage chat = chat(7, "2024-05-01 10:00:00.750");
		assertFalse(store.isRead(chat));
		store.markRead(chat, null);
		assertTrue(store.isRead(chat));

		// The same chat passed on as JSON without its milliseconds, seen by another store.
		MessageReadStatusStore other = new MessageReadStatusStore(RuntimeEnvironment.getApplication());
		// Compared to the second, .750 and .000 of 10:00:00 match. A second store sees the mark,
		// so marks outlive one instance.
		assertTrue(other.isRead(chat(7, "2024-05-01 10:00:00.000")));
		// Marks are kept per chat id.
		assertFalse(other.isRead(chat(8, "2024-05-01 10:00:00.000")));
		// A comment after the one seen makes it unread again.
		assertFalse(other.isRead(chat(7, "2024-05-01 10:00:01.000")));

		// Read up to a comment newer than the chat's own last comment date.
		store.markRead(chat, GSON.fromJson("\"2024-05-01 10:05:00.000\"", Date.class));
		// The mark now sits at 10:05, taken from the date passed, not from the chat.
		assertTrue(store.isRead(chat(7, "2024-05-01 10:05:00.000")));
		// An older date never moves the mark back.
		store.markRead(chat(7, "2024-05-01 09:00:00.000"), null);
		assertTrue(store.isRead(chat(7, "2024-05-01 10:05:00.000")));
	}

	private static ChatMessage chat(int id, String lastComment) {
		return GSON.fromJson("{\"C_ID\":" + id + ",\"LastComment\":\"" + lastComment + "\"}", ChatMessage.class);
	}
}

package net.peldanix.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.app.live.LiveFragment;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.Live;

/** A chat thread: opened from the chat list and the live feed, its comments, a new one, then read. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

	@Test
	public void threadShowsCommentsTakesOneAndShowsRead() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_chat);
		ListView chats = ChatFragmentTest.chats(main);
		int position = 0;
		while (((ChatMessage) chats.getItemAtPosition(position)).getCommentCount() == 0) position++;
		ChatMessage chat = (ChatMessage) chats.getItemAtPosition(position);
		chats.performItemClick(chats.getAdapter().getView(position, null, chats), position, 0);

		ActivityController<CommentsActivity> thread = Robolectric.buildActivity(CommentsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ListView comments = (ListView) thread.get().findViewById(R.id.comments_list);
		// The rows must be laid out as well as counted, so the thread has rendered before the
		// comparison.
		TestSupport.waitFor(() -> comments.getCount() > 2 && comments.getChildCount() > 2);
		assertEquals(bodies(comments(chat)), bodies(comments));

		String text = "Fair point " + System.nanoTime();
		((EditText) thread.get().findViewById(R.id.type_message)).setText(text);
		thread.get().findViewById(R.id.send_button).performClick();
		// The new comment is appended last, as comments run oldest first.
		TestSupport.waitFor(() -> bodies(comments).endsWith(text + "\n"));
		assertTrue(bodies(comments(chat)).endsWith(text + "\n"));
		thread.pause().stop().destroy();

		// The thread, now first with one comment more, shows as read in the chat list.
		((ChatFragment) main.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName())).onRefreshStarted(null);
		TestSupport.waitFor(() -> chats.getItemAtPosition(0) != null && ((ChatMessage) chats.getItemAtPosition(0)).getChatId() == chat.getChatId());
		TextView count = (TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.commentChatIcon);
		// One comment more than before, and the green colour marks the thread as read.
		assertEquals(String.valueOf(chat.getCommentCount() + 1), count.getText().toString());
		assertEquals(main.getResources().getColor(R.color.chat_green_text_color), count.getCurrentTextColor());

		// From the live feed the same thread opens with the new comment.
		main.findViewById(R.id.main_tab_live).performClick();
		ListView feed = TestSupport.tabList(main, LiveFragment.class);
		TestSupport.waitFor(() -> feed.getCount() > 3 && liveRow(feed, chat.getChatId()) > 0);
		int row = liveRow(feed, chat.getChatId());
		feed.performItemClick(feed.getAdapter().getView(row, null, feed), row, 0);
		CommentsActivity fromFeed = Robolectric.buildActivity(CommentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView feedComments = (ListView) fromFeed.findViewById(R.id.comments_list);
		TestSupport.waitFor(() -> bodies(feedComments).endsWith(text + "\n"));
	}

	private static int liveRow(ListView feed, int chatId) {
		for (int i = 0; i < feed.getCount(); i++) {
			Object item = feed.getItemAtPosition(i);
			// A match needs item type 1 and an id of 100000000 plus the chat id. Chat 42, for
			// example, has id 100000042.
			if (item instanceof Live && ((Live) item).getItemType() == 1 && ((Live) item).getItemId() == 100000000L + chatId) return i;
		}
		// -1 when the chat is absent. The wait above requires a positive row.
		return -1;
	}

	private static List<ChatMessage> comments(ChatMessage chat) {
		// Up to 100 comments, oldest first with ties by C_ID, in the same order as the thread's
		// list.
		return TestSupport.<List<ChatMessage>>await(l -> TestSupport.client().getChatComments(100, null, chat.getCID(), "CommentDate ASC, C_ID ASC", "R_C_ID=" + chat.getCID(), null, l));
	}

	private static String bodies(List<ChatMessage> comments) {
		StringBuilder b = new StringBuilder();
		for (ChatMessage c : comments) b.append(c.getComment()).append('\n');
		return b.toString();
	}

	/** The comments the thread's list holds (after its header, the chat itself). */
	private static String bodies(ListView list) {
		StringBuilder b = new StringBuilder();
		// Skips the header, which is the chat itself, and any footers.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			b.append(((ChatMessage) list.getItemAtPosition(i)).getComment()).append('\n');
		}
		return b.toString();
	}
}

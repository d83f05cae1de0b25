package net.peldanix.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.app.adapters.DayBoundaryAdapter;
import net.peldanix.app.chat.CommentsActivity;
import net.peldanix.app.news.NewsDialogActivity;
import net.peldanix.app.stats.MatchStatsActivity;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.Live;
import net.peldanix.model.News;

/** The Live tab: the mixed feed and opening its rows. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

	@Test
	public void liveFeedShowsServerRowsWithDayHeaders() {
		TestSupport.logIn();
		ListView list = feed(TestSupport.openMain(R.id.main_tab_live));
		// The first page: 30 items from offset 0.
		List<Live> server = TestSupport.<List<Live>>await(l -> TestSupport.client().getLiveFeed(30, 0, null, this, l));
		ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		List<Long> shown = new ArrayList<>();
		SimpleDateFormat day = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
		// Stops once as many Live rows have been seen as the server sent; the rows after them
		// belong to later pages.
		for (int i = 0; i < feed.getCount() && shown.size() < server.size(); i++) {
			Object item = feed.getItem(i);
			if (item instanceof Live) {
				Live live = (Live) item;
				shown.add(live.getItemId());
				String text = TestSupport.texts(feed.getView(i, null, list));
				// Chat rows (type 1) show their Comment; news rows (type 2) show their Title.
				if (live.getItemType() == 1) assertTrue(text, text.contains(live.getDataObject().get("Comment").getAsString()));
				if (live.getItemType() == 2) assertTrue(text, text.contains(live.getDataObject().get("Title").getAsString()));
				// An older day than the one before starts under its own header.
				Object previous = i > 0 ? feed.getItem(i - 1) : null;
				// Two Live rows next to each other must fall on the same formatted day; otherwise
				// a header is missing between them.
				if (previous instanceof Live && !day.format(((Live) previous).getDate()).equals(day.format(live.getDate()))) {
					throw new AssertionError("no day header before " + live.getDate());
				}
				if (previous instanceof DayBoundaryAdapter.DayBoundary) {
					// A header, with its '|' characters removed, must read the day of the row
					// under it.
					assertEquals(day.format(live.getDate()), TestSupport.texts(feed.getView(i - 1, null, list)).replace("|", ""));
				}
			}
		}
		List<Long> expected = new ArrayList<>();
		for (Live live : server) expected.add(live.getItemId());
		assertEquals(expected, shown);
	}

	@Test
	public void feedRowsOpenTheirScreens() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_live);
		ListView list = feed(main);
		// Indexed by item type; types 1 to 5 are expected, and index 0 is never used.
		boolean[] opened = new boolean[6];
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (!(list.getItemAtPosition(i) instanceof Live)) continue;
			Live live = (Live) list.getItemAtPosition(i);
			int type = live.getItemType();
			// Only the first row of each type is clicked, so each click starts exactly one
			// activity.
			if (opened[type]) continue;
			opened[type] = true;
			list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
			Intent intent = shadowOf(main).getNextStartedActivity();
			// The item id is type × 100000000 plus the id of the thing it refers to. For example,
			// a type 3 item with id 300000042 refers to 42.
			long ref = live.getItemId() - type * 100000000L;
			if (type == 1) {
				assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(ref, new Gson().fromJson(intent.getStringExtra(main.getString(R.string.chat_item)), ChatMessage.class).getChatId());
			} else if (type == 2) {
				assertEquals(NewsDialogActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(live.getDataObject().get("Link").getAsString(), new Gson().fromJson(intent.getStringExtra(main.getString(R.string.news_item)), News.class).getLink());
			} else {
				assertEquals(MatchStatsActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(type == 4, intent.getBooleanExtra(main.getString(R.string.is_goal), false));
				// Finished matches open on the facts, goals on the timeline, live matches on the stats.
				assertEquals(type == 3 ? 1 : type == 4 ? 2 : 3, intent.getIntExtra(main.getString(R.string.tab_number), 0));
				// Goal rows are not checked against a match id.
				if (type != 4) assertEquals(ref, intent.getLongExtra(main.getString(R.string.match_id), 0));
			}
		}
		for (int type = 1; type <= 5; type++) assertTrue("type " + type, opened[type]);
		// One click per type started one activity each, so none may be left.
		assertFalse(shadowOf(main).getNextStartedActivity() != null);
	}

	/** A row made for one's own chat and reused for another user's chat takes the incoming layout. */
	@Test
	public void reusedChatRowFitsItsSender() {
		TestSupport.logIn();
		ListView list = feed(TestSupport.openMain(R.id.main_tab_live));
		ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int own = -1, other = -1;
		for (int i = 0; i < feed.getCount() && (own < 0 || other < 0); i++) {
			if (!(feed.getItem(i) instanceof Live) || ((Live) feed.getItem(i)).getItemType() != 1) continue;
			if (((Live) feed.getItem(i)).getDataObject().get("MyChat").getAsBoolean()) own = i; else other = i;
		}
		// A row first built for one's own chat is handed back as convertView for another user's
		// chat. It must end up like a freshly built row for that chat.
		View reused = feed.getView(other, feed.getView(own, null, list), list);
		assertEquals(avatarIndex(feed.getView(other, null, list)), avatarIndex(reused));
	}

	/**
	 * Incoming and own chat rows differ in where the avatar sits among its siblings, so that
	 * position tells the layouts apart.
	 */
	private static int avatarIndex(View row) {
		View avatar = row.findViewById(R.id.avatar);
		return ((ViewGroup) avatar.getParent()).indexOfChild(avatar);
	}

	static ListView feed(MainActivityDagger main) {
		ListView list = TestSupport.tabList(main, LiveFragment.class);
		// More than 30 rows means the 30-item first page and its day headers are in, and some rows
		// are laid out.
		TestSupport.waitFor(() -> list.getChildCount() > 2 && list.getCount() > 30);
		return list;
	}
}

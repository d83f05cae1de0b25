package net.peldanix.app.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.app.invitation.AddMoreFriendsActivity;
import net.peldanix.model.TeamUserGroup;

@RunWith(RobolectricTestRunner.class)
public class ProfileAlbumTest {

	/** A new user lands on the album: friends' stickers grouped by team; a blank slot asks for more friends. */
	@Test
	public void albumShowsFriendsByTeam() {
		TestSupport.logIn();
		// The landing_page extra opens the main screen on the album.
		Intent intent = new Intent().putExtra("landing_page", true);
		MainActivityDagger main = Robolectric.buildActivity(MainActivityDagger.class, intent).setup().get();
		TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ProfileAlbumFragment.class.getName()) != null);
		ListView list = TestSupport.tabList(main, ProfileAlbumFragment.class);
		// The album is fetched again through the client, to compare against the rows.
		List<TeamUserGroup> server = TestSupport.<List<TeamUserGroup>>await(l -> TestSupport.client().getUserAlbum(l));
		// The test waits for one row per team and for rows to be laid out.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == server.size() && list.getChildCount() > 0);

		// Only rows that are laid out are checked.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			assertEquals(server.get(i).getTeam().getTeamName(), ((TextView) row.findViewById(R.id.album_item_team_text)).getText().toString());
			HListView gallery = (HListView) row.findViewById(R.id.album_item_stickers_gallery);
			int friends = server.get(i).getFriends().size();
			// A gallery shows at least three slots. Example: 1 friend gives 3 slots, 2 of them
			// blank.
			assertEquals(Math.max(friends, 3), gallery.getAdapter().getCount());
			// Every team needs at least one friend, or get(0) throws.
			assertEquals(server.get(i).getFriends().get(0).getUserId(), ((net.peldanix.model.User) gallery.getAdapter().getItem(0)).getUserId());
		}

		HListView gallery = (HListView) list.getChildAt(0).findViewById(R.id.album_item_stickers_gallery);
		int blank = server.get(0).getFriends().size();
		// This relies on the first team having fewer than three friends, so index friends.size()
		// is a blank slot.
		assertNull(gallery.getAdapter().getItem(blank));
		// The position doubles as the id.
		gallery.performItemClick(gallery.getChildAt(blank), blank, blank);
		assertEquals(AddMoreFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}

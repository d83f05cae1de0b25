package net.peldanix.app.chat;

import static net.peldanix.app.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.app.sticker.ShowStickerActivity;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.ImageChatMessage;

/** The Chat tab: browsing, posting with a photo, a chat photo and a user's sticker. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

	@Test
	public void chatListShowsTopLevelChats() {
		TestSupport.logIn();
		ListView list = chats(TestSupport.openMain(R.id.main_tab_chat));
		List<ChatMessage> server = topChats();
		// At most the first five rows are compared with the server's order, fewer if the server
		// has fewer chats.
		for (int i = 0; i < Math.min(5, server.size()); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ChatMessage chat = server.get(i);
			assertEquals(chat.getComment(), text(row, R.id.body));
			assertEquals(chat.getFullName(), text(row, R.id.playerName));
			// The counter is blank at zero and the count otherwise.
			assertEquals(chat.getCommentCount() > 0 ? String.valueOf(chat.getCommentCount()) : "", text(row, R.id.commentChatIcon));
		}
	}

	/** A photo goes out with its own message only: not again with the next one, and not at all once discarded. */
	@Test
	public void postedMessageWithPhotoAppearsOnTopAndOnServer() throws Exception {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_chat);
		ListView list = chats(main);
		attachPhoto(main, true);
		assertNotNull(((ImageView) chatView(main).findViewById(R.id.send_chat_image_view)).getDrawable());
		String text = send(main, list, "Photo from the stand ");
		// The photo reaches the server after its message, so the test waits for the top chat's
		// image flag.
		TestSupport.waitFor(() -> topChats().get(0).isAttachedImage());
		assertEquals(text, topChats().get(0).getComment());
		assertEquals("", ((EditText) chatView(main).findViewById(R.id.type_message)).getText().toString());
		// Sent with no photo attached, this message shows the earlier photo is not sent again.
		send(main, list, "Text after a photo ");

		attachPhoto(main, true);
		chatView(main).findViewById(R.id.send_chat_image_discard).performClick();
		ImageView preview = (ImageView) chatView(main).findViewById(R.id.send_chat_image_view);
		assertNull(preview.getDrawable());
		assertEquals(View.GONE, preview.getVisibility());
		send(main, list, "Text after a discarded photo ");

		// A fixed 1.5 s of real time, so a photo wrongly tied to these messages would have arrived
		// before the check.
		long settled = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		List<ChatMessage> top = topChats();
		// Indexes 0 and 1 are the last two sends, newest first by LastComment.
		assertTrue(top.get(0).getComment().startsWith("Text after a discarded photo"));
		assertFalse(top.get(0).isAttachedImage());
		assertTrue(top.get(1).getComment().startsWith("Text after a photo"));
		assertFalse(top.get(1).isAttachedImage());
	}

	/** A camera that answers OK but leaves no picture behind (no file to read) does not bring the Chat tab down. */
	@Test
	public void cameraWithoutPictureKeepsTheChat() throws Exception {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_chat);
		chats(main);
		attachPhoto(main, false);
		// If the empty result had brought the tab down, this fragment would not be resumed.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName()).isResumed());
	}

	/** Takes a picture with a stand-in camera (one that saves none, unless picture) and attaches it to the message being written. */
	static void attachPhoto(MainActivityDagger main, boolean picture) throws Exception {
		// Registers an activity for ACTION_IMAGE_CAPTURE so the intent resolves, as Robolectric
		// has no camera app.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		chatView(main).findViewById(R.id.chat_camera_icon).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		// The picture exists only as the file the app named in EXTRA_OUTPUT. The result below
		// carries no data.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 640x480 JPEG when picture is true. Otherwise the file is deleted, leaving nothing to
		// read.
		if (picture) ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		else new File(output.getPath()).delete();
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	/** Sends a message made unique from the given start and waits for it to top the list; returns its text. */
	static String send(MainActivityDagger main, ListView list, String start) {
		// The nanoTime suffix makes the wait below match this message and not an older one with
		// the same start.
		String text = start + System.nanoTime();
		((EditText) chatView(main).findViewById(R.id.type_message)).setText(text);
		chatView(main).findViewById(R.id.send_button).performClick();
		TestSupport.waitFor(() -> list.getCount() > 0 && text.equals(((ChatMessage) list.getItemAtPosition(0)).getComment()));
		return text;
	}

	@Test
	public void chatPhotoOpensFullScreen() {
		TestSupport.logIn();
		ImageChatMessage posted = TestSupport.<ImageChatMessage>await(l -> TestSupport.client().postChatMessageReturnCID(1, null, "3", "Look " + System.nanoTime(), 10, l));
		// The image is uploaded apart from the message and keyed by its chat id. The wait holds
		// until the server lists that chat on top with its image flag.
		TestSupport.client().uploadChatImage(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), String.valueOf(posted.getChatId()), "3");
		TestSupport.waitFor(() -> {
			ChatMessage top = topChats().get(0);
			return top.getChatId() == posted.getChatId() && top.isAttachedImage();
		});

		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_chat);
		ListView list = chats(main);
		list.getAdapter().getView(0, null, list).findViewById(R.id.chat_message_image_view).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatImagePopUp.class.getName(), intent.getComponent().getClassName());
		// The pop-up gets an image URL ending in this chat's C_ID.
		assertTrue(intent.getStringExtra(ChatImagePopUp.CHAT_IMAGE_KEY).endsWith("C_ID=" + posted.getChatId()));

		ChatImagePopUp popUp = Robolectric.buildActivity(ChatImagePopUp.class, intent).setup().get();
		NetworkImageView image = (NetworkImageView) popUp.findViewById(R.id.chat_image_preview);
		TestSupport.waitFor(() -> image.getDrawable() != null);
	}

	@Test
	public void avatarTapShowsUsersSticker() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_chat);
		ListView list = chats(main);
		ChatMessage chat = (ChatMessage) list.getItemAtPosition(0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.avatar).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowStickerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(chat.getStickername(), intent.getStringExtra("stickerUri"));

		ShowStickerActivity sticker = Robolectric.buildActivity(ShowStickerActivity.class, intent).setup().get();
		assertEquals(chat.getFirstname() + " " + chat.getLastname(), sticker.getActionBar().getTitle());
		NetworkImageView image = (NetworkImageView) sticker.findViewById(R.id.sticker_popup_image);
		TestSupport.waitFor(() -> image.getDrawable() != null);
	}

	static View chatView(MainActivityDagger main) {
		return main.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName()).getView();
	}

	static ListView chats(MainActivityDagger main) {
		ListView list = TestSupport.tabList(main, ChatFragment.class);
		// More than one row and a non-null first item mean the list has loaded from the server.
		TestSupport.waitFor(() -> list.getCount() > 1 && list.getItemAtPosition(0) != null);
		return list;
	}

	static List<ChatMessage> topChats() {
		// Top-level chats only (R_C_ID=0), latest comment first, ties broken by C_ID.
		return TestSupport.<List<ChatMessage>>await(l -> TestSupport.client().getChatMessages(10, null, "LastComment DESC, C_ID ASC", "R_C_ID=0", null, l));
	}
}

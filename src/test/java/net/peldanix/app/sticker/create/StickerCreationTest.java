package net.peldanix.app.sticker.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookStandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.peldanix.R;
import net.peldanix.app.StickerData;
import net.peldanix.app.TestSupport;
import net.peldanix.app.invitation.AddMoreFriendsActivity;
import net.peldanix.app.sticker.SharingController;
import net.peldanix.app.sticker.StickerUploadController;
import net.peldanix.app.sticker.create.fragment.EditStickerFragment;
import net.peldanix.app.sticker.create.fragment.PreviewNShareStickerFragment;
import net.peldanix.app.sticker.create.fragment.RegisterNameFragment;
import net.peldanix.app.sticker.create.fragment.SelectInternationalTeamFragment;
import net.peldanix.app.sticker.create.fragment.SelectTeamFragment;
import net.peldanix.app.sticker.create.fragment.SendFriendsStickerFragment;
import net.peldanix.app.sticker.create.fragment.ShareProfileStickerFragment;
import net.peldanix.app.sticker.create.fragment.StickItInYourAlbumFragment;
import net.peldanix.app.sticker.create.fragment.TakePhotoFragment;
import net.peldanix.app.sticker.create.gesture.GestureManipulator;
import net.peldanix.app.sticker.create.views.Gallery;
import net.peldanix.app.sticker.create.views.SelectiveCacheFrameLayout;
import net.peldanix.app.sticker.upload.UploadStickerActivity;
import net.peldanix.model.Friend;
import net.peldanix.model.User;
import net.peldanix.support.fragment.AbsFragmentNavigationController;

/** Making stickers through the wizard, uploading, sharing and saving them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCreationTest {

	/** Runs the main looper, with its clock, until the condition holds. */
	private static void waitUntil(BooleanSupplier condition) {
		// Idling 100 ms of looper clock on each poll lets posted and delayed work run between
		// checks.
		TestSupport.waitFor(() -> {
			TestSupport.idle(100);
			return condition.getAsBoolean();
		});
	}

	private static Fragment step(CreateStickerActivityDagger activity, Class<? extends Fragment> type) {
		// Step transitions are asynchronous, so this waits until the container holds a fragment of
		// the requested type.
		waitUntil(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container)));
		return activity.getSupportFragmentManager().findFragmentById(R.id.activity_container);
	}

	private static void next(Fragment step) {
		step.getView().findViewById(R.id.btn_next).performClick();
	}

	private static void back(Fragment step) {
		step.getView().findViewById(R.id.btn_back).performClick();
	}

	private static void pick(Fragment step, int position) {
		ListView list = (ListView) step.getView().findViewById(R.id.teams_list);
		// Waits until the list holds more items than position before clicking it.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// A null view is enough, since the click is handled by position.
		list.performItemClick(null, position, position);
	}

	private static byte[] photo() {
		Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		// A single flat colour, compressed as JPEG at quality 90, gives real image bytes for both
		// photo sources.
		photo.eraseColor(Color.rgb(200, 150, 120));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** League, club, name, photo (from the camera or the gallery) and the three edit steps, up to the step after editing. */
	private static void makeSticker(CreateStickerActivityDagger activity, String name, boolean camera) throws Exception {
		pickLeagueAndClub(activity);
		enterName(step(activity, RegisterNameFragment.class), name);
		takePhotoAndEdit(activity, camera);
	}

	private static void pickLeagueAndClub(CreateStickerActivityDagger activity) {
		// Second league, then that league's first club.
		pick(step(activity, SelectInternationalTeamFragment.class), 1);
		pick(step(activity, SelectTeamFragment.class), 0);
	}

	private static void enterName(Fragment nameStep, String name) {
		((EditText) nameStep.getView().findViewById(R.id.reg_username_input)).setText(name);
		next(nameStep);
		// The 500 ms idle lets the step transition run before the next lookup.
		TestSupport.idle(500);
	}

	private static void takePhotoAndEdit(CreateStickerActivityDagger activity, boolean camera) throws Exception {
		Fragment photoStep = step(activity, TakePhotoFragment.class);
		photoStep.getView().findViewById(camera ? R.id.take_photo_camera_button : R.id.take_photo_gallery_button).performClick();
		Intent photoIntent = shadowOf(activity).getNextStartedActivity();
		if (camera) {
			// The camera app writes the photo where the wizard asked.
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photoIntent.getAction());
			// The camera app is played here: the JPEG bytes are written to the EXTRA_OUTPUT URI
			// the wizard chose.
			try (OutputStream out = activity.getContentResolver().openOutputStream(photoIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				out.write(photo());
			}
			// The camera hands back no data, so the wizard has to read the photo from its own URI.
			shadowOf(activity).receiveResult(photoIntent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, photoIntent.getAction());
			Uri picked = Uri.parse("content://media/external/images/media/42");
			// The resolver serves these bytes when the wizard opens the picked URI.
			shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
			shadowOf(activity).receiveResult(photoIntent, Activity.RESULT_OK, new Intent().setData(picked));
		}

		Fragment edit = step(activity, EditStickerFragment.class);
		// Each Next passes one of the three edit steps, with 500 ms idle for each transition.
		for (int i = 0; i < 3; i++) {
			next(edit);
			TestSupport.idle(500);
		}
	}

	/** Runs the upload screen the wizard started and hands its result back, as the system does. */
	private static StickerData upload(CreateStickerActivityDagger activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UploadStickerActivity.class.getName(), started.getComponent().getClassName());
		// The upload screen runs on the exact intent the wizard started and must finish on its own
		// with RESULT_OK.
		UploadStickerActivity upload = Robolectric.buildActivity(UploadStickerActivity.class, started).setup().get();
		TestSupport.waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		// Its result code and intent are forwarded to the wizard, which must then finish.
		shadowOf(activity).receiveResult(started, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		waitUntil(activity::isFinishing);
		return shadowOf(upload).getResultIntent().getParcelableExtra(StickerData.INTENT_EXTRA_KEY);
	}

	/** The sticker the server serves under a name. */
	private static Bitmap served(String name) {
		// A non-null bitmap means the server holds an image under that name.
		return TestSupport.<Bitmap>await(l -> TestSupport.client().getImage(name, 300, 400, "min", l));
	}

	/** The wizard on the user's own profile sticker, as the main screen's menu starts it. */
	private static CreateStickerActivityDagger ownStickerWizard(User me) {
		// The action, the profile-sticker flag and the user's StickerData together make the wizard
		// open on the profile sticker.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateStickerActivityDagger.class)
				.setAction(CreateStickerActivityDagger.ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014)
				.putExtra(CreateStickerActivityDagger.INTENT_EXTRA_FLAGS, CreateStickerActivityDagger.FLAG_EDIT_PROFILE_STICKER)
				.putExtra(StickerData.INTENT_EXTRA_KEY, StickerData.fromUser(me));
		return Robolectric.buildActivity(CreateStickerActivityDagger.class, intent).setup().get();
	}

	/** The user's own sticker, through every step from the profile sticker, lands on the server as theirs. */
	@Test
	public void ownStickerThroughEveryStepIsUploaded() throws Exception {
		User me = TestSupport.signUp("Owner");
		CreateStickerActivityDagger activity = ownStickerWizard(me);
		// The wizard opens on the user's current sticker, and Next starts a new one.
		next(step(activity, ShareProfileStickerFragment.class));
		makeSticker(activity, "OWNER", true);

		next(step(activity, StickItInYourAlbumFragment.class));
		StickerData sticker = upload(activity);
		// The sticker path is a file URI, and only the file's name is stored with the user.
		String file = new File(URI.create(sticker.getStickerFilePath())).getName();
		User stored = TestSupport.<User>await(l -> TestSupport.client().getUser(l));
		assertEquals(file, stored.getStickerName());
		assertEquals("OWNER", stored.getNameOnSticker());
		assertNotNull(served(stored.getStickerName()));
	}

	/** A friend's sticker, made from the friends screen, goes out by e-mail as an attachment and is uploaded. */
	@Test
	public void friendStickerSentByEmailAndUploaded() throws Exception {
		TestSupport.signUp("Maker");
		AddMoreFriendsActivity friends = Robolectric.buildActivity(AddMoreFriendsActivity.class).setup().get();
		ListView menu = (ListView) friends.findViewById(R.id.invitation_components_list_view);
		// The list must lay out at least four rows before the fourth, at index 3, can be clicked.
		waitUntil(() -> menu.getChildCount() > 3);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		ActivityController<CreateStickerActivityDagger> wizard = Robolectric.buildActivity(CreateStickerActivityDagger.class,
				shadowOf(friends).getNextStartedActivity()).setup();
		CreateStickerActivityDagger activity = wizard.get();
		makeSticker(activity, "PAT", false);

		// nanoTime makes the address differ on every run.
		String email = "pat" + System.nanoTime() + "@example.com";
		Fragment send = step(activity, SendFriendsStickerFragment.class);
		((EditText) send.getView().findViewById(R.id.friends_email_txt)).setText(email);
		next(send);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The mail intent is wrapped in the chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		File attachment = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment must be a written, non-empty file.
		assertTrue(attachment.length() > 0);

		// The mail app covers the wizard, then hands back.
		wizard.pause().stop();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		upload(activity);
		// Registering no address answers the invitations the server holds for this user.
		List<Friend> sent = TestSupport.<List<Friend>>await(l -> TestSupport.client().registerInvitedPhoneNumbers("", l));
		// Exactly one invitation exists, the one just sent from this new user.
		assertEquals(1, sent.size());
		assertNotNull(served(sent.get(0).getsStickerName()));
	}

	/** The wizard as the main screen opens it for the logged-in sample user, on the profile sticker; its share dialog shown. */
	private static AlertDialog shareProfileSticker() {
		User me = TestSupport.logIn();
		CreateStickerActivityDagger activity = ownStickerWizard(me);
		Fragment profile = step(activity, ShareProfileStickerFragment.class);
		// Sharing waits until the wizard's model carries the same sticker name as the logged-in
		// user.
		waitUntil(() -> me.getStickerName().equals(activity.getStickerModel().getMe().getStickerName()));
		profile.getView().findViewById(R.id.share_sticker_view_button).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Sharing the profile sticker on Facebook posts its picture through the feed dialog. */
	@Test
	public void shareStickerOnFacebook() {
		// Resets the Facebook side so the toast comes from this share.
		FacebookStandIn.reset();
		// Item 0 of the share dialog is Facebook and item 1 is the gallery.
		shareProfileSticker().getListView().performItemClick(null, 0, 0);
		waitUntil(() -> "Posted".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Saving the profile sticker puts it into the phone's gallery. */
	@Test
	public void saveStickerToGallery() {
		shareProfileSticker().getListView().performItemClick(null, 1, 1);
		String saved = RuntimeEnvironment.getApplication().getString(R.string.sticker_exported_to_gallery_msg);
		waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// The first insert into the resolver is the saved image.
		ContentValues image = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("image/jpeg", image.getAsString(MediaStore.Images.Media.MIME_TYPE));
	}

	/** The name on a sticker must be 1 to 25 characters long, a friend's e-mail address well-formed; otherwise Next does nothing. */
	@Test
	public void nameLengthAndFriendEmailAreChecked() throws Exception {
		TestSupport.signUp("Checker");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateStickerActivityDagger.class)
				.setAction(CreateStickerActivityDagger.ACTION_CREATE_FRIENDS_STICKER);
		CreateStickerActivityDagger activity = Robolectric.buildActivity(CreateStickerActivityDagger.class, intent).setup().get();
		pickLeagueAndClub(activity);
		Fragment nameStep = step(activity, RegisterNameFragment.class);
		enterName(nameStep, "");
		// An empty name keeps the same fragment in place, so Next did nothing.
		assertSame(nameStep, activity.getSupportFragmentManager().findFragmentById(R.id.activity_container));
		// The field takes no 26th character, so the longest name goes on.
		String longest = "ABCDEFGHIJKLMNOPQRSTUVWXY";
		enterName(nameStep, longest + "Z");
		step(activity, TakePhotoFragment.class);
		// Typing 26 characters stores only the first 25.
		assertEquals(longest, activity.getStickerModel().getUserName());

		takePhotoAndEdit(activity, false);
		Fragment send = step(activity, SendFriendsStickerFragment.class);
		EditText email = (EditText) send.getView().findViewById(R.id.friends_email_txt);
		// Every malformed address must start no activity. Each address is the assert message, so a
		// failure names it.
		for (String address : new String[]{"", "pat@", "pat example.com", "@example.com"}) {
			email.setText(address);
			next(send);
			// getNextStartedActivity consumes what it returns, so each check sees only that click.
			assertNull(address, shadowOf(activity).getNextStartedActivity());
		}
		email.setText("pat@example.com");
		next(send);
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The system hands back the upload screen's result with no data: the wizard closes as on a cancel. */
	@Test
	public void uploadResultWithoutDataCancels() {
		CreateStickerActivityDagger activity = ownStickerWizard(TestSupport.logIn());
		step(activity, ShareProfileStickerFragment.class);
		// A cancel with null data must close the wizard rather than fail on reading the result.
		shadowOf(activity).callOnActivityResult(UploadStickerActivity.REQUEST_CODE_UPLOAD_STICKER, Activity.RESULT_CANCELED, null);
		waitUntil(activity::isFinishing);
	}

	/** A Premier League wizard, killed and restored, keeps its own steps. */
	@Test
	public void restoredPremierLeagueWizardKeepsItsSteps() {
		TestSupport.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateStickerActivityDagger.class)
				.setAction(CreateStickerActivityDagger.ACTION_CREATE_OWN_STICKER_PREMIER_LEAGUE_2014)
				.putExtra(CreateStickerActivityDagger.INTENT_EXTRA_FLAGS, CreateStickerActivityDagger.FLAG_EDIT_PROFILE_STICKER);
		ActivityController<CreateStickerActivityDagger> wizard = Robolectric.buildActivity(CreateStickerActivityDagger.class, intent).setup();
		step(wizard.get(), ShareProfileStickerFragment.class);
		// Only the Premier League step list contains the preview-and-share step, so a restore that
		// rebuilt the default list would show up.
		List<Class<? extends Fragment>> steps = ((AbsFragmentNavigationController) wizard.get().getNavigationController()).getFragments();
		assertTrue(steps.contains(PreviewNShareStickerFragment.class));
		// Recreate stands for the system killing and restoring the activity. The list must come
		// back equal.
		wizard.recreate();
		step(wizard.get(), ShareProfileStickerFragment.class);
		assertEquals(steps, ((AbsFragmentNavigationController) wizard.get().getNavigationController()).getFragments());
	}

	/** Backing out of the send step just after coming back to the app, then turning the phone on the edit step. */
	@Test
	public void backFromSendStepAtOnceThenTurnThePhone() throws Exception {
		TestSupport.signUp("Quick");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateStickerActivityDagger.class)
				.setAction(CreateStickerActivityDagger.ACTION_CREATE_FRIENDS_STICKER);
		ActivityController<CreateStickerActivityDagger> wizard = Robolectric.buildActivity(CreateStickerActivityDagger.class, intent).setup();
		CreateStickerActivityDagger activity = wizard.get();
		makeSticker(activity, "PAT", false);
		step(activity, SendFriendsStickerFragment.class);
		// Pause then resume is a quick trip out of the app and back.
		wizard.pause().resume();
		// The step is looked up again after resume before Back is pressed.
		back(step(activity, SendFriendsStickerFragment.class));
		TestSupport.idle(500);
		step(activity, EditStickerFragment.class);
		// Turning the phone on the edit step must restore that same step.
		wizard.recreate();
		step(wizard.get(), EditStickerFragment.class);
	}

	/** Two fingers that land and lift without turning leave the photo where it was. */
	@Test
	public void twoFingersWithoutTurningKeepThePhoto() {
		FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
		ImageView photo = new ImageView(RuntimeEnvironment.getApplication());
		photo.setScaleType(ImageView.ScaleType.MATRIX);
		container.addView(photo);
		GestureManipulator gestures = new GestureManipulator();
		gestures.manipulate(photo, container);
		MotionEvent.PointerCoords[] fingers = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		fingers[0].x = 100;
		fingers[0].y = 100;
		fingers[1].x = 200;
		fingers[1].y = 220;
		// Pointer index 1 shifted into the action bits marks the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// One finger down, a second down, then the second up, with no finger moving in between.
		for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_POINTER_DOWN | second, 2}, {MotionEvent.ACTION_POINTER_UP | second, 2}}) {
			MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
			// The fingers get pointer ids 0 and 1.
			ids[1].id = 1;
			// Both times are 0, there is no meta or button state, precision is 1, and device, edge
			// flags, source and flags are all 0.
			gestures.onTouch(container, MotionEvent.obtain(0, 0, event[0], event[1], ids, fingers, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// Lifting without rotation or scale must leave the identity matrix.
		assertTrue(gestures.getCurrentTransformation().isIdentity());
	}

	private static Bitmap drawn(View view, int width, int height) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(out));
		return out;
	}

	private static FrameLayout.LayoutParams at(int left, int top, int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}

	private static void layOut(View view) {
		// An exact 400 by 300 pass lays out every test the same way.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
	}

	/** The edit step's views placed away from their parent's corner: the gallery, the clipped photo and the cached layers draw in place. */
	@Test
	public void editViewsDrawInPlaceAwayFromTheCorner() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		Gallery gallery = new Gallery(context, null);
		// The gallery sits at (50, 20) in the parent, 200 by 100.
		parent.addView(gallery, at(50, 20, 200, 100));
		gallery.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"A", "B"}));
		layOut(parent);
		View shown = gallery.getSelectedView();
		// The selected child is placed at the gallery's own origin and fills it, despite the
		// offset.
		assertEquals(0, shown.getLeft());
		assertEquals(0, shown.getTop());
		assertEquals(200, shown.getWidth());
		assertEquals(100, shown.getHeight());
		// A new adapter shows its own items.
		gallery.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"C", "D"}));
		layOut(parent);
		assertEquals("C", ((TextView) gallery.getSelectedView()).getText().toString());

		net.peldanix.app.sticker.create.views.ImageView clipped = new net.peldanix.app.sticker.create.views.ImageView(context, null);
		Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		clipped.setImageBitmap(red);
		// The photo also sits at (50, 20). Drawn into its own bitmap, it must paint its own area,
		// not one shifted by the offset.
		parent.addView(clipped, at(50, 20, 100, 100));
		layOut(parent);
		assertEquals(Color.RED, drawn(clipped, 100, 100).getPixel(10, 10));

		// Cache groups set before the layer has a size take effect once it has one.
		SelectiveCacheFrameLayout layers = new SelectiveCacheFrameLayout(context, null);
		View border = new View(context);
		border.setId(R.id.edit_sticker_border);
		border.setBackgroundColor(Color.RED);
		layers.addView(border, at(30, 10, 20, 20));
		layers.setChildrenCacheGroups(new int[]{R.id.edit_sticker_border}, new int[0]);
		// Drawing at 1 by 1 happens before layout, while the layer still has no size.
		drawn(layers, 1, 1);
		layOut(layers);
		Bitmap cached = drawn(layers, 400, 300);
		// The border covers (30, 10) to (50, 30), so (35, 15) is inside it and (5, 5) is outside.
		assertEquals(Color.RED, cached.getPixel(35, 15));
		assertTrue(Color.RED != cached.getPixel(5, 5));
	}

	/** Requests handed over through a Handler get their reply, though the Looper recycles each once handled. */
	@Test
	public void requestsThroughAHandlerGetTheirReply() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> uploadReplies = new ArrayList<>();
		List<Integer> shareReplies = new ArrayList<>();
		// An upload with no sticker, and a Facebook share of a sticker never uploaded: both are cancelled.
		Message upload = Message.obtain(null, R.id.sticker_message_upload_sticker);
		// Each reply handler records arg1, the result code.
		upload.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> uploadReplies.add(m.arg1)));
		new Handler(Looper.getMainLooper(), new StickerUploadController(activity, TestSupport.client())).sendMessage(upload);
		// This user's sticker was never uploaded.
		Message share = Message.obtain(null, R.id.login_message_share_fb, StickerData.fromUser(new User(1, "", "")));
		share.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> shareReplies.add(m.arg1)));
		new Handler(Looper.getMainLooper(), new SharingController(TestSupport.client(), activity)).sendMessage(share);
		// Idling lets both handlers run and post their replies.
		TestSupport.idle(100);
		// Exactly one reply each, both cancels, even though the Looper recycled the requests once
		// handled.
		assertEquals(Arrays.asList(Activity.RESULT_CANCELED), uploadReplies);
		assertEquals(Arrays.asList(Activity.RESULT_CANCELED), shareReplies);
	}
}

/*
 * Runs a step-by-step sticker creation flow as a sequence of fragments inside one activity.
 * onCreate reads the action and bit flags from the launching intent, from saved state, or from a
 * state bundle carried back in the intent. It then picks the ordered fragment list for that action
 * and wires the injected sticker model, dispatcher, upload and sharing controllers and navigation
 * controller together. Navigation listener callbacks end the activity: moving past the last
 * fragment returns RESULT_OK with the sticker data, and going back before the first returns
 * RESULT_CANCELED. Sticker state lives in the shared StickerModel and is written to and read from
 * bundles, with the user photo optionally kept as a JPG file.
 */
package net.peldanix.app.sticker.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import dagger.Provides;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.peldanix.R;
import net.peldanix.app.ActivityRequests;
import net.peldanix.app.ApplicationModule;
import net.peldanix.app.FileManager;
import net.peldanix.app.StickerData;
import net.peldanix.app.sticker.SharingController;
import net.peldanix.app.sticker.StickerUploadController;
import net.peldanix.app.sticker.create.controllers.SlidingNavigationController;
import net.peldanix.app.sticker.create.controllers.StickerCreationController;
import net.peldanix.app.sticker.create.fragment.EditPhotoColorsFragment;
import net.peldanix.app.sticker.create.fragment.EditStickerFragment;
import net.peldanix.app.sticker.create.fragment.PreviewNShareStickerFragment;
import net.peldanix.app.sticker.create.fragment.RegisterNameFragment;
import net.peldanix.app.sticker.create.fragment.SelectInternationalTeamFragment;
import net.peldanix.app.sticker.create.fragment.SelectStickerHeadFragment;
import net.peldanix.app.sticker.create.fragment.SelectTeamFragment;
import net.peldanix.app.sticker.create.fragment.SendFriendsStickerFragment;
import net.peldanix.app.sticker.create.fragment.ShareProfileStickerFragment;
import net.peldanix.app.sticker.create.fragment.StickItInYourAlbumFragment;
import net.peldanix.app.sticker.create.fragment.StickerFragment;
import net.peldanix.app.sticker.create.fragment.StickerFragmentFactory;
import net.peldanix.app.sticker.create.fragment.TakePhotoFragment;
import net.peldanix.app.sticker.create.views.FragmentViewsCache;
import net.peldanix.exceptions.ResourceNotFoundException;
import net.peldanix.model.Team;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.FontsManager;
import net.peldanix.support.StringUtil;
import net.peldanix.support.dagger.DaggerFragmentActivity;
import net.peldanix.support.dispatcher.ChainDispatcher;
import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.AbsFragmentNavigationController;
import net.peldanix.support.fragment.FragmentNavigationController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreateStickerActivityDagger extends DaggerFragmentActivity
		implements AbsFragmentNavigationController.FragmentNavigationListener, Handler.Callback, StickerUploadController.StickerUploadedListsner,
		StickerUploadController.LeagueSelectionListener
{
	// feature flags
	public static final int FLAG_EDIT_PROFILE_STICKER = 1;
	/**
	 * Flags are separate bits (1, 2, 4, 8) that may be ORed together; most checks test a single
	 * bit, but the World Cup sequence and isUserAlreadyPickedTeam compare the whole value, so for
	 * example 8|4 = 12 matches neither equality branch.
	 */
	public static final int FLAG_SAVE_STATE_IN_RESULT = 2;
	public static final int FLAG_EDIT_DEFAULT_STICKER = 8;
	// the activity is called from another activity, so we can restore sticker state and play correct animation
	public static final int FLAG_COMING_BACK_TO = 4;

	/**
	 * getFragmentsSequence picks the screen list from these actions; results always carry either
	 * the friends action or the World Cup action.
	 */
	public static final String ACTION_CREATE_OWN_STICKER_PREMIER_LEAGUE_2014 = "net.peldanix.ACTION_CREATE_OWN_STICKER_PREMIER_LEAGUE_2014";
	public static final String ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014 = "net.peldanix.ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014";
	public static final String ACTION_CREATE_FRIENDS_STICKER = "net.peldanix.CREATE_FRIENDS_STICKER";
	private static final String BUNDLE_KEY_ACTION = "net.peldanix.app.sticker.create.ACTION";
	public static final String INTENT_EXTRA_FLAGS = "net.peldanix.app.sticker.create.FLAGS";
	public static final String INTENT_EXTRA_IS_NEW_USER = "net.peldanix.app.sticker.create.NEW_USER";
	public static final String LEAGUE_SELECTION_DATA = "SELECT_TEAM_LEAGUE";

	/**
	 * Key of a bundle in the result or intent that holds saveState output, used to resume the flow
	 * when the activity is relaunched with FLAG_COMING_BACK_TO.
	 */
	public static final String EXTRA_SAVED_STATE = "net.peldanix.app.sticker.create:state";

	public static final int GO_TO_USER_ACTIVITY_AFTER_LEAGUE_SELECTION = 3113;
	public static final int REQUEST_CODE_CREATE_STICKER = ActivityRequests.obtainUniqueRequestCode();
	public static final int REQUEST_CODE_CREATE_STICKER_NEW_USER = ActivityRequests.obtainUniqueRequestCode();

	private static final int ACTIVITY_REQUEST_CODE_SEND_EMAIL = ActivityRequests.REQUEST_CODE_SEND_MAIL_INTENT;

	@Inject FontsManager fontsManager;
	@Inject FragmentViewsCache fragmentViewsCache;
	/**
	 * Created at the end of onCreate; the bitmap cache methods must not be called before that.
	 */
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * The nullable injected collaborators are set to null in dispose, so code that runs after
	 * onDestroy must not rely on them.
	 */
	@Inject @Nullable FragmentNavigationController navigationController;
	@Inject @Nullable StickerFragmentFactory stickerFragmentFactory;
	@Inject @Nullable StickerModel stickerModel;
	@Inject @Nullable ChainDispatcher chainDispatcher;
	@Inject @Nullable WebServiceClient webServiceClient;
	/**
	 * Set true in onStop and false in onPause; onActivityResult reads it to tell whether the email
	 * chooser's target fully covered this activity.
	 */
	private boolean isSent = false;
	/**
	 * Chooses the slide direction applied in onPause when the activity finishes; back navigation
	 * clears it and a forward finish sets it.
	 */
	private boolean transitionForward = true;
	@Nullable private SharingController sharingController;
	@Nullable private StickerUploadController stickerUploadController;

	@NotNull
	private static List<Class<? extends Fragment>> getFragmentsSequence(String action, int flags)
	{
		List<Class<? extends Fragment>> fragments = new ArrayList<Class<? extends Fragment>>();
		if (ACTION_CREATE_OWN_STICKER_PREMIER_LEAGUE_2014.equals(action))
		{
			// Premier League tests only the profile bit, so flags 1 and 1|4 = 5 both take this
			// branch.
			if ((flags & FLAG_EDIT_PROFILE_STICKER) == FLAG_EDIT_PROFILE_STICKER)
			{
				fragments.add(ShareProfileStickerFragment.class);
				fragments.add(SelectTeamFragment.class);
				fragments.add(RegisterNameFragment.class);
				fragments.add(TakePhotoFragment.class);
				fragments.add(EditStickerFragment.class);
				fragments.add(PreviewNShareStickerFragment.class);
			}
			else
			{
				fragments.add(SelectTeamFragment.class);
				fragments.add(RegisterNameFragment.class);
				fragments.add(TakePhotoFragment.class);
				fragments.add(EditStickerFragment.class);
				fragments.add(StickItInYourAlbumFragment.class);
			}
		}
		else if (ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014.equals(action))
		{
			// Equality, not a bit test: flags 5 falls through to the final else here.
			if (flags == FLAG_EDIT_PROFILE_STICKER)
			{
				fragments.add(ShareProfileStickerFragment.class);
				fragments.add(SelectInternationalTeamFragment.class);
				fragments.add(SelectTeamFragment.class);
				fragments.add(RegisterNameFragment.class);
				fragments.add(TakePhotoFragment.class);
				fragments.add(EditStickerFragment.class);
				fragments.add(StickItInYourAlbumFragment.class);
			}
			else if (flags == FLAG_EDIT_DEFAULT_STICKER)
			{
				fragments.add(RegisterNameFragment.class);
				fragments.add(TakePhotoFragment.class);
				fragments.add(EditStickerFragment.class);
				fragments.add(StickItInYourAlbumFragment.class);
			}
			else
			{
				fragments.add(SelectInternationalTeamFragment.class);
				fragments.add(SelectTeamFragment.class);
			}
		}
		else if (ACTION_CREATE_FRIENDS_STICKER.equals(action))
		{
			// Friend stickers use one fixed sequence whatever the flags are.
			fragments.add(SelectInternationalTeamFragment.class);
			fragments.add(SelectTeamFragment.class);
			fragments.add(RegisterNameFragment.class);
			fragments.add(TakePhotoFragment.class);
			fragments.add(EditStickerFragment.class);
			fragments.add(SendFriendsStickerFragment.class);
		}
		return fragments;
	}

	@Nullable
	public StickerModel getStickerModel()
	{
		return stickerModel;
	}

	@Nullable
	public FragmentNavigationController getNavigationController()
	{
		return navigationController;
	}

	private int flags = 0;
	private String action;
	private boolean friendStickerCreation = false;
	private boolean overrideTransitions = true;
	private boolean isNewUser = false;
	private boolean isUserAlreadyPickedTeam = false;
	/**
	 * Heap limit in kilobytes, with an eighth of it given to the cache. Example: a 64 MB limit
	 * gives 65536 KB and a cache of 8192 KB.
	 */
	final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
	final int cacheSize = maxMemory / 8;
	private int selectedTeamId;
	private boolean teamHasChanged;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		// Reset before reading, so an intent without extras leaves flags at 0 and action null.
		flags = 0;
		action = null;
		StickerData stickerData = null;

		Intent intent = getIntent();
		if (intent != null)
		{
			action = intent.getAction();
			flags = intent.getIntExtra(INTENT_EXTRA_FLAGS, 0);
			stickerData = getIntent().getParcelableExtra(StickerData.INTENT_EXTRA_KEY);
			isNewUser = intent.getBooleanExtra(INTENT_EXTRA_IS_NEW_USER, false);
		}
		// Values from a saved bundle replace those read from the intent.
		if (savedInstanceState != null)
		{
			action = savedInstanceState.getString(BUNDLE_KEY_ACTION);
			flags = savedInstanceState.getInt(INTENT_EXTRA_FLAGS);
			stickerData = savedInstanceState.getParcelable(StickerData.INTENT_EXTRA_KEY);
			isNewUser = savedInstanceState.getBoolean(INTENT_EXTRA_IS_NEW_USER, false);
		}

		// The profile and default-sticker flags turn off overridePendingTransition for the rest of
		// this activity's life, because the override below checks overrideTransitions.
		if (((flags & FLAG_EDIT_PROFILE_STICKER) == FLAG_EDIT_PROFILE_STICKER) || ((flags & FLAG_EDIT_DEFAULT_STICKER) == FLAG_EDIT_DEFAULT_STICKER))
		{
			overrideTransitions = false;
		}

		// Exact match: flag 8 combined with any other bit does not count as the team already being
		// picked.
		if (flags == FLAG_EDIT_DEFAULT_STICKER)
		{
			isUserAlreadyPickedTeam = true;
		}

		// A missing action defaults to the World Cup flow.
		if (action == null)
		{
			action = ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014;
		}

		// When coming back, the state bundle carried in the intent is used as saved state, so
		// restoreInstanceState fills the model and navigation skips first(); a real saved state
		// takes priority.
		if ((flags & FLAG_COMING_BACK_TO) == FLAG_COMING_BACK_TO)
		{
			if (savedInstanceState == null)
			{
				savedInstanceState = getIntent().getBundleExtra(EXTRA_SAVED_STATE);
				// Each overridePendingTransition call in this class goes through the override
				// below and does nothing when overrideTransitions is false.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		}
		else
		{
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}

		// Receives the bundle that may have been replaced above; the injected stickerModel is
		// first used only after this call.
		super.onCreate(savedInstanceState);

		// Restore runs before the launching StickerData is applied, so the user name, remote
		// sticker name and file path from the intent win over restored values.
		restoreInstanceState(savedInstanceState);
		if (stickerData != null)
		{
			stickerModel.setCompetitionId(8);
			if (stickerData != null && stickerData.getUserName() != null)
			{
				stickerModel.setUserName(stickerData.getUserName());
			}
			if (stickerData.getRemoteStickerName() != null)
			{
				stickerModel.setRemoteStickerName(stickerData.getRemoteStickerName());
			}
			if (stickerData.getStickerFilePath() != null)
			{
				stickerModel.getStickerCreationModel().setStickerFilePath(stickerData.getStickerFilePath());
			}
		}
		// The theme must be set before setContentView so the layout inflates with it.
		setTheme(ACTION_CREATE_FRIENDS_STICKER.equals(action) ? R.style.CreateStickerFriendsSticker : R.style.CreateStickerOwnSticker);
		friendStickerCreation = ACTION_CREATE_FRIENDS_STICKER.equals(action);
		setContentView(R.layout.sticker_main);
		// Needs the content view in place, because views are built for R.id.activity_container.
		preinitViews();
		stickerModel.setFriendsSticker(friendStickerCreation);
		loadUserProfile();
		stickerUploadController = new StickerUploadController(this, webServiceClient);
		stickerUploadController.setStickerUploadedListsner(this);
		stickerUploadController.setLeagueSelectionListener(this);
		// All three controllers are registered on the one ChainDispatcher that the module also
		// hands out as MessageDispatcher.
		chainDispatcher.addCallback(new StickerCreationController(stickerModel, this));
		chainDispatcher.addCallback(stickerUploadController);
		sharingController = new SharingController(webServiceClient, this);
		chainDispatcher.addCallback(sharingController);
		// The casts rely on the module providing an AbsFragmentNavigationController subtype; the
		// listener set here receives onLastFragmentReached and onPrecedingFragmentReached.
		List<Class<? extends Fragment>> fragments = getFragmentsSequence(action, flags);
		((AbsFragmentNavigationController)navigationController).setFragments(fragments);
		((AbsFragmentNavigationController)navigationController).setFragmentNavigationListener(this);
		// Only a fresh start shows the first screen; with a state bundle, the fragment manager
		// brings back the fragments that were saved in it.
		if (savedInstanceState == null)
		{
			navigationController.first();
		}
		sharingController.onRestoreInstanceState(savedInstanceState);
		memoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Counts kilobytes, so entries are measured in the same unit as cacheSize.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wraps the base context with Calligraphy so its font handling applies to views inflated
	    // here.
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
		isSent = true;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// The first bitmap stored under a key is kept; a later put with the same key is ignored
		// while the first is still cached.
		if (getBitmapFromMemCache(key) == null)
		{
			memoryCache.put(key, bitmap);
		}
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public Bitmap getBitmapFromMemCache(String key)
	{
		return memoryCache.get(key);
	}

	public boolean isUserAlreadyPickedTeam() {
		return isUserAlreadyPickedTeam;
	}

	@Override
	public void onLastFragmentReached(Fragment fragment)
	{
		// Moving past the last screen finishes with the current model data as a successful result.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		setResultAndFinish();
	}

	private void setResultAndFinish()
	{
		setResultAndFinish(StickerData.fromModel(stickerModel));
	}

	public void setSelectedTeamId(int id){
		this.selectedTeamId = id;
	};

	public int getSelectedTeamId(){

		return this.selectedTeamId;
	};

	public void setifTeamHasChanged(boolean alreadyChanged) {

		this.teamHasChanged = alreadyChanged;
	}

	public boolean ifTeamHasChanged() {
		return this.teamHasChanged;
	}

	private void setResultAndFinish(StickerData stickerData)
	{
		Intent intent = new Intent();
		intent.putExtra(StickerData.INTENT_EXTRA_KEY, stickerData);
		// Own-sticker results always use the World Cup action, even when the activity was launched
		// with the Premier League one.
		intent.setAction(friendStickerCreation ? ACTION_CREATE_FRIENDS_STICKER : ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014);
		// With FLAG_SAVE_STATE_IN_RESULT the full state, including the photo written to the
		// userPhoto file, goes back to the caller; otherwise that file is deleted.
		if ((flags & FLAG_SAVE_STATE_IN_RESULT) == FLAG_SAVE_STATE_IN_RESULT)
		{
			Bundle savedState = new Bundle();
			saveState(savedState, true);
			intent.putExtra(EXTRA_SAVED_STATE, savedState);
		}
		else
		{
			new ImageFileHelper().deleteFile(FileManager.getStickersDir(this), "userPhoto");
		}
		setResult(RESULT_OK, intent);
		transitionForward = true;
		// Sets the class loader so Parcelable values in the extras can be unmarshalled.
		getIntent().setExtrasClassLoader(getClassLoader());
		String next = getIntent().getStringExtra("next");
		// A next activity name is followed only when this activity was not started for a result;
		// this branch does not call finish, and any failure to load or start that class is
		// ignored.
		if (next != null && getCallingActivity() == null)
		{
			try
			{
				Intent nextIntent = new Intent(this, Class.forName(next));
				Bundle extras = getIntent().getBundleExtra("nextExtras");
				if (extras != null)
				{
					nextIntent.putExtra("extras", extras);
				}
				nextIntent.putExtra(StickerData.INTENT_EXTRA_KEY, stickerData);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				startActivity(nextIntent);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onPrecedingFragmentReached(Fragment firtsFragment)
	{
		Intent intent = new Intent();
		intent.setAction(friendStickerCreation ? ACTION_CREATE_FRIENDS_STICKER : ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014);
		// Going back before the first screen cancels, still tagging the result with the flow's
		// action.
		setResult(RESULT_CANCELED, intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		transitionForward = false;
		finish();
	}

	@Override
	public boolean handleMessage(@NotNull Message message)
	{
		// Only the friend-sticker email message is handled; returning false leaves other messages
		// unhandled by this callback.
		switch (message.what)
		{
		case R.id.login_message_send_friend_sticker_email:
			sendFriendStickerEmail();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onBackPressed()
	{
		transitionForward = false;
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only a finishing activity gets the exit animation, which is chosen from
		// transitionForward.
		if (isFinishing())
		{
			if (transitionForward)
			{
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			else
			{
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		}
		isSent = false;
	}

	private void dispose()
	{
		// Releases the collaborators and nulls their fields, so callbacks that arrive later, such
		// as the user profile listener, must check for null.
		fontsManager.clearFontAsset(getResources().getString(R.string.sticker_label_font));
		chainDispatcher.dispose();
		chainDispatcher = null;
		stickerFragmentFactory.dispose();
		stickerFragmentFactory = null;
		((AbsFragmentNavigationController)navigationController).dispose();
		navigationController = null;
		if (fragmentViewsCache != null)
		{
			fragmentViewsCache.dispose();
		}
		webServiceClient = null;
		if (stickerModel != null)
		{
			stickerModel.dispose();
			stickerModel = null;
		}
		sharingController = null;
	}

	@Override
	protected void onDestroy()
	{
		dispose();
		super.onDestroy();
	}

	/**
	 * Create some views in advance and keep them in cache so moving to those screens later is smooth
	 */
	private void preinitViews()
	{
		// TakePhotoFragment's view is built now; EditStickerFragment's view is built 300 ms later
		// through a runnable posted on the decor view.
		fragmentViewsCache.preinitView(TakePhotoFragment.class, this, R.id.activity_container);
		getWindow().getDecorView().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				fragmentViewsCache.preinitView(
						EditStickerFragment.class, EditStickerFragment.createView(CreateStickerActivityDagger.this, (ViewGroup)findViewById(R.id.activity_container),
								null), CreateStickerActivityDagger.this, R.id.activity_container);
			}

		}, 300);
	}

	private void sendFriendStickerEmail()
	{
		File publicDirectory = getExternalFilesDir(null);
		// The model stores the sticker path as a URI string, so it is parsed with URI before the
		// file path is taken; the copy goes into the app's external files directory under the same
		// name.
		File temporaryStickerFile = new File(URI.create(stickerModel.getStickerCreationModel().getStickerFilePath()).getPath());
		File copy = new File(publicDirectory, temporaryStickerFile.getName());
		try{
			copy.createNewFile();
			FileManager.copy(temporaryStickerFile, copy);
		}catch(Exception e){
			// Any copy failure becomes an unchecked exception, which this class does not catch.
			throw new RuntimeException("Can't copy sticker file");
		}
		if (copy == null || !copy.exists())
		{
			throw new RuntimeException("Can't find sticker file");
		}
		else
		{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
			{ stickerModel.getUserEmail() });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_create_friends_sticker_subject));
			intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getFriendEmailHtml()));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copy));
			// Started for a result so that onActivityResult can trigger the upload afterwards.
			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.send_email)), ACTIVITY_REQUEST_CODE_SEND_EMAIL);
		}
	}

	private String getFriendEmailHtml()
	{
		String template = getResources().getString(R.string.invite_friend_email_html_template);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The body starts with the current user's name and a space, or just a space when the
		// profile has not loaded.
		params.put("email_create_friends_sticker_emailbody", (stickerModel.getMe() != null ? stickerModel.getMe().getUsername() + " " : " ")
				+ getResources().getString(R.string.email_create_friends_sticker_emailbody));
		params.put("fa_web_apps_page_link", getResources().getString(R.string.fa_web_apps_page_link));
		params.put("email_download", getResources().getString(R.string.email_download));
		params.put("email_download_second_part", getResources().getString(R.string.email_download_second_part));
		// Parameter names must match placeholders in the template string resource.
		return StringUtil.replaceParams(template, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @NotNull Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// An email result uploads the sticker only when isSent shows this activity was stopped
		// meanwhile; every other result goes to the two sharing fragments, if present, and to both
		// controllers.
		if (requestCode == ACTIVITY_REQUEST_CODE_SEND_EMAIL && isSent)
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable(StickerData.INTENT_EXTRA_KEY, StickerData.fromModel(getStickerModel()));
			stickerUploadController.launchUploadSticker(bundle);

		}
		else
		{
			// Fragments are looked up by a tag equal to their simple class name; the result is
			// null when that screen is not in the fragment manager.
			StickItInYourAlbumFragment stickItInYourAlbumFragment = (StickItInYourAlbumFragment)this.getSupportFragmentManager().findFragmentByTag(
					StickItInYourAlbumFragment.class.getSimpleName());
			if (stickItInYourAlbumFragment != null)
			{
				stickItInYourAlbumFragment.onActivityResult(requestCode, resultCode, data);
			}
			ShareProfileStickerFragment shareProfileStickerFragment = (ShareProfileStickerFragment)this.getSupportFragmentManager().findFragmentByTag(
					ShareProfileStickerFragment.class.getSimpleName());
			if (shareProfileStickerFragment != null)
			{
				shareProfileStickerFragment.onActivityResult(requestCode, resultCode, data);
			}
			sharingController.onActivityResult(requestCode, resultCode, data);
			stickerUploadController.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onStickerUploaded(int result, StickerData stickerData)
	{
		// On failure the result falls back to data built from the current model.
		if (result == RESULT_OK)
		{
			setResultAndFinish(stickerData);
		}
		else
		{
			setResultAndFinish();
		}
	}

	@Override
	public void onLeagueSelected(int result, HashMap<String, String> selectionData)
	{
		// League selection finishes with the controller's result code and the selection map.
		Intent intent = new Intent();
		intent.putExtra(LEAGUE_SELECTION_DATA, selectionData);
		setResult(result, intent);
		finish();
	}

	private void loadUserProfile()
	{
		// Runs only for a logged-in user; the reply may arrive after dispose, which is why
		// stickerModel is checked for null.
		if (webServiceClient.isLoggedIn())
		{
			webServiceClient.getUser(new WebServiceListener<User>()
			{
				@Override
				public void onCompleted(@NotNull User user, boolean intermediate)
				{
					if (stickerModel != null)
					{
						stickerModel.setMe(user);
						// Friend stickers keep their own file name instead of taking the user's
						// sticker name.
						if(!friendStickerCreation){
						stickerModel.getStickerCreationModel().setStickerFileName(user.getStickerName());
						}
					}
				}

				@Override
				public void onError(@NotNull Exception e)
				{
					e.printStackTrace();
					Toast.makeText(CreateStickerActivityDagger.this, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		// Every animation request in this class passes through here, so clearing
		// overrideTransitions in onCreate turns them all off.
		if (overrideTransitions)
		{
			super.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	@Override
	protected void onSaveInstanceState(@NotNull Bundle outState)
	{
		// Always writes the photo to a file rather than into the bundle, so the bundle holds only
		// its file name.
		saveState(outState, true);
	}

	private void saveState(@NotNull Bundle outState, boolean saveFiles)
	{
		// Keys match those onCreate reads back, so a bundle from here can serve as saved state or
		// as EXTRA_SAVED_STATE.
		outState.putString(BUNDLE_KEY_ACTION, action);
		outState.putInt(INTENT_EXTRA_FLAGS, flags);
		outState.putParcelable(StickerData.INTENT_EXTRA_KEY, StickerData.fromModel(stickerModel));
		outState.putBoolean(INTENT_EXTRA_IS_NEW_USER, isNewUser);
		if (saveFiles)
		{
			if (stickerModel.getStickerCreationModel().getPhoto() != null)
			{
				// Fixed name, the same file that setResultAndFinish deletes and
				// restoreInstanceState loads.
				String name = "userPhoto";
				ImageFileHelper imageFileHelper = new ImageFileHelper();
				if (imageFileHelper.saveJpg(FileManager.getStickersDir(this), name, stickerModel.getStickerCreationModel().getPhoto()))
				{
					outState.putString("photoFileName", name);
				}
			}
		}
		else
		{
			if (stickerModel.getStickerCreationModel().getPhoto() != null)
			{
				outState.putParcelable("photo", stickerModel.getStickerCreationModel().getPhoto());
			}
			if (stickerModel.getStickerCreationModel().getSticker() != null)
			{
				outState.putParcelable("sticker", stickerModel.getStickerCreationModel().getSticker());
			}
		}
		if (stickerModel.getStickerCreationModel().getPhotoTransformation() != null)
		{
			// A Matrix stores nine values in a 3x3 grid, which setValues reads back in
			// restoreInstanceState.
			float[] matrix = new float[9];
			stickerModel.getStickerCreationModel().getPhotoTransformation().getValues(matrix);
			outState.putFloatArray("photoTransform", matrix);
		}
		if (stickerModel.getStickerCreationModel().getPhotoColorTransform() != null)
		{
			float[] matrix = stickerModel.getStickerCreationModel().getPhotoColorTransform();
			outState.putFloatArray("photoColorTransform", matrix);
		}
		if (stickerModel.getUserTeam() != null)
		{
			// The team is stored as Gson JSON and rebuilt with fromJson on restore.
			outState.putString("team", new Gson().toJson(stickerModel.getUserTeam()));
		}
		if (stickerModel.getStickerCreationModel().getCameraPreviewScreenSize() != null)
		{
			outState.putParcelable("cameraPreviewSize", stickerModel.getStickerCreationModel().getCameraPreviewScreenSize());
		}
		// Controller state is added before the framework adds its own view and fragment state.
		sharingController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	private void restoreInstanceState(@Nullable Bundle state)
	{
		if (state != null)
		{
			// A bitmap in the bundle wins; the userPhoto file is read only when no photo has been
			// set.
			if (state.containsKey("photo"))
			{
				Bitmap photo = state.getParcelable("photo");
				stickerModel.getStickerCreationModel().setPhoto(photo);
			}
			if (stickerModel.getStickerCreationModel().getPhoto() == null && state.containsKey("photoFileName"))
			{
				stickerModel.getStickerCreationModel().setPhoto(
						new ImageFileHelper().loadJPG(FileManager.getStickersDir(this), state.getString("photoFileName")));
			}
			if (state.containsKey("sticker"))
			{
				Bitmap sticker = state.getParcelable("sticker");
				stickerModel.getStickerCreationModel().setSticker(sticker);
			}
			// The sticker image falls back to the model's file name in the stickers directory.
			if (stickerModel.getStickerCreationModel().getSticker() == null && getStickerModel().getStickerCreationModel().getStickerFileName() != null)
			{
				stickerModel.getStickerCreationModel().setSticker(
						new ImageFileHelper().loadJPG(FileManager.getStickersDir(this), getStickerModel().getStickerCreationModel().getStickerFileName()));
			}
			if (state.containsKey("photoTransform"))
			{
				// Rebuilds the Matrix from the nine values that saveState stored.
				float[] matrixValues = state.getFloatArray("photoTransform");
				Matrix m = new Matrix();
				m.setValues(matrixValues);
				stickerModel.getStickerCreationModel().setPhotoTransformation(m);
			}
			if (state.containsKey("photoColorTransform"))
			{
				float[] matrix = state.getFloatArray("photoColorTransform");
				stickerModel.getStickerCreationModel().setPhotoColorTransform(matrix);
			}
			if (state.containsKey("team"))
			{
				Team team = new Gson().fromJson(state.getString("team"), Team.class);
				stickerModel.setUserTeam(team);
				try
				{
					// When no shirt resource matches the team id, the exception is swallowed and
					// the model's previous resource id stays.
					int resId = Team.tshirtResourceId(team.getTeamID());
					stickerModel.getStickerCreationModel().setTshirtResourceId(resId);
				}
				catch (ResourceNotFoundException e)
				{
				}
			}
			if (state.containsKey("cameraPreviewSize"))
			{
				Point p = state.getParcelable("cameraPreviewSize");
				stickerModel.getStickerCreationModel().setCameraPreviewScreenSize(p);
			}
		}
	}

	@NotNull
	@Override
	protected Object getModule()
	{
		// Returns a new module bound to this activity; the module reads the activity's fragment
		// manager and passes the activity to the ChainDispatcher.
		return new ActivityModule(this);
	}

	/**
	 * The module adapter's INJECTS and STATIC_INJECTIONS arrays list the same classes as injects
	 * and staticInjections here; addsTo makes ApplicationModule the parent graph.
	 */
	@dagger.Module(addsTo = ApplicationModule.class, injects =
	{ CreateStickerActivityDagger.class, StickerFragment.class, EditStickerFragment.class, RegisterNameFragment.class,
			StickItInYourAlbumFragment.class, SelectInternationalTeamFragment.class, SelectTeamFragment.class, TakePhotoFragment.class,
			SelectStickerHeadFragment.class, EditStickerFragment.class, SendFriendsStickerFragment.class, EditPhotoColorsFragment.class,
			ShareProfileStickerFragment.class, PreviewNShareStickerFragment.class
	}, staticInjections =
	{ EditStickerFragment.class })
	static class ActivityModule
	{
		private CreateStickerActivityDagger createStickerActivity;
		// Created on the first request and then reused, so both dispatcher provides methods return
		// one instance.
		private ChainDispatcher chainDispatcher;

		public ActivityModule(CreateStickerActivityDagger createStickerActivity)
		{
			this.createStickerActivity = createStickerActivity;
		}

		@Provides
		@Singleton
		@Nullable
		StickerFragmentFactory provideStickerFragmentFactory(StickerModel stickerModel)
		{
			return new StickerFragmentFactory(stickerModel);
		}

		@Provides
		@Singleton
		@NotNull
		FragmentViewsCache provideFragmentViewsCache()
		{
			return new FragmentViewsCache();
		}

		@Provides
		@Singleton
		@Nullable
		MessageDispatcher provideMessageDispatcher()
		{
			return getChainDispatcher();
		}

		@Provides
		@Singleton
		@Nullable
		ChainDispatcher provideChainDispatcher()
		{
			return getChainDispatcher();
		}

		private ChainDispatcher getChainDispatcher()
		{
			if (chainDispatcher == null)
			{
				chainDispatcher = new ChainDispatcher(createStickerActivity);
			}
			return chainDispatcher;
		}

		@Provides
		@Singleton
		@Nullable
		FragmentNavigationController provideFragmentNavigationController(StickerFragmentFactory stickerFragmentFactory)
		{
			// Fragments are placed in R.id.activity_container, the same container that
			// preinitViews fills.
			return new SlidingNavigationController(stickerFragmentFactory, createStickerActivity.getSupportFragmentManager(), R.id.activity_container);
		}

		@Provides
		@Singleton
		@NotNull
		StickerModel provideStickerModel(WebServiceClient webServiceClient)
		{
			// When the client has no user id, the model's user gets id -1, with empty strings for
			// the other two fields.
			return new StickerModel(new User((int)(webServiceClient.getUserId() == null ? -1 : webServiceClient.getUserId()), "", ""));
		}

	}
}

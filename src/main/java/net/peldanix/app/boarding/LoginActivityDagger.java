/*
 * Runs the sign-in and sign-up screens: a LoginNavigatorController swaps five onboarding fragments
 * in one container, and handleMessage routes the fragments' message ids to sign-in, sign-up,
 * sticker creation or the team pick. One BoardingModel holds the flow's state (signed-in user,
 * sticker data and flags). It is written to Bundles by saveBoardingModel, read back by
 * handleInstanceState, given to fragments through ActivityModule, and observed so the sticker
 * bitmap reloads when sticker data changes. Requests go through the injected WebServiceClient and
 * end in one of three ways: the progress overlay fades out, an error crouton shows, or the user
 * moves to MainActivityDagger, which also starts push registration.
 */
package net.peldanix.app.boarding;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import dagger.Provides;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ApplicationModule;
import net.peldanix.app.FileManager;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.StickerData;
import net.peldanix.app.sticker.StickerUploadController;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.app.sticker.upload.UploadStickerActivity;
import net.peldanix.model.Team;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.ClassFactory;
import net.peldanix.support.Debug;
import net.peldanix.support.dagger.DaggerFragmentActivity;
import net.peldanix.support.dispatcher.ChainDispatcher;
import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.AbsFragmentNavigationController;
import net.peldanix.support.fragment.FragmentNavigationController;
import net.peldanix.support.fragment.NavigationFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The ChainDispatcher built with this activity is also the MessageDispatcher the module gives to
 * fragments, and StickerUploadController reports upload results through onStickerUploaded.
 */
public class LoginActivityDagger extends DaggerFragmentActivity implements Handler.Callback, StickerUploadController.StickerUploadedListsner {
    public static final String TAG = LoginActivityDagger.class.getSimpleName();
    //GCM Stuff
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Stored next to the registration id; getRegistrationId treats a stored version that differs
     * from the current versionCode as no registration.
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code given to the Play services error dialog; onActivityResult has no branch for it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Computed once when the class loads, so every default sticker written during this process
     * reuses this one file name in the stickers directory.
     */
    private static final String DEFAULT_STICKER_NAME = UUID.randomUUID().toString();
    /**
     * Project number used as the GCM sender ID.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Inject
    WebServiceClient client;
    private LoginNavigatorController fragmentsNavigationController;
    private GoogleCloudMessaging googleCloudMessaging;
    /**
     * Written by RegisterPush on its background thread; enablePush reads the id from preferences
     * into a local instead of using this field.
     */
    private String regid;
    private StickerUploadController stickerUploadController;
    /**
     * Inflated on first use by setInProgress; it is attached over the content only while a
     * progress label is set.
     */
    private View progressOverlay;
    @Nullable
    private ChainDispatcher chainDispatcher = new ChainDispatcher(this);
    /**
     * The single state holder of the flow, final and shared by reference with the fragments
     * through the module and the fragment factory.
     */
    private final BoardingModel boardingModel = new BoardingModel();
    /**
     * Holds the request code only while onActivityResult runs, and -1 at all other times.
     */
    private int handlingActivityResultRequest = -1;
    /**
     * Set when the activity opened straight onto a fragment named in the intent extras;
     * onBackPressed then leaves with the matching slide-right animation.
     */
    private boolean closeSliding = false;
    private boolean sentPasswordReminderSuccessfully = false;
    /**
     * String resource id of the current progress label, or -1 when no overlay is shown; it is
     * saved with the model so onRestoreInstanceState can put the overlay back.
     */
    private int progressResId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        /*
         * Setup the fragment navigation controller
         */

        List<Class<? extends Fragment>> fragments = new ArrayList<Class<? extends Fragment>>();
        // The five classes are passed to the navigation controller along with the container id,
        // and every transition replaces the fragment in that container.
        fragments.add(WelcomeLandingFragment.class);
        fragments.add(UserLoginFragment.class);
        fragments.add(NewUserSignupFragment.class);
        fragments.add(ForgotPasswordFragment.class);
        fragments.add(WalkThroughFragment.class);
        fragmentsNavigationController = new LoginNavigatorController(new LoginFragmentsFactory(), getSupportFragmentManager(), R.id.activity_container, fragments);

        super.onCreate(savedInstanceState);

        Debug.generateFBKeyhash(this);

        setContentView(R.layout.main_activity);

        // Adding the controller to the dispatcher chain lets messages such as the upload message
        // from uploadSticker reach it.
        this.stickerUploadController = new StickerUploadController(this, client);
        this.stickerUploadController.setStickerUploadedListsner(this);
        this.chainDispatcher.addCallback(this.stickerUploadController);


        this.boardingModel.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Only the sticker-data notification loads the bitmap, and only when sticker data with
                // a file exists (a league/club pick alone has none), since loadStickerFile reads it.
                if(BoardingModel.DATA_STICKER_DATA_CHANGED.equals(data) && getBoardingModel().getStickerData() != null && getBoardingModel().getStickerData().getStickerFilePath() != null) {
                    loadStickerFile();
                }
            }
        });

        //Restore Instance data
        handleInstanceState(savedInstanceState);

        //Is GCM there?
        checkPlayServices();

        // Only a fresh start picks the first fragment; after recreation the fragment manager
        // restores its own fragments.
        if(savedInstanceState == null) {
            // Another activity can reopen this one at a chosen fragment: the "extras" bundle names
            // the fragment class under initialFragment and carries model state in the keys that
            // saveBoardingModel writes.
            if (getIntent() != null && getIntent().hasExtra("extras")) {
                try {
                    Bundle extras = getIntent().getBundleExtra("extras");
                    String fragmentName = extras.getString("initialFragment");
                    // A missing or unknown class name throws here. The catch logs it, execution
                    // falls through to first(), and the opening fragment is shown instead.
                    Class fragmentClass = Class.forName(fragmentName);

                    // The model is restored from the extras before any fragment is created, so the
                    // fragment sees the carried-over state.
                    handleInstanceState(extras);
                    if (getIntent().hasExtra(StickerData.INTENT_EXTRA_KEY)) {
                        StickerData sd = getIntent().getParcelableExtra(StickerData.INTENT_EXTRA_KEY);
                        this.boardingModel.setStickerData(sd);
                        this.boardingModel.setHasSticker(sd != null);
                    }

                    // The chosen fragment appears without animation and stays off the back stack,
                    // so Back from it leaves the activity. Both flags are reset afterwards for
                    // normal navigation.
                    fragmentsNavigationController.setDontAnimateNext(true);
                    fragmentsNavigationController.setAddToBackStack(false);
                    fragmentsNavigationController.next(fragmentClass);
                    fragmentsNavigationController.setAddToBackStack(true);
                    fragmentsNavigationController.setDontAnimateNext(false);

                    closeSliding = true;

                    // This slide pair mirrors the slide-right pair that onBackPressed uses when
                    // closeSliding is set.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    // Returning here skips first(), which would otherwise replace the chosen
                    // fragment with the opening one.
                    return;
                } catch (Exception e) {
                    Log.e(LoginActivityDagger.class.getSimpleName(), String.valueOf(e.getMessage()));
                }
            }

            fragmentsNavigationController.first();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onStickerUploaded(int result, StickerData stickerData) {
        // Only RESULT_OK counts as success; any other code shows a generic network error and clears
        // the sticker state once the user confirms.
        if(result == RESULT_OK) {
            getBoardingModel().setStickerData(stickerData);
            getBoardingModel().setStickerCreationResult(null);
        } else {
            new AlertDialog.Builder(this).setPositiveButton(R.string.usernotice_ok,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NotNull DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getBoardingModel().setStickerCreationResult(null);
                    getBoardingModel().setStickerData(null);
                }
            }).setMessage(R.string.net_error_generic).create().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start opens an analytics session, and onStop closes it.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
        // Checked again on every resume, so the Play services dialog can reappear after the user
        // returns from the store or settings.
        checkPlayServices();
    }

    private void startRegistration() {
        Intent i = new Intent(this, CreateStickerActivityDagger.class);
        // REORDER_TO_FRONT reuses a running sticker-creation activity instead of stacking a new
        // one; its result comes back under REQUEST_CODE_CREATE_STICKER in onActivityResult.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.setAction(CreateStickerActivityDagger.ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014);
        startActivityForResult(i, CreateStickerActivityDagger.REQUEST_CODE_CREATE_STICKER);
    }

    private void goToMainActivity() {
        //todo: handle error
        client.getUser(new WebServiceListener<User>() {
            @Override
            public void onCompleted(User user, boolean intermediate) {
            }

            @Override
            public void onError(Exception error) {

            }
        });
        // The screen changes right after the request is started, without waiting for its callback.
        goToUserActivity();
    }

    private void updateTeamSelectionAndGoToMainActivity(HashMap<String, String> selectionData) {

        // A null map skips both requests, and the method only moves on to the main screen.
        if (selectionData != null) {

            // TeamId and CompetitionId are parsed with Integer.valueOf, so a missing or
            // non-numeric value throws before any request is sent.
            uploadDefaultSticker(createDefaultSticker(Integer.valueOf(selectionData.get("TeamId"))), Integer.valueOf(selectionData.get("CompetitionId")), Integer.valueOf(selectionData.get("TeamId")));

            // Neither request is awaited; goToUserActivity runs at once and finishes this
            // activity.
            client.updateUserCountryLeagueTeam(selectionData.get("TeamId"), selectionData.get("CompetitionId"), selectionData.get("CountryCode"), new WebServiceListener<User>() {
                @Override
                public void onCompleted(User user, boolean intermediate) {
                }

                @Override
                public void onError(Exception error) {
                }
            });
        }
        goToUserActivity();
    }

    private void goToUserActivity() {
        Intent intent = new Intent(this, MainActivityDagger.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The landing-page extra tells the main screen whether the model marks the user as new.
        intent.putExtra(getString(R.string.landing_page), getBoardingModel().isNewUser());

        //launch push
        enablePush();

        // setFlags replaces the flags added above; CLEAR_TASK with NEW_TASK makes the main
        // activity the only one left in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Clearing needsSaving means any onSaveInstanceState that runs while finishing writes no
        // model state.
        getBoardingModel().setNeedsSaving(false);
        startActivity(intent);
        finish();
    }

    private void enablePush() {
        googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
        String regid = getRegistrationId(getApplicationContext());
        // getRegistrationId returns an empty string both when nothing is stored and when the app
        // version changed, and either case starts a new registration.
        if (regid.isEmpty()) {
            registerInBackground();
        }
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registration data lives in a private preferences file named after this class.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(LoginActivityDagger.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // This versionCode is the value stored under PROPERTY_APP_VERSION and compared on the
            // next read.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        // GCM registration blocks on the network, so it runs in an AsyncTask instead of on the UI
        // thread.
        new RegisterPush().execute();
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; RegisterPush calls this from its background thread.
        editor.commit();
    }

    private void handleInstanceState(@Nullable Bundle instanceState) {

        // The creation bundle is the extras of a successful sticker-creation result. Its sticker
        // data is taken out first, then the whole bundle is kept as the model's creation result.
        if (instanceState != null && instanceState.containsKey("net:peldanix:stickerCreationBundle")) {

            Bundle stickerCreationBundle = instanceState.getBundle("net:peldanix:stickerCreationBundle");

            if(stickerCreationBundle.containsKey(StickerData.INTENT_EXTRA_KEY)) {
                StickerData sd = stickerCreationBundle.getParcelable(StickerData.INTENT_EXTRA_KEY);
                this.boardingModel.setStickerData(sd);
            }
            this.boardingModel.setStickerCreationResult(stickerCreationBundle);
        }

        // Missing keys read as false, and the keys must match the ones saveBoardingModel writes
        // exactly, so a bundle written while needsSaving was false resets all four flags.
        if(instanceState != null) {
            this.boardingModel.setHasSticker(instanceState.getBoolean("hasSicker"));
            this.boardingModel.setNewUser(instanceState.getBoolean("newUser"));
            this.boardingModel.setHasLoggedIn(instanceState.getBoolean("hasLoggedIn"));
            this.boardingModel.setSeenWalkthrough(instanceState.getBoolean("seenWalkthrough"));

            // A top-level sticker entry is read after the creation bundle's entry, so it wins when
            // both are present.
            if (instanceState.containsKey(StickerData.INTENT_EXTRA_KEY)) {
                StickerData sd = instanceState.getParcelable(StickerData.INTENT_EXTRA_KEY);
                this.getBoardingModel().setStickerData(sd);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        saveBoardingModel(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveBoardingModel(@NotNull Bundle outState) {

        // Nothing is written once needsSaving is false, which goToUserActivity sets before
        // leaving.
        if (boardingModel.needsSaving()) {

            if(boardingModel.getStickerCreationResult() != null) {
                outState.putBundle("net:peldanix:stickerCreationBundle", boardingModel.getStickerCreationResult());
            }

            if(boardingModel.getStickerData() != null) {
                outState.putParcelable(StickerData.INTENT_EXTRA_KEY, getBoardingModel().getStickerData());
            }
            // Written only together with the model; onRestoreInstanceState reads it back and falls
            // back to the current value when the key is absent.
            outState.putInt("progressResId", this.progressResId);

            outState.putBoolean("hasSicker", boardingModel.hasSticker());
            outState.putBoolean("newUser", boardingModel.isNewUser());
            // Counts as logged in if either the model records a login or the client reports an
            // active session.
            outState.putBoolean("hasLoggedIn", boardingModel.hasLoggedIn() || client.isLoggedIn());
            outState.putBoolean("seenWalkthrough", boardingModel.isSeenWalkthrough());
        }

    }

    @Override
    protected void onDestroy() {

        if(this.chainDispatcher != null) {
            // The dispatcher is disposed, then the field is dropped.
            this.chainDispatcher.dispose();
        }
        this.chainDispatcher = null;

        if(boardingModel != null) {
            boardingModel.dispose();
        }

        super.onDestroy();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the resolution dialog and
        // returns false; any other error only logs and also returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Shows the overlay again for the saved label. If the key is absent, the current
            // progressResId (initially -1) is passed and nothing appears.
            setInProgress(savedInstanceState.getInt("progressResId", progressResId));
        }
    }

    private void setInProgress(int labelResId) {
        setInProgress(labelResId, null);
    }

    /**
     * Switches the overlay between shown (any label id) and hidden (-1) and runs the callback once
     * the change has happened. Hidden to shown fades alpha from 0 to 1 over 200 ms and runs the
     * callback at the end. Shown to shown runs it at once. Shown to hidden fades out, removes the
     * overlay, then runs it. Hidden to hidden runs it at once. Example:
     * setInProgress(R.string.user_notice_signing_in, r) from -1 attaches the overlay, fades it in,
     * then calls r.
     */
    private void setInProgress(final int labelResId, final Runnable onProgressShownRunnable) {

        int prev = progressResId;
        this.progressResId = labelResId;

        if (progressResId != -1) {
            if (progressOverlay == null) {
                // The decor view is passed only so the layout params are resolved; with false the
                // view is not attached there, and addContentView puts it over the content.
                progressOverlay = LayoutInflater.from(this).inflate(R.layout.boarding_loading_overlay, (ViewGroup) getWindow().getDecorView(), false);
            }

            // The parent check stops a repeated call from adding the same view twice.
            if (progressOverlay.getParent() == null) {

                addContentView(progressOverlay, progressOverlay.getLayoutParams());
            }
        }

        if (prev == -1 && progressResId != -1) {

            final Animator anim = ObjectAnimator.ofFloat(progressOverlay, "alpha", 0, 1);

            anim.setDuration(200);
            anim.setInterpolator(new AccelerateInterpolator());

            final View loadingSpinner = findViewById(R.id.boardoing_login_progress_bar);

            // The spinner stays hidden while the overlay fades in and is shown when the animation
            // ends or is cancelled.
            loadingSpinner.setVisibility(View.GONE);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                    if (onProgressShownRunnable != null) {
                        onProgressShownRunnable.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                    if (onProgressShownRunnable != null) {
                        onProgressShownRunnable.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            anim.start();

        } else if (progressResId != -1 && onProgressShownRunnable != null) {
            onProgressShownRunnable.run();
        }

        if (progressResId == -1) {

            // A fade-out is only needed when the overlay is actually attached; otherwise the
            // callback runs straight away.
            if(progressOverlay != null && progressOverlay.getParent() != null) {

                Animator anim = ObjectAnimator.ofFloat(progressOverlay, "alpha", 1, 0);
                anim.setDuration(200);
                anim.setInterpolator(new AccelerateInterpolator());

                final View loadingSpinner = findViewById(R.id.boardoing_login_progress_bar);
                loadingSpinner.setVisibility(View.GONE);

                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A cancelled animator also delivers onAnimationEnd, after the cancel
                        // handler has already removed the view, so this check stops a second
                        // removal.
                        if (progressOverlay.getParent() != null) {
                            ((ViewGroup) progressOverlay.getParent()).removeView(progressOverlay);
                        }
                        loadingSpinner.setVisibility(View.VISIBLE);
                        if (onProgressShownRunnable != null) {
                            onProgressShownRunnable.run();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        ((ViewGroup) progressOverlay.getParent()).removeView(progressOverlay);
                        loadingSpinner.setVisibility(View.VISIBLE);
                        if (onProgressShownRunnable != null) {
                            onProgressShownRunnable.run();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                anim.start();

            } else {
                if (onProgressShownRunnable != null) {
                    onProgressShownRunnable.run();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(@NotNull Message msg) {

        boolean handled = false;
        // The type of msg.obj depends on the id: a string map for sign-in, sign-up and the team
        // pick, a GraphUser on Facebook success, and an Exception on Facebook failure.
        switch (msg.what) {
            case R.id.sign_in_message:
                // sign-in is started here but the message is reported as unhandled
                signInFaUser(null, (HashMap<String, String>) msg.obj);
                break;
            case R.id.sign_up_message:
                signUpFaUser((HashMap<String, String>) msg.obj);
                handled = true;
                break;
            case R.id.login_message_start_registration:
                startRegistration();
                handled = true;
                break;
            case R.id.login_message_goto_stickercreation:
                goToStickerCreation();
                handled = true;
                break;
            case R.id.login_message_fb_login_success:
                onLoggedInFacebook((GraphUser) msg.obj);
                handled = true;
                break;
            case R.id.login_user_first_time_after_country_selection:
                updateTeamSelectionAndGoToMainActivity((HashMap<String, String>) msg.obj);
                handled = true;
                break;
            case R.id.login_message_fb_login_failed:
                setInProgress(-1);
                // A failure whose message contains the cancel text is treated as the user backing
                // out: only the overlay is hidden and no error is shown.
                if(!((Exception)msg.obj).getLocalizedMessage().contains("User canceled log in.")){
                    displayErrorMessage(getString(R.string.usernotice_fb_login_failed));
                }
                handled = true;
                break;
            case R.id.login_message_fb_login_start:
                // The message's own callback runs once the overlay has faded in.
                setInProgress(R.string.user_notice_signing_in, msg.getCallback());
                handled = true;
                break;
        }

        return handled;
    }

    private void signUpFaUser(HashMap<String, String> args) {

        if (args != null) {

            setInProgress(R.string.user_notice_signing_in);

            GraphUser fbUser = getBoardingModel().getFacebookData();
            String email, password, firstName, lastName, dob, fbId, fbEmail, fbToken, mobile, gender;

            // With Facebook data in the model, the names come from the profile and the password
            // and email are empty. Date of birth, mobile and gender use the form value unless it
            // is the literal text "null", then fall back to the profile.
            if (fbUser != null) {
                firstName = fbUser.getFirstName();
                lastName = fbUser.getLastName();
                password = "";
                if(!args.get("DateOfBirth").equals("null")){
                    dob = args.get("DateOfBirth");
                } else if(fbUser.getBirthday() != null) {
                    dob = fbUser.getBirthday();
                } else {
                    dob = "";
                }
                email = "";
                // String.valueOf turns a missing email entry into the text "null".
                fbEmail = String.valueOf(fbUser.asMap().get("email"));
                fbId = fbUser.getId();
                // The token is empty when there is no active session or the session has no token.
                if(Session.getActiveSession() != null){
                    if(Session.getActiveSession().getAccessToken() != null){
                        fbToken = Session.getActiveSession().getAccessToken();
                    } else {
                        fbToken = "";
                    }
                } else {
                    fbToken = "";
                }

                if(!args.get("Mobile").equals("null")){
                    mobile = args.get("Mobile");
                } else if(fbUser.asMap().get("mobile") != null) {
                    mobile = String.valueOf(fbUser.asMap().get("mobile"));
                } else {
                    mobile = "";
                }
                if(!args.get("Gender").equals("null")){
                    gender = args.get("Gender");
                } else {
                    gender = String.valueOf(fbUser.asMap().get("gender"));
                }

            } else {

                // Without Facebook data, every field comes from the form map and the three
                // Facebook fields are sent empty.
                firstName = args.get("FirstName");
                lastName = args.get("LastName");
                password = args.get("Password");
                dob = args.get("DateOfBirth");
                fbEmail = "";
                fbId = "";
                fbToken = "";
                mobile = args.get("Mobile");
                email = args.get("Email");
                gender = args.get("Gender");

            }

            client.faUserSignup(firstName, lastName, password, dob, email, fbId, fbToken, mobile, fbEmail, gender, new WebServiceListener<User>() {
                @Override
                public void onCompleted(User result, boolean intermediate) {
                    setInProgress(-1);

                    getBoardingModel().setNewUser(userAlreadyRegistered(result));

                    // Status 0 means the account was created; any other status logs the client out
                    // and shows the server's message.
                    if (result.getStatusValue() == 0) {
                        newUserSignedUp(result);
                    } else {

                        client.logoutUser();
                        displayErrorMessage(result.getStatusMessage());
                    }
                }

                @Override
                public void onError(Exception error) {
                    Log.e("Football", "loginRegisterFBUser onError " + error.getLocalizedMessage());
                    setInProgress(-1);
                    displayErrorMessage(LoginActivityDagger.this.getResources().getString(R.string.usernotice_login_failed));
                }
            });
        }
    }

    private void signInFaUser(GraphUser fbUser, HashMap<String, String> args) {

        setInProgress(R.string.user_notice_signing_in);
        String email, fbId, password;

        email="";
        fbId ="";
        password ="";

        // Facebook data takes precedence: the profile email and id are sent with an empty
        // password. Otherwise the form's email and password are used, and with neither, all three
        // are sent empty.
        if (fbUser != null) {
            email = String.valueOf(fbUser.asMap().get("email"));
            fbId = fbUser.getId();
        } else if (args != null) {
            email = args.get("Email");
            password = args.get("Password");
        }

        client.faUserLogin(email, password, fbId, new WebServiceListener<User>() {
            @Override
            public void onCompleted(User result, boolean intermediate) {
                setInProgress(-1);

                    // Unlike sign-up, which needs status 0, sign-in accepts any status of 0 or
                    // above; for example, 2 signs in and -1 shows the error.
                    if (result.getStatusValue() > -1) {
                        onLoggedUser(result);
                    } else  {

                        client.logoutUser();
                        displayErrorMessage(result.getStatusMessage());
                    }
                }
            @Override
            public void onError(Exception error) {
                Log.e("Football", "loginRegisterFBUser onError " + error.getLocalizedMessage());
                setInProgress(-1);
                displayErrorMessage(LoginActivityDagger.this.getString(R.string.usernotice_login_failed));
            }
        });
    }

    private void displayErrorMessage(String errorMessage){
        if(Session.getActiveSession() != null) {
            // Every error display also closes the active Facebook session and clears its token, so
            // the next attempt starts without one.
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
        // The crouton is shown inside the croutonFrame view of this activity's layout.
        Crouton.makeText(this, errorMessage, Style.ALERT, R.id.croutonFrame).show();
    }

    private void uploadDefaultSticker(Bitmap sticker, int competitionId, int teamID){
        File stickerFile = new File(FileManager.getStickersDir(this),  DEFAULT_STICKER_NAME + ".jpg");
        try {
            // A failure here is only logged; the FileOutputStream below creates the file if it
            // does not exist.
            stickerFile.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "can't create sticker file");
            e.printStackTrace();
        }
        try {
            FileOutputStream out = new FileOutputStream(stickerFile);
            // Saved as JPEG at quality 70.
            sticker.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "error sticker file");
            e.printStackTrace();
        }
        // Uploaded with the team and competition ids; the listener ignores both outcomes.
        client.uploadSticker(stickerFile, teamID, competitionId, 0, "", new WebServiceListener<User>() {
            @Override
            public void onCompleted(User result, boolean intermediate) {
            }

            @Override
            public void onError(Exception error) {
            }
        });
    }

    private Bitmap createDefaultSticker(int teamID){

        // 0 means no shirt resource; errors from tshirtResourceId are swallowed, so an unknown
        // team gets the placeholder image in maskFlag.
        int selectedFlagResId = 0;
        try {
            selectedFlagResId = Team.tshirtResourceId(teamID);
        } catch (Exception e){

        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap sticker = BitmapFactory.decodeResource(getResources(),R.drawable.default_sticker_placeholder);
        Bitmap flagBitmap = maskFlag(selectedFlagResId, R.drawable.team_corner_mask);
        // decodeResource returns an immutable bitmap, so a mutable ARGB_8888 copy is made for the
        // canvas to draw on.
        Bitmap stickerBitmap = sticker.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(stickerBitmap);
        int leftMargin;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // The corner image sits flush with the top-right edge; for example, a 300 px wide sticker
        // and a 132 px corner give leftMargin 168.
        leftMargin = stickerBitmap.getWidth() - flagBitmap.getWidth();

        canvas.drawBitmap(flagBitmap, leftMargin , 0, paint);

        return stickerBitmap;
    }

    private Bitmap maskFlag(int flagImage, int maskImage) {

        Paint paint;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if(flagImage == 0){
            flagImage = R.drawable.placeholder;
        }

        Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), flagImage , opt);
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), maskImage, opt);

        // 44 dp converted to pixels, which is 132 px at density 3.0; both images are scaled to
        // this square.
        int cornerWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()));

        flagBitmap = Bitmap.createScaledBitmap(flagBitmap, cornerWidth, cornerWidth, true);
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, cornerWidth, cornerWidth, true);

        Canvas canvas = new Canvas();
        // ARGB_8888 keeps an alpha channel, so the area cut away by the mask can be transparent.
        Bitmap result = Bitmap.createBitmap(flagBitmap.getWidth(), flagBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(flagBitmap, 0, 0, paint);
        // DST_IN keeps the flag's pixels only where the mask is opaque and scales their alpha by
        // the mask's, which cuts the flag to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return result;
    }

    protected void onLoggedInFacebook(GraphUser user) {

        getBoardingModel().setFacebookData(user);

        if (user != null) {

            // The fragment on screen decides what happens: on the login form the profile is used
            // to sign in, on the sign-up form it fills the fields, and on any other fragment it is
            // only stored.
            LoginFragment fragment = (LoginFragment) fragmentsNavigationController.getVisibleFragment();

            if(fragment instanceof UserLoginFragment){

                signInFaUser(getBoardingModel().getFacebookData(), null);

            } else if(fragment instanceof NewUserSignupFragment) {

                ((NewUserSignupFragment) fragment).setEmail(String.valueOf(user.getProperty("email")));
                ((NewUserSignupFragment) fragment).setFirstName(user.getFirstName());
                ((NewUserSignupFragment) fragment).setLastName(user.getLastName());
                // The birthday is parsed as MM/dd/yyyy; a value that fails to parse leaves null,
                // and null is then set as the date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", getResources().getConfiguration().locale);
                String date = user.getBirthday();
                Date dateFromFB = null;

                if (date != null) {
                    try {
                        dateFromFB = dateFormat.parse(date.trim());
                    } catch (ParseException e) {
                        Log.e("Error", e.getLocalizedMessage());
                    }
                    ((NewUserSignupFragment) fragment).setDateOfBirth(dateFromFB);
                }

            }

            // Only a non-null profile hides the overlay here.
            setInProgress(-1);
        }

    }

    private void onLoggedUser(User user) {

        getBoardingModel().setFaUser(user);
        saveUserToKeyStore(user);
        if (user != null) {
            FlurryAgent.setUserId(String.valueOf(user.getUserId()));
        }

        // The user moves to the main screen only when the model records a login.
        if (getBoardingModel().hasLoggedIn()) {
            goToMainActivity();
        }
    }

    private void newUserSignedUp(User user) {

        getBoardingModel().setFaUser(user);
        saveUserToKeyStore(user);
        if (user != null) {
            FlurryAgent.setUserId(String.valueOf(user.getUserId()));
        }

        if (getBoardingModel().hasLoggedIn()) {
            // A club picked before registering becomes the new account's team, as the usual pick
            // after sign-up would; its sticker, if one was made, is uploaded too.
            StickerData kept = getBoardingModel().getStickerData();
            // A team id of 0 or less counts as no club picked, and the user goes to sticker
            // creation instead.
            if (kept != null && kept.getLocalTeamId() > 0) {
                // The upload is sent through the dispatcher chain to StickerUploadController,
                // which reports back through onStickerUploaded.
                if (kept.getStickerFilePath() != null) uploadSticker();
                HashMap<String, String> selectionData = new HashMap<String, String>();
                selectionData.put("TeamId", String.valueOf(kept.getLocalTeamId()));
                selectionData.put("CompetitionId", String.valueOf(kept.getCompetitionId()));
                selectionData.put("CountryCode", String.valueOf(user.getCountryCode()));
                updateTeamSelectionAndGoToMainActivity(selectionData);
            } else {
                goToStickerCreation();
            }
        }
    }

    protected void saveUserToKeyStore(@NotNull User user) {
        // Stores the user id, guid and language id in the private preferences file named by
        // R.string.fb_user_keys; commit writes synchronously.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.fb_user_keys), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(getString(R.string.user_id), user.getUserId());
        editor.putString(getString(R.string.user_guid), user.getUserGuid());
        editor.putString("langId", user.getLangId());
        editor.commit();
    }

    protected void goToStickerCreation() {
        Intent i = new Intent(this, CreateStickerActivityDagger.class);

        // Sticker data built from the signed-in user takes precedence over sticker data already in
        // the model.
        if (getBoardingModel().getFaUser() != null) {
            StickerData stickerData = StickerData.fromUser(getBoardingModel().getFaUser());
            i.putExtra(StickerData.INTENT_EXTRA_KEY, stickerData);

        } else if (getBoardingModel().getStickerData() != null) {
            i.putExtra(StickerData.INTENT_EXTRA_KEY, getBoardingModel().getStickerData());
        }

        i.putExtra(CreateStickerActivityDagger.INTENT_EXTRA_IS_NEW_USER, getBoardingModel().isNewUser());
        i.putExtra(CreateStickerActivityDagger.INTENT_EXTRA_FLAGS, CreateStickerActivityDagger.FLAG_SAVE_STATE_IN_RESULT);
        i.setAction(CreateStickerActivityDagger.ACTION_CREATE_OWN_STICKER_WORLD_CUP_2014);

        // From the sign-up form, the model is saved into nextExtras, this activity is named under
        // next, and the result returns as REQUEST_CODE_CREATE_STICKER_NEW_USER; otherwise the
        // plain sticker request code is used.
        if(fragmentsNavigationController.getVisibleFragment() != null && fragmentsNavigationController.getVisibleFragment().getClass().equals(NewUserSignupFragment.class)) {
            i.putExtra("next", LoginActivityDagger.class.getName());
            Bundle b = new Bundle();
            saveBoardingModel(b);
            i.putExtra("nextExtras", b);
            startActivityForResult(i, CreateStickerActivityDagger.REQUEST_CODE_CREATE_STICKER_NEW_USER);
        } else {
            startActivityForResult(i, CreateStickerActivityDagger.REQUEST_CODE_CREATE_STICKER);
        }
    }

    private void uploadSticker() {
        Message m = Message.obtain(null, R.id.sticker_message_upload_sticker);
        // obj carries the model's sticker data for the controller in the chain to upload.
        m.obj = this.getBoardingModel().getStickerData();
        this.chainDispatcher.dispatchMessage(m);
    }

    public boolean sentPasswordReminderSuccessfully(){
        return sentPasswordReminderSuccessfully;
    }

    public void setSentPasswordReminderSuccessfully(boolean sentPassword){
        this.sentPasswordReminderSuccessfully = sentPassword;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NotNull Intent data) {
        this.handlingActivityResultRequest = requestCode;
        // Fragment changes that happen while the result is handled are not animated; the flag is
        // cleared again at the end.
        fragmentsNavigationController.setDontAnimateNext(true);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CreateStickerActivityDagger.REQUEST_CODE_CREATE_STICKER) {

            if (resultCode == RESULT_OK) {
                data.setExtrasClassLoader(getClassLoader());
                final StickerData stickerData = data.getParcelableExtra(StickerData.INTENT_EXTRA_KEY);
                // RESULT_OK must come with sticker data; without it this throws.
                if (stickerData == null) {
                    throw new RuntimeException("Problem receiving sticker data from CreateStickerActivity resuldCode == OK but no sticker data");
                }
                // The remote sticker name is copied from the signed-in user when there is one.
                if (getBoardingModel().getFaUser() != null)
                    stickerData.setRemoteStickerName(getBoardingModel().getFaUser().getStickerName());
                getBoardingModel().setStickerData(stickerData);
                getBoardingModel().setHasSticker(true);
                // The full extras bundle is kept so saveBoardingModel can write it under the
                // creation-bundle key and handleInstanceState can read it back.
                getBoardingModel().setStickerCreationResult(data.getExtras()); // save the result
            }
        } else if (requestCode == UploadStickerActivity.REQUEST_CODE_UPLOAD_STICKER) {
            // Upload results are handed to the controller that started the upload.
            this.stickerUploadController.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == CreateStickerActivityDagger.REQUEST_CODE_CREATE_STICKER_NEW_USER){
            // Only this result code carries the team and league selection; any other result leaves
            // the user on this screen.
            if(resultCode == CreateStickerActivityDagger.GO_TO_USER_ACTIVITY_AFTER_LEAGUE_SELECTION){
                HashMap<String, String> selectionData = (HashMap<String, String>) data.getSerializableExtra("SELECT_TEAM_LEAGUE");
                updateTeamSelectionAndGoToMainActivity(selectionData);
            }
        }

        fragmentsNavigationController.setDontAnimateNext(false);
        this.handlingActivityResultRequest = -1;
    }

    @Override
    public void onBackPressed() {
        // Fragment-level back handlers run first; the activity's own back only runs when none of
        // them handles the press.
        if(!fragmentsNavigationController.onBackPressed()) {

            // When the activity opened onto a fragment from extras and no back stack remains,
            // leaving uses the slide-right pair.
            if (closeSliding && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * A status above -1 counts as registered; for example, 0 gives true and -1 gives false.
     */
    private static boolean userAlreadyRegistered(@NotNull User result) {
        return result.getStatusValue() > -1;
    }

    protected void loadStickerFile() {
        long t = System.currentTimeMillis();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The stored path is a file URI string, converted to a plain File path; RGB_565 uses 2
        // bytes per pixel instead of 4 and drops alpha.
        getBoardingModel().setSticker(BitmapFactory.decodeFile(new File(URI.create(getBoardingModel().getStickerData().getStickerFilePath())).getAbsolutePath(), options));
        Log.d("sticker", " load time = "  + (System.currentTimeMillis() -t));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

        // Only the Facebook login activity is handled this way: the spinner is hidden while
        // ActivityBackgroundSetter prepares the intent to look like this screen, then its earlier
        // visibility is restored.
        if(intent.getComponent() != null && intent.getComponent().getClassName().equals("com.facebook.LoginActivity")) {
            View loadingSpinner = findViewById(R.id.boardoing_login_progress_bar);
            int visibility = View.VISIBLE;
            if(loadingSpinner!= null) {
                visibility = loadingSpinner.getVisibility();
                loadingSpinner.setVisibility(View.GONE);
            }

            ActivityBackgroundSetter.makeNextActivityLookLike(intent, this);

            if(loadingSpinner!= null) {
                loadingSpinner.setVisibility(visibility);
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @NotNull
    public BoardingModel getBoardingModel() {
        return boardingModel;
    }

    public WebServiceClient getWebServiceClient() {
        return this.client;
    }

    public FragmentNavigationController getNavigationController() {
        return fragmentsNavigationController;
    }

    /**
     * Fragments listed in injects get the dispatcher, model and navigation controller from this
     * activity's fields; the module adds to the application module's graph.
     */
    @dagger.Module(
            addsTo = ApplicationModule.class,
            injects = {
                    UserLoginFragment.class,
                    NewUserSignupFragment.class,
                    LoginFragment.class,
                    ForgotPasswordFragment.class,
                    NavigationFragment.class,
                    WalkThroughFragment.class,
            }
    )
    class ActivityModule {

        @Provides
        @Nullable
        MessageDispatcher provideMessageDispatcher() {
            // Returns null once onDestroy has cleared the field.
            return chainDispatcher;
        }

        @Provides
        @NotNull
        BoardingModel provideBoardingModel() {
            return boardingModel;
        }

        @Provides
        FragmentNavigationController provideFragmentNavigationController() {
            return fragmentsNavigationController;
        }
    }

    @Override
    @NotNull
    protected Object getModule() {
        return new ActivityModule();
    }

    private class LoginFragmentsFactory implements ClassFactory<Fragment> {


        @Override
        public Fragment newInstance(@NotNull Class<Fragment> cls) {
            Fragment fragment = null;
            // LoginFragment and UserLoginFragment get the shared model set directly. Every other
            // class is built with its no-argument constructor, and a failure there becomes a
            // RuntimeException.
            if (cls.equals(LoginFragment.class)) {
                fragment = new LoginFragment();
                ((LoginFragment) fragment).setBoardingModel(boardingModel);
            } else if (cls.equals(UserLoginFragment.class)) {
                fragment = new UserLoginFragment();
                ((UserLoginFragment) fragment).setBoardingModel(boardingModel);
            } else {
                try {
                    fragment = cls.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            return fragment;
        }
    }

    /**
     * Adds two switches to the base controller: whether the next transition is animated and
     * whether it joins the back stack. It also keeps per-fragment-class back handlers that run
     * instead of popping.
     */
    private class LoginNavigatorController extends AbsFragmentNavigationController {

        /**
         * Created on the first addPreviousRunnable call; it holds one handler per fragment class,
         * and a later handler replaces an earlier one.
         */
        private HashMap<Class, Runnable> previousRunnables;
        private boolean dontAnimateNext = false;
        private boolean addToBackStack = true;

        public boolean isDontAnimateNext() {
            return dontAnimateNext;
        }

        public void setDontAnimateNext(boolean dontAnimateNext) {
            this.dontAnimateNext = dontAnimateNext;
        }

        public LoginNavigatorController(ClassFactory<Fragment> fragmentFactory, FragmentManager fragmentManager, int fragmentContainerId, List<Class<? extends Fragment>> fragments) {
            super(fragmentFactory, fragmentManager, fragmentContainerId, fragments);
        }

        public boolean isAddToBackStack() {
            return addToBackStack;
        }

        public void setAddToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
        }

        @Override
        protected void doNextTransition(Fragment current, @NotNull Fragment next) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The OPEN transition set here is replaced with NONE when animation is off.
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (dontAnimateNext) {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.replace(fragmentContainerId, next, getFragmentTag(next));
                if (addToBackStack)
                    fragmentTransaction.addToBackStack(getFragmentTag(next));
                fragmentTransaction.commit();

            } else {
                // The slide-left pair animates forward navigation, and the slide-right pair
                // animates popping back.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.replace(fragmentContainerId, next, getFragmentTag(next));
                if (addToBackStack)
                    fragmentTransaction.addToBackStack(getFragmentTag(next));
                fragmentTransaction.commit();
            }
        }

        /**
         * Builds the fragment through the factory and shows it without passing a current fragment.
         */
        public void next(@NotNull Class nextFragmentClass) {
            Fragment next = createFragment(nextFragmentClass);
            doNextTransition(null, next);
        }

        @Override
        public void previous(@NotNull Fragment currentFragment) {

            // Back from a fragment runs its registered handler if it has one; otherwise it pops
            // the back stack, and with an empty stack it hands back to the activity.
            if (!execPreviousRunnable(currentFragment.getClass())) {
                if(fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    LoginActivityDagger.this.onBackPressed();
                }
            }
        }

        @Nullable
        public Fragment getVisibleFragment() {
            // Takes the first visible fragment in the manager's order; returns null when the
            // manager has none or none is visible.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible()) return fragment;
                }
            }

            return null;
        }

        public void addPreviousRunnable(Class fragmentClass, Runnable previousRunnable) {
            // Created on first use, so execPreviousRunnable must handle a null map.
            if (previousRunnables == null) {
                previousRunnables = new HashMap<Class, Runnable>();
            }

            previousRunnables.put(fragmentClass, previousRunnable);
        }

        private boolean execPreviousRunnable(Class fragmentClass) {
            boolean executed = false;

            if (previousRunnables != null && fragmentClass != null) {
                Runnable runnable = previousRunnables.get(fragmentClass);
                if (runnable != null) {
                    runnable.run();
                    executed = true;
                }
            }

            return executed;
        }

        public boolean onBackPressed() {
            Fragment current = getVisibleFragment();
            // True only when a visible fragment has a handler, which has then already run.
            return (current != null && execPreviousRunnable(current.getClass()));
        }
    }

    private class RegisterPush extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String msg = "";
            try {
                // Created here from the application context if enablePush has not set it yet.
                if (googleCloudMessaging == null) {
                    googleCloudMessaging = GoogleCloudMessaging.getInstance(getApplicationContext());
                }
                // Blocks until registration finishes; an IOException skips storing, so the next
                // enablePush tries again.
                regid = googleCloudMessaging.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regid;

                // Persist the regID - no need to register again.
                storeRegistrationId(getApplicationContext(), regid);
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }
    }
}

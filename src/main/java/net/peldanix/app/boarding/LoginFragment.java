/*
 * Shows the boarding login screen and turns each user action into an Android Message sent through
 * the injected MessageDispatcher: sign in, sign up, Facebook login start, success and failure, and
 * going to sticker creation. The form getters and hasFilledTheForm return empty values and false
 * here, so sign-in and sign-up only send anything when a subclass overrides them. Facebook login
 * takes two steps: the click sends a message that carries CallFbClickRunnable, and when that runs
 * it clears any active session, registers this fragment as callback on the LoginButton and clicks
 * it. Results come back through call, onUserInfoFetched and onActivityResult. The flags
 * awaitingFBlogin, fbClickRequested and lastFacebookSessionState are shared by these paths and
 * survive recreation through the saved instance state.
 */
package net.peldanix.app.boarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.StickerData;
import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.NavigationFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LoginFragment extends NavigationFragment implements LoginButton.UserInfoChangedCallback, Session.StatusCallback, View.OnClickListener {
    @Inject BoardingModel boardingModel;
    @Inject MessageDispatcher messageDispatcher;

    private static final String BUNDLE_KEY_SHOWING_PROGRESS = "net.peldanix.boarding.login.progressShown";

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Set in onAttach; hideKeyboard casts it to LoginActivityDagger, so hosting this fragment in
     * any other activity type makes that cast throw ClassCastException.
     */
    private Context context;

    /**
     * True from the moment CallFbClickRunnable starts the login until success or failure is
     * dispatched, and cleared in onDestroyView; onViewStateRestored reads it to decide whether to
     * re-register the Facebook callbacks.
     */
    private boolean awaitingFBlogin = false;

    /**
     * Previous state seen by call, kept so that a failed login can be recognised as the transition
     * from OPENING to CLOSED_LOGIN_FAILED.
     */
    private SessionState lastFacebookSessionState;
    /**
     * Set on the first Facebook click and cleared when the runnable runs or the view is destroyed;
     * while it is set, further Facebook clicks are ignored and password validation is skipped.
     */
    private boolean fbClickRequested = false;


    @Nullable
    private LoginButton facebookLoginButton;
    private TextView loginButton;
    private Button signInButton;
    private Button signUpButton;

    /**
     * Whole input must be 6 to 20 characters with at least one digit anywhere, checked by the
     * lookahead: "abc123" matches, "abcdef" fails for lacking a digit and "ab1" is too short.
     */
    private static final String PASSWORD_PATTERN = "((?=.*\\d).{6,20})";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    public BoardingModel getBoardingModel() {
        return boardingModel;
    }

    /**
     * Each call adds a new observer, so two calls make onStickerCreated run twice per change; the
     * inject adapter assigns the field directly and does not add an observer.
     */
    public void setBoardingModel(@NotNull BoardingModel boardingModel) {
        this.boardingModel = boardingModel;
        if(this.boardingModel!=null) {
            boardingModel.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // Reacts only to the sticker-data-changed notification and only once the model
                    // actually holds sticker data.
                    if (BoardingModel.DATA_STICKER_DATA_CHANGED.equals(data) && getBoardingModel().getStickerData() != null) {
                        onStickerCreated(getBoardingModel().getStickerData());
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boarding_login, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        // Both buttons must exist in boarding_login, otherwise the calls below throw
        // NullPointerException; the visible loginButton receives the taps and the LoginButton is
        // clicked from code.
        facebookLoginButton = (LoginButton) view.findViewById(R.id.fb_login_button);
        loginButton = (TextView) view.findViewById(R.id.facebook_login_button);
        facebookLoginButton.setFragment(this);
        facebookLoginButton.setReadPermissions(getResources().getStringArray(R.array.fb_reader_permissions));

        view.findViewById(R.id.landing_page_back_button).setOnClickListener(this);
        loginButton.setOnClickListener(this);

        signInButton = (Button) view.findViewById(R.id.landing_sign_in_button);
        signUpButton = (Button) view.findViewById(R.id.landing_sign_up_button);

        // The sign-in and sign-up buttons are optional, so only layouts that contain them get
        // listeners.
        if (signInButton != null) {
            Crouton.cancelAllCroutons();
            signInButton.setOnClickListener(this);
        }

        if (signUpButton != null) {
            Crouton.cancelAllCroutons();
            signUpButton.setOnClickListener(this);
        }

        if (view.findViewById(R.id.login_btn_create_account) != null) {
            view.findViewById(R.id.login_btn_create_account).setOnClickListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.facebook_login_button:
                FlurryAgent.logEvent("Get In with FB Pressed");
                onFacebookLoginClick(view);
                break;
            case R.id.landing_page_back_button:
                previous(this);
                break;
            case R.id.login_btn_create_account:
                onCreateStickerClicked(view);
                break;
            case R.id.landing_sign_in_button:
                // With the base hasFilledTheForm returning false, nothing is sent until a subclass
                // validates its own form.
                if (hasFilledTheForm()) {
                    FlurryAgent.logEvent("Log In Pressed");
                    onSignInClicked(getEmail(), getPassword());
                }
                break;
            case R.id.landing_sign_up_button:
                // Any non-empty phone number gives compareTo a non-zero result and signs up at
                // once; an empty one falls through to the confirmation dialog.
                if (hasFilledTheForm() && getPhoneNumber().compareTo("") != 0) {
                    FlurryAgent.logEvent("Sign Up Pressed");
                    onSignUpClicked(getFirstName(),getLastName(),getEmail(),getDateOfBirth(),getPassword(),getGender(),getPhoneNumber());
                } else if(hasFilledTheForm() && getPhoneNumber().compareTo("") == 0){
                    // no mobile number given: ask the user to confirm before signing up
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.signup_mobile_are_you_sure))
                            .setMessage(getString(R.string.signup_mobile_missing_are_you_sure_body))
                            .setPositiveButton(getString(R.string.signup_mobile_are_you_sure_im_sure),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int which) {
                                            // Re-checks the form at confirmation time and then
                                            // signs up with the empty phone number.
                                            if (hasFilledTheForm()) {
                                                FlurryAgent.logEvent("Sign Up Pressed no mobile number");
                                                onSignUpClicked(getFirstName(), getLastName(), getEmail(), getDateOfBirth(),
                                                        getPassword(), getGender(), getPhoneNumber());
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.signup_mobile_are_you_sure_add), new DialogInterface.OnClickListener() {
                                // Only dismisses the dialog, leaving the user on the form to enter
                                // a number.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                }

                break;
        }
    }

    protected boolean hasFilledTheForm() {
        //overriden in children classes
        return false;
    }

    protected String getEmail(){
        //overriden in children
        return "";
    }

    protected String getPassword(){
        //overriden in children
        return "";
    }
    protected String getFirstName(){
        //overriden in children
        return "";
    }
    protected String getLastName(){
        //overriden in children
        return "";
    }

    protected String getDateOfBirth(){
        //overriden in children
        return "";
    }

    protected String getGender(){
        //overriden in children
        return "";
    }

    protected String getPhoneNumber(){
        //overriden in children
        return "";
    }

    /**
     * On an invalid address the error text is shown on the field itself and false is returned, so
     * callers can check several fields and show every error.
     */
    protected boolean checkEmailShowError(EditText mEtEmail){
        boolean isOk = true;
        if( !isEmailValid(mEtEmail.getText().toString()) ) {
            mEtEmail.setError(getString(R.string.invalid_email));
            isOk = false;

        }
        return isOk;
    }

    protected boolean checkPasswordShowError(EditText mEtPass){
        boolean isOk = true;
        // The password check is skipped while a Facebook login click is pending.
        if (!fbClickRequested && !isPasswordValid(mEtPass.getText().toString())) {

            mEtPass.setError(getString(R.string.signup_entervalidpassword));
            isOk = false;
        }
        return isOk;
    }

    /**
     * Only length is tested, so a field holding just spaces counts as filled.
     */
    protected boolean checkIfNotEmpty(EditText mEtName){
        boolean isOK = true;

        if( !(mEtName.getText().toString().length() > 0)) {
            mEtName.setError(getString(R.string.incorrect_entry));
            isOK = false;
        }
        return  isOK;
    }

    /**
     * Message.obtain with a Runnable makes the runnable the message's callback; fbClickRequested
     * stays true until it runs, so repeated taps before then send no second message.
     */
    protected void onFacebookLoginClick(View view) {
        if (!fbClickRequested) {
            fbClickRequested = true;
            Message msg = Message.obtain(null, new CallFbClickRunnable());
            msg.what = R.id.login_message_fb_login_start;
            messageDispatcher.dispatchMessage(msg);
        }
    }

    /**
     * Values travel as a map in msg.obj under fixed keys, and the handler of sign_up_message must
     * read these same keys.
     */
    private void onSignUpClicked(String firstName,String lastName,String email,String dateOfBirth,String password,String gender,String mobile) {
        HashMap<String,String> userData = new HashMap<>();
        userData.put("FirstName", firstName);
        userData.put("LastName", lastName);
        userData.put("Email", email);
        userData.put("DateOfBirth", dateOfBirth);
        userData.put("Password", password);
        userData.put("Gender", gender);
        userData.put("Mobile", mobile);

        Message msg = Message.obtain(null, R.id.sign_up_message);
        msg.obj=userData;
        messageDispatcher.dispatchMessage(msg);
    }

    private void onSignInClicked(String email, String password) {
        HashMap<String,String> userData = new HashMap<>();
        userData.put("Email", email);
        userData.put("Password", password);

        Message msg = Message.obtain(null, R.id.sign_in_message);
        msg.obj=userData;
        messageDispatcher.dispatchMessage(msg);
    }

    /**
     * A failure is reported only when CLOSED_LOGIN_FAILED directly follows OPENING; the state is
     * stored after the check so the next call compares against this one.
     */
    @Override
    public void call(Session facebookSession, SessionState sessionState, Exception error) {
        if(SessionState.OPENING.equals(lastFacebookSessionState) && SessionState.CLOSED_LOGIN_FAILED.equals(sessionState)){
            onFbLoginFailed(error);
        }
        lastFacebookSessionState = sessionState;
        Log.d("fb", "on session change");
    }

    @Override
    public void onUserInfoFetched(@Nullable GraphUser graphUser) {
        // Callbacks are removed before dispatching so that later user-info updates do not send a
        // second success message.
        if(graphUser!=null) {
            //remove callback
            facebookLoginButton.setUserInfoChangedCallback(null);
            facebookLoginButton.setSessionStatusCallback(null);
            onFacebookUserFetched(graphUser);
        }
        else if(Session.getActiveSession()!=null){

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passes the result of the Facebook login activity to the active session so it can finish
        // opening; without a session the result is only logged.
        if(Session.getActiveSession()!=null)
        {
            Session
                    .getActiveSession()
                    .onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        else{

            Log.d("Football", "Facebook Session.getActiveSession() == null");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The fetched user goes to the dispatcher as msg.obj.
     */
    private void onFacebookUserFetched(GraphUser user) {
        awaitingFBlogin = false;
        Message msg = Message.obtain(null, R.id.login_message_fb_login_success, user);
        messageDispatcher.dispatchMessage(msg);
    }

    protected void onCreateStickerClicked(View view){
        goToStickerCreation();
    }

    protected void goToStickerCreation() {
        messageDispatcher.dispatchShortMessage(R.id.login_message_goto_stickercreation);
    }

    /**
     * The session state is stored as its enum ordinal only while a login is pending;
     * onViewStateRestored turns it back into the constant.
     */
    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        outState.putBoolean("awaitingFblogin", awaitingFBlogin);
        if(awaitingFBlogin && lastFacebookSessionState != null){
            outState.putInt("lastFacebookSessionState", lastFacebookSessionState.ordinal());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null) {
            awaitingFBlogin = savedInstanceState.getBoolean("awaitingFblogin");
        }
        // Re-registers the callbacks so that a login still in progress after recreation reports to
        // this new fragment instance.
        if(awaitingFBlogin){
            facebookLoginButton.setUserInfoChangedCallback(this);
            facebookLoginButton.setSessionStatusCallback(this);
            if(savedInstanceState.containsKey("lastFacebookSessionState")){
                // Maps the saved ordinal back through SessionState.values(); for example OPENING
                // saved as its ordinal restores OPENING.
                lastFacebookSessionState = SessionState.values()[savedInstanceState.getInt("lastFacebookSessionState")];
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Views are looked up through the activity to detach this fragment as listener before its
        // view goes away.
        if (getActivity().findViewById(R.id.login_btn_create_account) != null) {
            getActivity().findViewById(R.id.login_btn_create_account).setOnClickListener(null);
        }
        if (getActivity().findViewById(R.id.landing_page_back_button) != null) {
            getActivity().findViewById(R.id.landing_page_back_button).setOnClickListener(null);
        }

        // Drops the LoginButton's references to this fragment and resets both login flags so a
        // newly created view starts with no pending login.
        facebookLoginButton.setUserInfoChangedCallback(null);
        facebookLoginButton.setFragment(null);
        facebookLoginButton.setSessionStatusCallback(null);
        facebookLoginButton = null;
        awaitingFBlogin = false;

        if (signInButton != null) {

            signInButton.setOnClickListener(null);
        }

        if (signUpButton != null) {
            signUpButton.setOnClickListener(null);
        }
        fbClickRequested = false;
        Crouton.cancelAllCroutons();
        hideKeyboard();
        super.onDestroyView();
    }

    /**
     * Uses the activity's focused view for the window token; with nothing focused there is no
     * keyboard to hide and nothing is done.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((LoginActivityDagger)context).getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(((LoginActivityDagger)context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The exception from the session callback becomes msg.obj of the failure message.
     */
    protected  void onFbLoginFailed(Exception error){
        awaitingFBlogin = false;
        Message msg = Message.obtain(null, R.id.login_message_fb_login_failed, error);
        messageDispatcher.dispatchMessage(msg);
    }

    /**
     * Empty hook called by the model observer; subclasses override it to react to new sticker
     * data.
     */
    protected void onStickerCreated(StickerData stickerData){

    }

    /**
     * Runs when the dispatcher processes the Facebook start message; it first closes and clears
     * any leftover session so the click opens a fresh login.
     */
    private class CallFbClickRunnable implements Runnable{
        @Override
        public void run() {
            fbClickRequested = false;

            Session facebookSession = Session.getActiveSession();
            if(facebookSession!=null){
                Log.e("login", "should not have active facebook session when on login screen");
                facebookSession.closeAndClearTokenInformation();
                Session.setActiveSession(null);
                // Detaches the closed session from the button as well, so the click below does not
                // reuse it.
                facebookLoginButton.setSession(null);
            }

            // Marks the login as pending and routes the button's session and user-info events to
            // this fragment before triggering its click.
            awaitingFBlogin = true;
            facebookLoginButton.setUserInfoChangedCallback(LoginFragment.this);
            facebookLoginButton.setSessionStatusCallback(LoginFragment.this);
            facebookLoginButton.callOnClick();
        }
    }

    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The length check repeats the pattern's minimum of 6, and the pattern is compiled on each
     * call; "pass1234" passes, "passwd" fails for lacking a digit.
     */
    private boolean isPasswordValid(CharSequence pass) {
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        return (pass.length()>5 && pattern.matcher(pass.toString()).matches());
    }


}

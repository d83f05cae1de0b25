package net.peldanix.app.boarding;

import static net.peldanix.app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.FacebookStandIn;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import net.peldanix.R;
import net.peldanix.app.LaunchActivity;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.app.StickerData;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.model.Team;
import net.peldanix.model.User;

/** The boarding screens (welcome, tour, log-in, sign-up, password reset, Facebook log-in, team and sticker pick), each from LaunchActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BoardingScreensTest {

	@Before
	public void setUp() {
		// Croutons queued by an earlier test could still be on screen, and crouton() would then
		// read their text along with this test's.
		Crouton.cancelAllCroutons();
		FacebookStandIn.reset();
	}

	/** The boarding screen's controller of the last launch. */
	static ActivityController<LoginActivityDagger> controller;

	/** Launches the app as the launcher does and follows LaunchActivity to the boarding screen. */
	static LoginActivityDagger launch() {
		// This is the intent a home-screen launcher sends, so the app starts as it would for a
		// user.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// LaunchActivity must have started the next screen before the intent is read. If nothing
		// has started yet, getNextStartedActivity gives null and the next line throws.
		idle(1000);
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(LoginActivityDagger.class.getName(), next.getComponent().getClassName());
		// The controller is kept in the static field so a test can recreate the boarding screen
		// later. It is built from the intent LaunchActivity started, so that intent's extras reach
		// the screen.
		controller = Robolectric.buildActivity(LoginActivityDagger.class, next).setup();
		idle(0);
		return controller.get();
	}

	/**
	 * Pending work runs first so a just-committed fragment transaction is visible. The result is
	 * null if activity_container holds no fragment.
	 */
	static Fragment shown(LoginActivityDagger a) {
		idle(0);
		return a.getSupportFragmentManager().findFragmentById(R.id.activity_container);
	}

	static void click(LoginActivityDagger a, int id) {
		a.findViewById(id).performClick();
		// Lets the fragment change and any work the click posted finish before the next assertion.
		idle(500);
	}

	static void type(LoginActivityDagger a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Text of the croutons on show. */
	static String crouton(LoginActivityDagger a) {
		StringBuilder text = new StringBuilder();
		// All TextViews under croutonFrame are read depth-first, and several croutons run together
		// with no separator. That is why callers test with contains.
		collect(a.findViewById(R.id.croutonFrame), text);
		return text.toString();
	}

	private static void collect(View v, StringBuilder text) {
		if (v instanceof TextView) text.append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text);
	}

	@Test
	public void welcomeScreenLeadsToSignInOrSignUp() {
		LoginActivityDagger a = launch();
		assertTrue(shown(a) instanceof WelcomeLandingFragment);
		click(a, R.id.sign_in_button);
		assertTrue(shown(a) instanceof UserLoginFragment);
		a.onBackPressed();
		idle(500);
		assertTrue(shown(a) instanceof WelcomeLandingFragment);
		click(a, R.id.sign_up_button);
		assertTrue(shown(a) instanceof NewUserSignupFragment);
	}

	@Test
	public void logInWithEmailAndPassword() {
		LoginActivityDagger a = launch();
		click(a, R.id.sign_in_button);
		type(a, R.id.sign_in_email_address_field, TestSupport.SAMPLE_EMAIL);
		type(a, R.id.sign_in_password_field, TestSupport.SAMPLE_PASSWORD);
		click(a, R.id.landing_sign_in_button);
		// Log-in waits on the backend. peek waits without taking the intent, and the next line
		// takes it.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivityDagger.class.getName(), main.getComponent().getClassName());
		// Boarding finishes itself, so Back from the main screen does not return to it.
		assertTrue(a.isFinishing());
		assertTrue(TestSupport.client().isLoggedIn());
	}

	/** Fills in and sends the sign-up form (DOB through the picker); returns the intent started next. */
	static Intent signUp(LoginActivityDagger a, String email) {
		click(a, R.id.sign_up_button);
		type(a, R.id.sign_up_first_name_field, "Robin");
		type(a, R.id.sign_up_last_name_field, "Tester");
		type(a, R.id.sign_up_email_field, email);
		type(a, R.id.sign_up_password_field, "secret1");
		type(a, R.id.sign_up_phone_number_field, "07700900123");
		// The month is zero-based as in DatePickerDialog, so 3 here is April.
		pickDateOfBirth(a, 1990, 3, 21);
		click(a, R.id.landing_sign_up_button);
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void pickDateOfBirth(LoginActivityDagger a, int year, int month, int day) {
		// The field is opened by a touch, so a bare ACTION_UP at (0,0) is dispatched rather than
		// performClick.
		a.findViewById(R.id.sign_up_date_of_birth_field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** Runs the sticker wizard started by boarding: taps the first league, then its first club; returns the club. */
	static Team pickLeagueAndClub(Intent wizard, CreateStickerActivityDagger[] out) {
		// out[0] hands the wizard back so callers can read its result code and result intent.
		CreateStickerActivityDagger s = Robolectric.buildActivity(CreateStickerActivityDagger.class, wizard).setup().get();
		out[0] = s;
		ListView leagues = s.findViewById(R.id.teams_list);
		// At least two rows must be in the list before one is picked. The loop below skips
		// disabled rows, so the first enabled row counts as the first league.
		TestSupport.waitFor(() -> leagues.getAdapter() != null && leagues.getAdapter().getCount() > 1);
		int row = 0;
		while (!leagues.getAdapter().isEnabled(row)) row++;
		leagues.performItemClick(null, row, 0);
		idle(1000);
		// After the league tap, the clubs list sits in the same container under the same
		// teams_list id.
		Fragment teams = s.getSupportFragmentManager().findFragmentById(R.id.activity_container);
		ListView clubs = teams.getView().findViewById(R.id.teams_list);
		// The club is read before the tap so it can be compared with the team the account ends up
		// with.
		Team club = (Team) clubs.getAdapter().getItem(0);
		clubs.performItemClick(null, 0, 0);
		idle(500);
		return club;
	}

	static GraphUser facebookUser(String id) throws Exception {
		return new GraphUser(new JSONObject().put("id", id).put("first_name", "Fay").put("last_name", "Book")
				.put("email", "fay" + id + "@example.com").put("birthday", "04/21/1990").put("gender", "female"));
	}

	@Test
	public void logInWithFacebook() throws Exception {
		// A new Facebook id each run, so no account from an earlier run matches it.
		FacebookStandIn.user = facebookUser(String.valueOf(System.nanoTime()));
		// The account is created on the backend first, so the app's Facebook log-in finds an
		// existing user. Logging out afterwards makes launch() reach the boarding screen.
		User known = TestSupport.<User>await(l -> TestSupport.client().faUserSignup("Fay", "Book", "", "1990-04-21", "",
				FacebookStandIn.user.getId(), "t", "", "fay@example.com", "f", l));
		TestSupport.client().logoutUser();
		LoginActivityDagger a = launch();
		click(a, R.id.sign_in_button);
		click(a, R.id.facebook_login_button);
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivityDagger.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The session must be the account made above, not a new sign-up.
		assertEquals(Long.valueOf(known.getUserId()), TestSupport.client().getUserId());
	}

	@Test
	public void signUpWithEmailCreatesTheAccount() {
		LoginActivityDagger a = launch();
		// A unique address each run, so sign-up never meets an address that is already registered.
		String email = "new" + System.nanoTime() + "@example.com";
		Intent next = signUp(a, email);
		assertEquals(CreateStickerActivityDagger.class.getName(), next.getComponent().getClassName());
		// Logging out and back in proves the account and its entered data are on the backend, not
		// only in the local session.
		TestSupport.client().logoutUser();
		User user = TestSupport.<User>await(l -> TestSupport.client().faUserLogin(email, "secret1", "", l));
		assertEquals(0, user.getStatusValue());
		assertEquals("Robin", user.getFirstName());
	}

	@Test
	public void signUpWithFacebookPrefillsTheForm() throws Exception {
		FacebookStandIn.user = facebookUser(String.valueOf(System.nanoTime()));
		LoginActivityDagger a = launch();
		click(a, R.id.sign_up_button);
		click(a, R.id.facebook_login_button);
		// Prefilled from the GraphUser. The birthday "04/21/1990" shows as "1990-04-21".
		assertEquals("Fay", ((EditText) a.findViewById(R.id.sign_up_first_name_field)).getText().toString());
		assertEquals("1990-04-21", ((EditText) a.findViewById(R.id.sign_up_date_of_birth_field)).getText().toString());
		click(a, R.id.landing_sign_up_button);
		// no mobile given: confirm the question
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		TestSupport.client().logoutUser();
		// Empty email and password with the Facebook id logs in by that id.
		User user = TestSupport.<User>await(l -> TestSupport.client().faUserLogin("", "", FacebookStandIn.user.getId(), l));
		assertEquals(0, user.getStatusValue());
		assertEquals("Book", user.getLastName());
	}

	@Test
	public void newUserPicksLeagueAndClubThenMainScreen() {
		LoginActivityDagger a = launch();
		Intent wizard = signUp(a, "club" + System.nanoTime() + "@example.com");
		CreateStickerActivityDagger[] s = new CreateStickerActivityDagger[1];
		Team club = pickLeagueAndClub(wizard, s);
		// After sign-up the wizard returns this code rather than RESULT_OK, which is the code used
		// when picking before registering.
		assertEquals(CreateStickerActivityDagger.GO_TO_USER_ACTIVITY_AFTER_LEAGUE_SELECTION, shadowOf(s[0]).getResultCode());
		// The result is handed over by hand, since activities built apart are not linked by
		// Robolectric.
		shadowOf(a).receiveResult(wizard, shadowOf(s[0]).getResultCode(), shadowOf(s[0]).getResultIntent());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivityDagger.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra(a.getString(R.string.landing_page), false));
		// The team is saved on the backend after the fact, so getUser is polled until it holds the
		// chosen club.
		TestSupport.waitFor(() -> TestSupport.<User>await(l -> TestSupport.client().getUser(l)).getTeamId() == club.getTeamID());
	}

	@Test
	public void termsOfUseDialog() {
		LoginActivityDagger a = launch();
		click(a, R.id.sign_up_button);
		click(a, R.id.sign_up_terms_condition);
		TermsConditionsDialogFragment terms = TestSupport.fragment(a, TermsConditionsDialogFragment.class);
		assertTrue(terms.getDialog().isShowing());
		assertEquals(a.getString(R.string.terms_of_service_link), ((TextView) terms.getView().findViewById(R.id.terms_heading)).getText().toString());
		assertEquals("http://portal.example/site/termsofuse.aspx",
				shadowOf((WebView) terms.getView().findViewById(R.id.terms_web_view)).getLastLoadedUrl());
	}

	@Test
	public void forgotPasswordSendsReminder() {
		LoginActivityDagger a = launch();
		click(a, R.id.sign_in_button);
		click(a, R.id.sign_in_forgot_password);
		assertTrue(shown(a) instanceof ForgotPasswordFragment);
		type(a, R.id.forgot_password_email_address_field, TestSupport.SAMPLE_EMAIL);
		click(a, R.id.forgot_password_button);
		TestSupport.waitFor(() -> shown(a) instanceof UserLoginFragment);
		idle(500);
		// The crouton text is the failure message, so a failure shows what was on screen.
		assertTrue(crouton(a), crouton(a).contains(a.getString(R.string.forgotpass_emailsent)));

		// Turned while the reply is on its way: the reply reaches the screen the turn detached, and is dropped.
		click(a, R.id.sign_in_forgot_password);
		type(a, R.id.forgot_password_email_address_field, TestSupport.SAMPLE_EMAIL);
		// No idle after the click, so the recreate happens while the reply is still outstanding.
		a.findViewById(R.id.forgot_password_button).performClick();
		// recreate destroys and rebuilds the activity as a rotation does. The new instance is the
		// one checked below.
		LoginActivityDagger turned = controller.recreate().get();
		// Waits 1.5 s of real time so the reply has come back before the check.
		long settled = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		// Still the reset form: the dropped reply did not move the new screen to log-in.
		assertTrue(shown(turned) instanceof ForgotPasswordFragment);
	}

	@Test
	public void walkthroughTourEndsInStickerCreation() {
		LoginActivityDagger a = launch();
		click(a, R.id.landing_walkthrough_button);
		assertTrue(shown(a) instanceof WalkThroughFragment);
		TextView title = a.findViewById(R.id.walkthrough_title_text);
		assertEquals(a.getString(R.string.walkthrough_title_1), title.getText().toString());
		// Three taps go from page 1 to page 4. Only a fourth tap leaves the tour.
		for (int i = 0; i < 3; i++) click(a, R.id.btn_next);
		assertEquals(a.getString(R.string.walkthrough_title_4), title.getText().toString());
		assertTrue(shadowOf(a).peekNextStartedActivity() == null);
		click(a, R.id.btn_next);
		Intent wizard = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateStickerActivityDagger.class.getName(), wizard.getComponent().getClassName());
	}

	@Test
	public void clubPickedBeforeRegisteringBecomesTheNewAccountsTeam() {
		LoginActivityDagger a = launch();
		click(a, R.id.sign_in_button);
		click(a, R.id.login_btn_create_account);
		Intent wizard = shadowOf(a).getNextStartedActivity();
		CreateStickerActivityDagger[] s = new CreateStickerActivityDagger[1];
		Team club = pickLeagueAndClub(wizard, s);
		// With no account, the wizard returns RESULT_OK with the pick, not the code used after
		// sign-up.
		assertEquals(Activity.RESULT_OK, shadowOf(s[0]).getResultCode());
		shadowOf(a).receiveResult(wizard, Activity.RESULT_OK, shadowOf(s[0]).getResultIntent());
		assertTrue(a.getBoardingModel().hasSticker());
		StickerData kept = a.getBoardingModel().getStickerData();
		assertEquals(club.getTeamID(), kept.getLocalTeamId());

		// Back to the welcome screen, where signUp taps sign_up_button.
		a.onBackPressed();
		Intent main = signUp(a, "kept" + System.nanoTime() + "@example.com");
		// With a sticker already kept, sign-up goes straight to the main screen and skips the
		// wizard.
		assertEquals(MainActivityDagger.class.getName(), main.getComponent().getClassName());
		TestSupport.waitFor(() -> TestSupport.<User>await(l -> TestSupport.client().getUser(l)).getTeamId() == club.getTeamID());
	}
}

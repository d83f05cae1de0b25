package net.peldanix.app.boarding;

import static net.peldanix.app.TestSupport.idle;
import static net.peldanix.app.boarding.BoardingScreensTest.click;
import static net.peldanix.app.boarding.BoardingScreensTest.crouton;
import static net.peldanix.app.boarding.BoardingScreensTest.launch;
import static net.peldanix.app.boarding.BoardingScreensTest.pickDateOfBirth;
import static net.peldanix.app.boarding.BoardingScreensTest.shown;
import static net.peldanix.app.boarding.BoardingScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import net.peldanix.R;
import net.peldanix.app.TestSupport;

/** The checks the boarding screens rest on: log-in, sign-up and forgot-password validation. */
@RunWith(RobolectricTestRunner.class)
public class BoardingRulesTest {

	@Before
	public void setUp() {
		// Croutons queue up across tests, so one test's message could otherwise show in the next.
		Crouton.cancelAllCroutons();
	}

	/** Clicks and returns the text of the crouton it brings up. */
	private static String alertOn(LoginActivityDagger a, int id) {
		// Clearing first makes crouton(a) read this click's message, not an earlier queued one.
		Crouton.cancelAllCroutons();
		click(a, id);
		return crouton(a);
	}

	/** Sets the field, moves the focus away from it and returns the error it is left with. */
	private static CharSequence errorAfterLeaving(LoginActivityDagger a, int id, String text, int next) {
		EditText field = a.findViewById(id);
		// The old error is cleared, so null means the new text passed.
		field.setError(null);
		// Focus goes in and then away, because the check runs when the field loses focus.
		field.requestFocus();
		field.setText(text);
		a.findViewById(next).requestFocus();
		return field.getError();
	}

	@Test
	public void logInChecksEmailPatternAndPasswordRuleAndTheFilledForm() {
		LoginActivityDagger a = launch();
		click(a, R.id.sign_in_button);
		int email = R.id.sign_in_email_address_field, password = R.id.sign_in_password_field;
		assertEquals(a.getString(R.string.invalid_email), errorAfterLeaving(a, email, "sam@", password).toString());
		assertNull(errorAfterLeaving(a, email, TestSupport.SAMPLE_EMAIL, password));
		String weak = a.getString(R.string.signup_entervalidpassword);
		// Cases of the rule: no digit fails, 5 or 21 characters fail, and 6 with letters and
		// digits passes.
		assertEquals(weak, errorAfterLeaving(a, password, "abcdef", email).toString());
		assertEquals(weak, errorAfterLeaving(a, password, "abc12", email).toString());
		assertEquals(weak, errorAfterLeaving(a, password, "abcdefghij1234567890x", email).toString());
		assertNull(errorAfterLeaving(a, password, "abc123", email));

		String incorrect = a.getString(R.string.email_password_incorrect);
		// An empty e-mail, a bad e-mail and an empty password all get the same message, and log-in
		// stays shown.
		type(a, email, "");
		assertEquals(incorrect, alertOn(a, R.id.landing_sign_in_button));
		type(a, email, "sam@");
		assertEquals(incorrect, alertOn(a, R.id.landing_sign_in_button));
		type(a, email, TestSupport.SAMPLE_EMAIL);
		type(a, password, "");
		assertEquals(incorrect, alertOn(a, R.id.landing_sign_in_button));
		assertTrue(shown(a) instanceof UserLoginFragment);
	}

	@Test
	public void signUpNeedsEveryFieldAValidEmailAStrongPasswordAndAge13() {
		LoginActivityDagger a = launch();
		click(a, R.id.sign_up_button);
		Calendar thirteen = Calendar.getInstance();
		thirteen.add(Calendar.YEAR, -13);
		// Thirteen years less one day is a day short, so it is refused and the field cleared. The
		// day before passes.
		thirteen.add(Calendar.DAY_OF_MONTH, 1);
		pickDateOfBirth(a, thirteen.get(Calendar.YEAR), thirteen.get(Calendar.MONTH), thirteen.get(Calendar.DAY_OF_MONTH));
		assertEquals(a.getString(R.string.signup_dobverification), crouton(a));
		EditText dob = a.findViewById(R.id.sign_up_date_of_birth_field);
		assertEquals("", dob.getText().toString());
		thirteen.add(Calendar.DAY_OF_MONTH, -1);
		pickDateOfBirth(a, thirteen.get(Calendar.YEAR), thirteen.get(Calendar.MONTH), thirteen.get(Calendar.DAY_OF_MONTH));
		// A picked date fills the field with 10 characters.
		assertEquals(10, dob.getText().length());

		// The phone is typed first, so the first missing field reported is the first name.
		type(a, R.id.sign_up_phone_number_field, "07700900123");
		// Missing fields are reported one at a time, in this order: first name, e-mail, last name,
		// password, date of birth.
		assertEquals(a.getString(R.string.signup_firstname), alertOn(a, R.id.landing_sign_up_button));
		type(a, R.id.sign_up_first_name_field, "Robin");
		assertEquals(a.getString(R.string.signup_entervalidemail), alertOn(a, R.id.landing_sign_up_button));
		type(a, R.id.sign_up_email_field, "robin@");
		assertEquals(a.getString(R.string.signup_entervalidemail), alertOn(a, R.id.landing_sign_up_button));
		type(a, R.id.sign_up_email_field, "robin" + System.nanoTime() + "@example.com");
		assertEquals(a.getString(R.string.signup_lastname), alertOn(a, R.id.landing_sign_up_button));
		type(a, R.id.sign_up_last_name_field, "Tester");
		type(a, R.id.sign_up_password_field, "abcdef");
		assertEquals(a.getString(R.string.signup_entervalidpassword), alertOn(a, R.id.landing_sign_up_button));
		// The date is cleared so that the date check is the one left to fail.
		dob.setText("");
		type(a, R.id.sign_up_password_field, "abc123");
		assertEquals(a.getString(R.string.signup_dobverification), alertOn(a, R.id.landing_sign_up_button));
		assertTrue(shown(a) instanceof NewUserSignupFragment);
	}

	@Test
	public void forgotPasswordNeedsAValidKnownEmail() {
		LoginActivityDagger a = launch();
		click(a, R.id.sign_in_button);
		click(a, R.id.sign_in_forgot_password);
		// This is a literal, not a resource string, so it must match the app's text exactly.
		assertEquals("Please enter valid email", alertOn(a, R.id.forgot_password_button));
		type(a, R.id.forgot_password_email_address_field, "sam.taylor@");
		assertEquals("Please enter valid email", alertOn(a, R.id.forgot_password_button));
		// The address is valid but unknown, so the failure comes back from the server.
		type(a, R.id.forgot_password_email_address_field, "nobody" + System.nanoTime() + "@example.com");
		Crouton.cancelAllCroutons();
		click(a, R.id.forgot_password_button);
		// The wait goes through waitFor because the reply arrives on the main looper.
		TestSupport.waitFor(() -> crouton(a).startsWith("Failed to send email"));
		// Idling lets any screen change that follows the failure happen before the check.
		idle(500);
		assertTrue(shown(a) instanceof ForgotPasswordFragment);
	}
}

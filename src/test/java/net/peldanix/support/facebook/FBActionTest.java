package net.peldanix.support.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.peldanix.R;

/** An action waiting on the Facebook session: it runs once logged in with its permissions, or fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FBActionTest {

	private final List<String> outcomes = new ArrayList<>();
	private Activity activity;

	private FBAction action() {
		// Each test starts from a reset Facebook state, since the active session is static.
		FacebookStandIn.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		return new FBAction(activity, activity.getResources().getStringArray(R.array.fb_publish_permissions)) {
			@Override
			protected void executeAction() {
				outcomes.add("run");
			}

			@Override
			protected void onActionFailure() {
				outcomes.add("failed");
			}
		};
	}

	@Test
	public void userNeverLoggedInLogsInAndTheActionRuns() {
		action().handleSessionAndRunAction();
		// Running every queued main-looper task lets the log-in and then the action finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("run"), outcomes);
	}

	@Test
	public void cancelledLogInFailsTheAction() {
		action().handleSessionAndRunAction();
		// Only the first queued task runs, so the session is closed before the remaining log-in
		// steps see it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Session.getActiveSession().closeAndClearTokenInformation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("failed"), outcomes);
	}

	@Test
	public void logOutWhileAskingForPermissionLogsInAgainAndTheActionRuns() {
		FBAction action = action();
		// An open session with no permissions, so the action has to ask for the publish
		// permissions.
		Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("t", null, null, null, Collections.<String>emptyList()), null);
		action.handleSessionAndRunAction();
		// The session closes while the permission request is still pending.
		Session.getActiveSession().closeAndClearTokenInformation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("run"), outcomes);
	}
}

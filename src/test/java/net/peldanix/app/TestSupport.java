package net.peldanix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import net.peldanix.R;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

/** Shared test steps: the app's own client, waiting for the stand-in backend, logging in. */
public final class TestSupport {
	/** A sample user of the stand-in backend's seed data. */
	public static final String SAMPLE_EMAIL = "sam.taylor@example.com";
	public static final String SAMPLE_PASSWORD = "password1";

	private TestSupport() {
	}

	/** The app's singleton WebServiceClient, from its own Dagger graph. */
	public static WebServiceClient client() {
		// This activity is never started. It only serves as an injection target whose client field
		// is read.
		LaunchActivity injected = new LaunchActivity();
		((PeldaNixApplication) RuntimeEnvironment.getApplication()).getObjectGraph(null).inject(injected);
		return injected.client;
	}

	/** Runs the main looper (where Volley delivers) until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The 20 s limit is wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// This is checked only while the condition is false, so a condition that already holds
			// returns at once.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep lets background threads, such as network replies, make progress
				// between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last run delivers whatever was posted as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, moving the clock on by ms (animations, delayed posts). */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for a final (not intermediate) answer of a call; rethrows its error. */
	public static <T> T await(java.util.function.Consumer<WebServiceListener<T>> call) {
		AtomicReference<Object> result = new AtomicReference<>();
		call.accept(new WebServiceListener<T>() {
			@Override
			public void onCompleted(T data, boolean intermediate) {
				// The data is wrapped in an array, so a null result isn't mistaken for no answer
				// yet.
				if (!intermediate) result.set(new Object[]{data});
			}

			@Override
			public void onError(Exception e) {
				// An error stores the exception itself, which the instanceof check below tells
				// apart.
				result.set(e);
			}
		});
		waitFor(() -> result.get() != null);
		if (result.get() instanceof Exception) throw new AssertionError((Exception) result.get());
		@SuppressWarnings("unchecked") T data = (T) ((Object[]) result.get())[0];
		return data;
	}

	/** Logs the sample user in through the app's client, as the log-in screen does. */
	public static User logIn() {
		return logIn(SAMPLE_EMAIL);
	}

	/** Logs in the user of the given e-mail address, whose password is SAMPLE_PASSWORD. */
	public static User logIn(String email) {
		return TestSupport.<User>await(l -> client().faUserLogin(email, SAMPLE_PASSWORD, "", l));
	}

	/** Signs a new user up (password SAMPLE_PASSWORD, e-mail from the name) and leaves them logged in. */
	public static User signUp(String firstName) {
		// nanoTime makes each address new, so sign-up never meets an existing account.
		String email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
		// The date of birth gives an age well above 13.
		return TestSupport.<User>await(l -> client().faUserSignup(firstName, "Tester", SAMPLE_PASSWORD, "1990-01-01", email, "", "", "", "", "m", l));
	}

	/** Opens the main screen and the tab of the given button once the user is loaded. */
	public static MainActivityDagger openMain(int tabButtonId) {
		// In touch mode as on a phone; out of it, a ListView re-anchors each layout on its selection and
		// undoes smooth scrolls, so a scroll to the top after a post never ends.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivityDagger main = org.robolectric.Robolectric.buildActivity(MainActivityDagger.class).setup().get();
		// The tab buttons are clicked only after the tab group is shown.
		waitFor(() -> main.getCurrentUser() != null && main.findViewById(R.id.main_tab_group).getVisibility() == android.view.View.VISIBLE);
		main.findViewById(tabButtonId).performClick();
		// idle(0) runs the tab's fragment transaction without moving the clock.
		idle(0);
		return main;
	}

	/** The list of the main screen's tab of the given fragment class. */
	public static ListView tabList(MainActivityDagger main, Class<? extends Fragment> tab) {
		// This throws if the tab's fragment or its list isn't there yet.
		return (ListView) main.getSupportFragmentManager().findFragmentByTag(tab.getName()).getView().findViewById(R.id.pull_to_refresh_listview);
	}

	/** The activity's first fragment of the given class, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// A null fragment list is treated as empty.
		for (int i = 0; fragments != null && i < fragments.size(); i++) {
			if (type.isInstance(fragments.get(i))) return (T) fragments.get(i);
		}
		return null;
	}

	/** The text of the TextView of the given id under root. */
	public static String text(View root, int id) {
		// This throws if id isn't found under root or isn't a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shown text of a view and its children, each piece followed by "|". */
	public static String texts(android.view.View v) {
		// Only the view's own visibility counts here, unlike isShown in Start.
		if (v.getVisibility() != android.view.View.VISIBLE) return "";
		// TextView subclasses such as buttons and edit fields count, and their children aren't
		// visited.
		if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}
}

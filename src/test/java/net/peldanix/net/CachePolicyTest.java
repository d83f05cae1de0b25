package net.peldanix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NoCacheError;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.peldanix.R;
import net.peldanix.app.TestSupport;
import net.peldanix.model.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache policy bits as WebServiceClient uses them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CachePolicyTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Every answer of one call, in order: true for an intermediate one, false for the final one, or the error. */
	private static List<Object> answers(Consumer<WebServiceListener<List<Fixture>>> call) {
		List<Object> answers = new ArrayList<>();
		call.accept(new WebServiceListener<List<Fixture>>() {
			@Override
			public void onCompleted(List<Fixture> data, boolean intermediate) {
				// Every answer, whether cached or from the network, must be a full page of three
				// fixtures.
				assertEquals(3, data.size());
				answers.add(intermediate);
			}

			@Override
			public void onError(Exception e) {
				answers.add(e);
			}
		});
		// Waits until the last answer is not an intermediate one, so a final answer or an error
		// ends the wait. A run of intermediate answers alone keeps waiting.
		TestSupport.waitFor(() -> !answers.isEmpty() && !Boolean.TRUE.equals(answers.get(answers.size() - 1)));
		return answers;
	}

	@Test
	public void firstPageAnswersFromCacheThenNetworkLaterPagesFromCacheAlone() {
		WebServiceClient client = TestSupport.client();
		// Nothing is cached yet, so the only answer is the network's final one.
		assertEquals(List.of(false), answers(l -> client.getFixtures("8", 3, null, this, l)));
		// The first page (CACHE_THEN_NETWORK | CACHE_PERSIST) a second time: the cached page first, then the network's.
		assertEquals(List.of(true, false), answers(l -> client.getFixtures("8", 3, null, this, l)));

		// A later page (CACHE_FIRST): once cached, the cached page is the one final answer.
		List<Fixture> first = TestSupport.<List<Fixture>>await(l -> client.getFixtures("8", 3, null, this, l));
		// The third and last item of the page selects the next page.
		Fixture last = first.get(2);
		assertEquals(List.of(false), answers(l -> client.getFixtures("8", 3, last, this, l)));
		// Asking again must still give a single final answer, with no intermediate one before it.
		assertEquals(List.of(false), answers(l -> client.getFixtures("8", 3, last, this, l)));

		// The first page is kept on disk (CACHE_PERSIST): a new client, as after a restart, shows it at once.
		WebServiceClient restarted = new WebServiceClient(Uri.parse(context.getString(R.string.base_url_https)), context);
		assertEquals(List.of(true, false), answers(l -> restarted.getFixtures("8", 3, null, this, l)));
	}

	@Test
	public void networkFailureWithNothingCachedIsNoCacheError() {
		// The backend's host, on a port nothing listens on.
		WebServiceClient client = new WebServiceClient(Uri.parse("https://ws.app-backend.example:1/wservices28"), context);
		List<Object> answers = answers(l -> client.getFixtures("8", 3, null, this, l));
		assertEquals(1, answers.size());
		// The answer itself is the failure message, so a wrong answer shows what came back.
		assertTrue(String.valueOf(answers.get(0)), answers.get(0) instanceof NoCacheError);
	}
}

package net.peldanix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.peldanix.app.TestSupport;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client's paging filters ("after the last item I hold"), page by page against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

	/** All items, page by page, each page asked after the last item held, until an empty page. */
	private static <T> List<T> pages(BiConsumer<T, WebServiceListener<List<T>>> call) {
		List<T> all = new ArrayList<>();
		T last = null;
		// Fifty pages at most, so paging that never gives an empty page fails instead of looping.
		for (int i = 0; i < 50; i++) {
			// A copy of last, because the lambda needs a variable that does not change.
			T after = last;
			List<T> page = TestSupport.<List<T>>await(l -> call.accept(after, l));
			// An empty page is the end. The first request passes null, which asks for the first
			// page.
			if (page.isEmpty()) return all;
			all.addAll(page);
			last = page.get(page.size() - 1);
		}
		throw new AssertionError("paging never ends");
	}

	private static <T> List<Object> ids(List<T> items, Function<T, Object> id) {
		List<Object> ids = new ArrayList<>();
		for (T item : items) ids.add(id.apply(item));
		return ids;
	}

	/** More than a page of items; the pages hold the same items as the one big page, in the given order. */
	private static <T> void assertPaged(List<T> all, List<T> paged, Function<T, Object> id, Comparator<T> order) {
		// There must be more than one three-item page, or paging is never exercised.
		assertTrue(all.size() > 3);
		// The same ids in the same order means no item was lost, repeated or moved across a page
		// boundary.
		assertEquals(ids(all, id), ids(paged, id));
		List<T> sorted = new ArrayList<>(paged);
		sorted.sort(order);
		// The ids break ties, so items with equal dates still have exactly one expected order.
		assertEquals(ids(sorted, id), ids(paged, id));
	}

	@Test
	public void fixturePagesHoldEveryComingFixtureOnceInDateOrder() {
		WebServiceClient client = TestSupport.client();
		// A page size of 500 fetches everything at once, as the reference list for the pages.
		List<Fixture> all = TestSupport.<List<Fixture>>await(l -> client.getFixtures("8", 500, null, this, l));
		List<Fixture> paged = pages((last, l) -> client.getFixtures("8", 3, last, this, l));

		assertPaged(all, paged, Fixture::getMatchId, Comparator.comparing(Fixture::getMatchDate).thenComparing(Fixture::getMatchId));
		for (Fixture f : paged) assertEquals("PreMatch", f.getPeriod());
	}

	@Test
	public void resultPagesHoldEveryPlayedMatchOnceLatestFirst() {
		WebServiceClient client = TestSupport.client();
		for (boolean live : new boolean[]{false, true}) {
			// Live results are ordered by last update and the others by match date, both latest
			// first.
			List<Fixture> all = TestSupport.<List<Fixture>>await(l -> client.getResults("8", 500, null, this, live, l));
			List<Fixture> paged = pages((last, l) -> client.getResults("8", 3, last, this, live, l));

			assertPaged(all, paged, Fixture::getMatchId, Comparator.comparing(live ? Fixture::getFaLastUpdate : Fixture::getMatchDate, Comparator.reverseOrder())
					.thenComparing(Fixture::getMatchId));
			for (Fixture f : paged) assertFalse("PreMatch".equals(f.getPeriod()));
		}
	}

	@Test
	public void chatPagesHoldEveryTopLevelChatOnce() {
		TestSupport.logIn();
		WebServiceClient client = TestSupport.client();
		// The same ordering goes with every page. The comparator below mirrors it: LastComment
		// descending, then C_ID ascending.
		String order = "LastComment DESC, C_ID ASC";
		List<ChatMessage> all = TestSupport.<List<ChatMessage>>await(l -> client.getChatMessages(500, null, order, "R_C_ID=0", this, l));
		List<ChatMessage> paged = pages((last, l) -> client.getChatMessages(3, last, order, "R_C_ID=0", this, l));

		assertPaged(all, paged, ChatMessage::getCID, Comparator.comparing(ChatMessage::getLastComment, Comparator.reverseOrder()).thenComparing(ChatMessage::getCID));
	}
}

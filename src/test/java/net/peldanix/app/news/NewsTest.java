package net.peldanix.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.TestSupport;
import net.peldanix.model.News;

/** The News tab and reading an item. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsListShowsServerNewsAndOpensOne() {
		TestSupport.logIn();
		MainActivityDagger main = TestSupport.openMain(R.id.main_tab_news);
		ListView list = TestSupport.tabList(main, NewsFragment.class);
		TestSupport.waitFor(() -> list.getCount() > 5);
		// The first page of 20 news items from id 0, the same request the list makes.
		List<News> server = TestSupport.<List<News>>await(l -> TestSupport.client().getUserNews(0L, 20, null, null, l));
		int rows = 0;
		News last = null;
		// Footer rows are not news, and rows past the first page are not compared.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount() && rows < server.size(); i++) {
			if (!(list.getItemAtPosition(i) instanceof News)) continue;
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(server.get(rows).getTitle(), ((TextView) row.findViewById(R.id.newsTitleText)).getText().toString());
			rows++;
			// The third news row is clicked and kept so the started intent can be matched to it.
			if (rows == 3) {
				last = (News) list.getItemAtPosition(i);
				list.performItemClick(row, i, 0);
			}
		}
		assertEquals(server.size(), rows);
		// Needs at least three news rows; with fewer, last stays null and the check below fails.
		News news = last;
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(news.getLink(), new Gson().fromJson(intent.getStringExtra(main.getString(R.string.news_item)), News.class).getLink());
	}

	@Test
	public void newsItemLoadsArticleResizesAndShares() {
		TestSupport.logIn();
		News news = TestSupport.<List<News>>await(l -> TestSupport.client().getUserNews(0L, 20, null, null, l)).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDialogActivity.class)
				.putExtra(RuntimeEnvironment.getApplication().getString(R.string.news_item), new Gson().toJson(news));
		NewsDialogActivity activity = Robolectric.buildActivity(NewsDialogActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// The article is loaded after a fetch, not during setup.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadData() != null);
		// The page as the WebView reads the data: base64, or else a data: URL, which ends at a '#'.
		ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
		String page = "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8) : Uri.decode(load.data.split("#")[0]);
		assertTrue(page.contains(news.getTitle()));
		// Checks that the article body down to its closing tags reached the page, not only the
		// title.
		assertTrue(page, page.contains("#CastletonUnited.</p></article>"));

		// Text size steps 100 -> 120 -> 144 -> back to 100.
		int[] zooms = new int[3];
		// Three taps make one full cycle and end back at the default size.
		for (int i = 0; i < 3; i++) {
			shadowOf(activity).clickMenuItem(R.id.news_text_size);
			zooms[i] = web.getSettings().getTextZoom();
		}
		assertEquals("120 144 100", zooms[0] + " " + zooms[1] + " " + zooms[2]);

		shadowOf(activity).clickMenuItem(R.id.news_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(news.getLink(), send.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing must leave the article showing.
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}

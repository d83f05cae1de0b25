/*
 * Shows one news article in a web view. The article comes as a JSON string extra, its link is sent
 * to the injected client for a Readability version, and the returned HTML is loaded into the
 * WebView. A loading view stays up until the page starts fetching resources or the request fails.
 * The menu cycles the text size, shares the link or goes up, and Back walks the web view's history
 * first.
 */
package net.peldanix.app.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.nio.charset.Charset;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.model.News;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewsDialogActivity extends Activity {
    /**
     * Used in onCreate without a null check, so it must already be set when onCreate runs.
     */
    @Inject WebServiceClient client;

    private News newsItem;
    private WebView myWebView;
    private WebSettings webViewsettings;
    private int webTextSize;
    private int currentTextSize;
    /**
     * Multiplier for each step of the text-size cycle: from a base zoom of 100 the steps give 120,
     * then 144 (cast to int).
     */
    private static double TEXT_INCREMENTATION=1.2;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_popup_webview);


        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.news_color)));
        getActionBar().setTitle(getResources().getString(R.string.news_tab_name));
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        View webView = findViewById(R.id.webView);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.WHITE);
        Gson gson = new Gson();
        // The launching intent must carry this extra under the news_item string resource, because
        // the item's link is read right after with no null check.
        newsItem = gson.fromJson(getIntent().getExtras().getString(getString(R.string.news_item)), News.class);

        // onCompleted ignores the intermediate flag, so every response it receives replaces the
        // page.
        client.getReadabilityNews(newsItem.getLink(), new WebServiceListener<String>() {
            @Override
            public void onCompleted(String response, boolean intermediate) {
                showWebContent(response);
            }

            @Override
            public void onError(@NotNull Exception exception) {
                exception.printStackTrace();
                loadingView.setVisibility(View.GONE);
                Toast.makeText(NewsDialogActivity.this, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Passing true makes this a timed event, and onStop ends it under the same name, so its
        // length covers the time the article is visible.
        FlurryAgent.logEvent("News_Story Appeared", true);
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.endTimedEvent("News_Story Appeared");
    }

    /**
     * Runs only from the response listener, so myWebView and webViewsettings stay null until then,
     * which is why Back and text size check them.
     */
    private void showWebContent(String response){

        myWebView = (WebView) findViewById(R.id.webView);
        webViewsettings = myWebView.getSettings();
        webTextSize=webViewsettings.getTextZoom();
        // Sent as base64, so a '#' or '%' in the article is not read as part of a URL.
        myWebView.loadData(Base64.encodeToString(response.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Hides the spinner on the first resource the page requests; later calls repeat
                // this with no further effect.
                loadingView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        boolean consumed=false;
        // Back first steps back through links followed inside the article; with no history, or no
        // content yet, the activity handles it as usual.
        if ((myWebView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            consumed=true;
        }else{
            consumed = super.onKeyDown(keyCode, event);
        }


        return consumed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {

            handled = true;
            finish();
        } else {

            if (item.getItemId() == R.id.news_text_size) {


                // Each press advances one step: steps 0 and 1 multiply the current zoom by the
                // factor, and step 2 restores the zoom saved when content loaded, so 100 goes to
                // 120, 144, then back to 100. Before content loads, only the counter moves.
                switch (currentTextSize) {
                    case 0:
                        if (webViewsettings!=null){
                            webViewsettings.setTextZoom((int) (webViewsettings.getTextZoom() * TEXT_INCREMENTATION));}
                        currentTextSize++;
                        break;

                    case 1:
                        if (webViewsettings!=null) {
                            webViewsettings.setTextZoom((int) (webViewsettings.getTextZoom() * TEXT_INCREMENTATION));
                        }
                        currentTextSize++;
                        break;
                    case 2:
                        if (webViewsettings!=null) {
                            webViewsettings.setTextZoom(webTextSize);
                        }
                        currentTextSize=0;
                        break;


                }

            }

            if (item.getItemId() == R.id.news_share) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

// Add data to the intent, the receiving app will decide
// what to do with it.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, newsItem.getLink().toString());

                startActivity(Intent.createChooser(sharingIntent, "Share URL"));


            }

            // After text size or share, the result comes from the superclass instead of being
            // true, so those items count as handled only if the superclass reports it.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}

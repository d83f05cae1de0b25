/*
 * Shows one sticker image, loaded by the injected WebServiceClient from the stickerUri extra into
 * a NetworkImageView, with the userName extra as the action bar title. The view's load listener
 * drives the pull-to-refresh indicator, and a pull reloads the same URI. Flurry sessions span
 * onStart to onStop, and a timed event spans onResume to onPause.
 */
package net.peldanix.app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.net.WebServiceClient;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ShowStickerActivity extends FragmentActivity {

    /**
     * Set by the generated inject adapter; onCreate uses it, so injection must happen before that.
     */
    @Inject
    WebServiceClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_popup);

        final String stickerUri = getIntent().getStringExtra("stickerUri");
        final String userName = getIntent().getStringExtra("userName");
        final NetworkImageView imageView = (NetworkImageView) findViewById(R.id.sticker_popup_image);
        final PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);

        // Keeps the refresh indicator in step with every load, the first one and each pull. A null
        // bitmap at the end means the load failed, and a Toast reports it.
        imageView.setOnLoadListener(new NetworkImageView.OnLoadListener() {
            @Override
            public void onLoadStart(String uri) {
                pullToRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onLoadEnd(Bitmap loadedIImage) {
                pullToRefreshLayout.setRefreshComplete();

                if(loadedIImage == null){
                    Toast.makeText(ShowStickerActivity.this, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                }
            }
        });

        OnRefreshListener onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                // Resets the view before asking the client to load the same URI again.
                imageView.setImageUrl(null, null);
                client.getImage(stickerUri, imageView);
            }
        };

        // 0.5f sets how far the user must pull before a refresh starts; allChildrenArePullable
        // lets a pull on any child start it.
        ActionBarPullToRefresh.from(this)
                .options(Options.create().scrollDistance(0.5f).build())
                .allChildrenArePullable()
                .listener(onRefreshListener)
                .setup(pullToRefreshLayout)
        ;

        // The cast relies on the layout using the library's default header transformer.
        DefaultHeaderTransformer headerTransformer = (DefaultHeaderTransformer)pullToRefreshLayout.getHeaderTransformer();
        headerTransformer.getHeaderView().findViewById(R.id.ptr_text)
        .setBackgroundColor(getResources().getColor(R.color.boarding_nav_bar_color));
        headerTransformer.setProgressBarColor(getResources().getColor(R.color.album_ptr_loading));

        // The first load, started directly rather than through a pull.
        client.getImage(stickerUri, imageView);
        getActionBar().setTitle(userName);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy font library before the activity inflates any
        // views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
    }

    /**
     * Protected so subclasses can use a different key; the same key must start the timed event in
     * onResume and end it in onPause.
     */
    protected String getFlurryEventKey(){
        return "Album_View Sticker Appeared";
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent(getFlurryEventKey(), true);
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(getFlurryEventKey());
    }
}

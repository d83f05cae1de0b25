/*
 * Entry screen that installs the Helpshift support SDK and then routes the user onward. The
 * injected client decides the route: a logged-in user goes straight to the main screen, and anyone
 * else goes to the login screen after a one-second pause. onStart and onStop bracket a Flurry
 * analytics session, which is tagged with the user id when logged in.
 */
package net.peldanix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.helpshift.Helpshift;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.boarding.LoginActivityDagger;
import net.peldanix.net.WebServiceClient;

public class LaunchActivity extends Activity {

    @Inject WebServiceClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before the branch, so support is ready on both paths.
        initHelpShift();

        //  If user is logged in, start MainActivity with updateNotificationToken set to true.
        //
        //  Otherwise, start LoginActivity.
        if (client.isLoggedIn()) {
            Intent mainActivityIntent = new Intent(LaunchActivity.this, MainActivityDagger.class);
            // The extra asks the main screen to update its notification token; its key and value
            // are read by that screen.
            mainActivityIntent.putExtra("updateNotificationToken", true);
            startActivity(mainActivityIntent);
            // finish removes this screen from the back stack, so Back from the main screen does
            // not return here.
            finish();
        } else {

            //  After a short delay, start the Login activity:

            getWindow().getDecorView().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;

                            intent = new Intent(LaunchActivity.this, LoginActivityDagger.class);
                            startActivity(intent);
                            // Setting the transition after startActivity gives the login screen a
                            // zoom-in fade while this screen stays still.
                            overridePendingTransition(R.anim.remain_static, R.anim.zoom_in_fade);
                            finish();
                            // Set again after finish so the same pair also governs the transition
                            // of this screen closing.
                            overridePendingTransition(R.anim.remain_static, R.anim.zoom_in_fade);
                        }
                    }, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
        if (client != null && client.isLoggedIn()) {
            // The numeric id is passed as its decimal string.
            FlurryAgent.setUserId(String.valueOf(client.getUserId()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void initHelpShift() {
        // Reads three string resources: API key, domain and app id, in that order.
        Helpshift.install(getApplication(), getResources().getString(R.string.helpshift_api_key),
                getResources().getString(R.string.helpshift_domain), getResources().getString(R.string.helpshift_app_id));
    }
}

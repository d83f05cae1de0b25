/*
 * Hosts the friend-finding screens in one container: a start list, the pending-request and
 * contact-list fragments, and a search fragment replace one another, and each screen after the
 * start is pushed on the back stack. Fragments reach shared state through public getters: the
 * injected web service client, a SQLite helper, the friend request count and a bitmap memory
 * cache. Start-list clicks swap fragments, open a Facebook request dialog once a session is open,
 * or launch the sticker creator, and Flurry logs the events.
 */
package net.peldanix.app.invitation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.database.SQLiteHelper;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.net.WebServiceClient;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddMoreFriendsActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Maximum heap in KiB, and the cache gets an eighth of it: 262144 KiB (256 MiB) gives 32768
     * KiB. Both values are computed when the instance is constructed.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private final int cacheSize = maxMemory / 8;

    /**
     * Indexed by start-list position: 0 is pending requests, 1 is the contact list. The same
     * instances are reused each time the user opens them.
     */
    private List<Fragment> listFragments;

    private LruCache<String, Bitmap> memoryCache;

    /**
     * Read from the launching intent's friendRequestCount extra, 0 when absent, and passed on to
     * the start list's adapter.
     */
    private int friendRequestCount;
    /**
     * Created in onCreate and closed in onDestroy, and fragments share this one helper through
     * getDb.
     */
    private SQLiteHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_add_more_friends_activity);

        db = new SQLiteHelper(this);

        // Capacity and sizeOf are both in KiB, so the limit is an amount of bitmap memory, not an
        // entry count: a 400x400 bitmap at 4 bytes per pixel counts as 625.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.album_color)));

        listFragments = new ArrayList<>();
        listFragments.add(new PendingRequestFragment());
        listFragments.add(new ContactListFragment());

        friendRequestCount = getIntent().getIntExtra("friendRequestCount", 0);


        // The start fragment is not added to the back stack, so the home button finishes the
        // activity from here. After recreation the manager restores the shown screen itself.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.add_more_friends_container, new AddMoreFriendsFragment(), new AddMoreFriendsFragment().getTag()).commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login started by Session.openActiveSession returns here. Forwarding the result
        // lets the session finish opening and fire the status callback in inviteFacebookFriends.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper applies its custom fonts to the views this activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * An existing entry for the key is kept, not replaced, and the lookup also marks it as
     * recently used.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public SQLiteHelper getDb() {
        return db;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Screens pushed by attachFragment or onClick are popped one at a time, and home
                // leaves the activity only from the start screen.
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Positions follow the label order built by AddMoreFriendsFragment, and any position above
        // 3 is ignored.
        switch (position) {
            case 0:
                attachFragment(position);
                break;
            case 1:
                attachFragment(position);
                break;
            case 2:
                inviteFacebookFriends();
                break;
            case 3:
                createFriendSticker();
                break;
        }

    }

    private ProgressDialog progressDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open wait dialog from outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (db != null) {
            db.close();
        }
    }

    public int getFriendRequestCount() {
        return friendRequestCount;
    }

    /**
     * Shows a wait dialog, then looks for an open Facebook session: the active one, else one
     * restored from the token cache. With an open session the invite dialog appears at once.
     * Otherwise a login starts with its UI allowed, and the callback shows the invite once the
     * state is opened.
     */
    private void inviteFacebookFriends() {


        progressDialog = new ProgressDialog(this) {

            // The dialog is not cancelable, but back still dismisses it through this override.
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }

        };

        progressDialog.setMessage(getResources().getString(R.string.usernotice_please_wait));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Session session = Session.getActiveSession();

        if (session == null) {
            session = Session.openActiveSessionFromCache(getApplicationContext());
        }
        if (session != null && session.isOpened()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            displayInvitePopup(session);
        } else {
            Session.openActiveSession(this, true, new Session.StatusCallback() {

                @Override
                public void call(final Session session, SessionState state, Exception exception) {

                    // The callback can fire for several states, and the null checks make the
                    // dismissal happen once. CLOSED_LOGIN_FAILED removes the dialog without
                    // inviting, and other non-open states leave it showing.
                    if (session != null && state.isOpened()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        displayInvitePopup(session);
                    } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }

            });
        }
    }

    /**
     * Opens Facebook's app request dialog with the localized title and message, and reports the
     * outcome as a toast.
     */
    private void displayInvitePopup(final Session session) {

        Bundle params = new Bundle();
        params.putString("message", getResources().getString(INVITE_FACEBOOK_MESSAGE));
        params.putString("title", getResources().getString(INVITE_FACEBOOK_TITLE));

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this, session, params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // Service errors carry a request error code, and every code except the
                        // cancel case shows the generic error briefly.
                        if (error instanceof FacebookServiceException) {
                            FacebookServiceException requestError = (FacebookServiceException) error;
                            int errorCode = requestError.getRequestError().getErrorCode();

                            switch (errorCode) {
                                case 4201:
                                    // request dialog was cancelled by the user
                                    break;
                                default:
                                    Toast.makeText(getApplicationContext(), getResources().getString(INVITE_FACEBOOK_FAILED), Toast.LENGTH_SHORT).show();

                                    break;
                            }

                        } else if (error instanceof FacebookDialogException) {
                            Toast.makeText(getApplicationContext(), getResources().getString(INVITE_FACEBOOK_FAILED), Toast.LENGTH_LONG).show();
                        } else if (error == null) {
                            Toast.makeText(getApplicationContext(), getResources().getString(SHARE_INVITE_SENT), Toast.LENGTH_LONG).show();

                        }

                    }

                })
                .build();
        requestsDialog.show();

        // Both events are logged as soon as the dialog is shown, whatever its outcome.
        FlurryAgent.logEvent("Invite Facebook Friends Appeared",false);
        FlurryAgent.logEvent("Facebook Pressed",false);

    }

    private void attachFragment(int position) {
        // Replaces the container with the fragment for position 0 or 1 and pushes the change, so
        // home or back returns to the start list. The four animations are enter and exit, then the
        // pop-enter and pop-exit pair used on pop.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.add_more_friends_container, listFragments.get(position), listFragments.get(position).getTag()).addToBackStack(listFragments.get(position).getTag()).commit();
    }

    public WebServiceClient getWebserviceClient() {
        return client;
    }

    /**
     * Package-private because the Dagger inject adapter assigns it directly; it stays null until
     * members are injected.
     */
    @Inject
    WebServiceClient client;
    private static int INVITE_FACEBOOK_MESSAGE = R.string.invite_facebook_message;
    private static int INVITE_FACEBOOK_TITLE = R.string.invite_facebook_title;
    private static int INVITE_FACEBOOK_FAILED = R.string.usernotice_error;
    private static int SHARE_INVITE_SENT = R.string.invite_invitation_success;

    private void createFriendSticker() {
        // The action asks the sticker activity for a friend sticker. Its result reaches
        // onActivityResult, which only forwards it to the Facebook session.
        Intent createStickerIntent = new Intent(this, CreateStickerActivityDagger.class);
        createStickerIntent.setAction(CreateStickerActivityDagger.ACTION_CREATE_FRIENDS_STICKER);
        startActivityForResult(createStickerIntent, CreateStickerActivityDagger.REQUEST_CODE_CREATE_STICKER);

        FlurryAgent.logEvent("CAFS Pressed",false);
    }

    @Override
    public void onClick(View view) {
        // Both search views build a new search fragment on each click and push it on the back
        // stack like attachFragment does.
        switch (view.getId()) {
            case R.id.invitation_add_friends_search_view:
            case R.id.invitation_friend_search_view_frame_layout:
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                SearchFAFriendsFragment searchFAFriendsFragment = (SearchFAFriendsFragment) SearchFAFriendsFragment.newInstance();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.add_more_friends_container, searchFAFriendsFragment, searchFAFriendsFragment.getTag()).addToBackStack(searchFAFriendsFragment.getTag()).commit();
                break;
        }
    }
}

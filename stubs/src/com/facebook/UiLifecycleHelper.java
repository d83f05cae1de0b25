// Stand-in for Facebook SDK 3.x com.facebook.UiLifecycleHelper: ties the active Session (created here
// when there is none, as in the SDK) to an activity's lifecycle. The share dialog is never presented
// (FacebookDialog.canPresentShareDialog is false), so there are no pending dialog calls to track.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Activity activity;

    /**
     * The callback is dropped, so unlike the SDK it never hears session state changes.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session session = savedInstanceState != null
                    ? Session.restoreSession(activity, null, null, savedInstanceState) : null;
            Session.setActiveSession(session != null ? session : new Session(activity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            session.openForRead(null);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if (session != null) {
            Session.saveSession(session, outState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }
}

// Stand-in for Facebook SDK 3.x com.facebook.UiLifecycleHelper: ties the active Session (created here
// when there is none, as in the SDK) and pending share-dialog calls to an activity's lifecycle.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session session = savedInstanceState != null
                    ? Session.restoreSession(activity, null, callback, savedInstanceState) : null;
            Session.setActiveSession(session != null ? session : new Session(activity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (callback != null) {
                session.addCallback(callback);
            }
            if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
                session.openForRead(null);
            }
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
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
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (pendingCall == null || pendingCall.getRequestCode() != requestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle results = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (facebookDialogCallback != null) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                facebookDialogCallback.onComplete(call, results);
            } else {
                facebookDialogCallback.onError(call, new FacebookException("Share dialog failed: result " + resultCode), results);
            }
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }
}

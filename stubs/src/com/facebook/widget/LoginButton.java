// Stand-in for Facebook SDK 3.x com.facebook.widget.LoginButton: a Button whose own click listener
// opens a Session for read (or closes an open one). The session's state changes reach the status
// callback; once OPENED, the user ("me", FacebookStandIn.user) reaches the UserInfoChangedCallback.
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private String[] readPermissions = new String[0];
    private Session.StatusCallback sessionStatusCallback;
    private UserInfoChangedCallback userInfoChangedCallback;

    private final Session.StatusCallback tracker = new Session.StatusCallback() {
        @Override
        public void call(final Session changed, SessionState state, Exception exception) {
            if (sessionStatusCallback != null) {
                sessionStatusCallback.call(changed, state, exception);
            }
            if (state.isOpened()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (changed.isOpened() && userInfoChangedCallback != null) {
                            userInfoChangedCallback.onUserInfoFetched(FacebookStandIn.user);
                        }
                    }
                });
            }
        }
    };

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logInOrOut();
            }
        });
    }

    /**
     * Ignored here. The real button opens its session from this fragment.
     */
    public void setFragment(Fragment fragment) {
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions;
    }

    /**
     * Ignored here. The real button uses this session instead of the active one.
     */
    public void setSession(Session session) {
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        sessionStatusCallback = callback;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    private void logInOrOut() {
        Session current = Session.getActiveSession();
        if (current != null && current.isOpened()) {
            current.closeAndClearTokenInformation();
            return;
        }
        if (current != null && current.getState() == SessionState.OPENING) {
            return;
        }
        if (current == null || current.isClosed()) {
            current = new Session(getContext());
            Session.setActiveSession(current);
        }
        current.openForRead(new Session.OpenRequest(null).setPermissions(readPermissions).setCallback(tracker));
    }
}

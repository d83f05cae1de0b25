// Stand-in for Facebook SDK 3.x com.facebook.Session: the sign-in session. No Facebook server and no
// login activity are reached: opening a session goes OPENING and then, on the main thread, OPENED
// with a local token. State changes reach the callbacks posted on the main thread, as in the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }
    }

    /**
     * A fixed 60 days, 5,184,000,000 ms from opening; the SDK takes the expiry the login returns.
     */
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static final String KEY_STATE = "com.facebook.Session.state";
    private static final String KEY_TOKEN = "com.facebook.Session.token";
    private static final String KEY_EXPIRES = "com.facebook.Session.expires";
    private static final String KEY_PERMISSIONS = "com.facebook.Session.permissions";

    private static Session activeSession;

    private final SharedPreferencesTokenCachingStrategy tokenCache;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private AccessToken token;

    public Session(Context context) {
        this(new SharedPreferencesTokenCachingStrategy(context));
    }

    private Session(SharedPreferencesTokenCachingStrategy tokenCache) {
        this.tokenCache = tokenCache;
        token = tokenCache.load();
        state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored, so the session always opens; the SDK returns null when it is false
     * and no token is cached.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    /** Null unless a token is cached, as in the SDK. */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (session.state != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        session.openForRead(null);
        return session;
    }

    public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken, StatusCallback callback) {
        Session session = new Session(context);
        setActiveSession(session);
        session.addCallback(callback);
        session.opened(accessToken, SessionState.OPENED);
        return session;
    }

    public static Session restoreSession(Context context, SharedPreferencesTokenCachingStrategy cachingStrategy,
                                         StatusCallback callback, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_STATE)) {
            return null;
        }
        Session session = new Session(cachingStrategy != null ? cachingStrategy : new SharedPreferencesTokenCachingStrategy(context));
        if (bundle.getString(KEY_TOKEN) != null) {
            session.token = new AccessToken(bundle.getString(KEY_TOKEN), new Date(bundle.getLong(KEY_EXPIRES)),
                    bundle.getStringArrayList(KEY_PERMISSIONS));
        }
        SessionState saved = SessionState.valueOf(bundle.getString(KEY_STATE));
        session.state = saved == SessionState.OPENING ? SessionState.CREATED : saved;
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString(KEY_STATE, session.state.name());
        if (session.token != null) {
            bundle.putString(KEY_TOKEN, session.token.getToken());
            bundle.putLong(KEY_EXPIRES, session.getExpirationDate() != null ? session.getExpirationDate().getTime() : Long.MAX_VALUE);
            bundle.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.token.getPermissions()));
        }
    }

    /** The log-in here runs no activity, so there is never a result of its own to take. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final void openForRead(OpenRequest openRequest) {
        open(openRequest);
    }

    public final void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    /**
     * Every requested permission is granted with no prompt; the SDK asks the user through a login
     * activity.
     */
    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!state.isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        final List<String> requested = newPermissionsRequest.permissions;
        post(new Runnable() {
            @Override
            public void run() {
                if (!state.isOpened()) {
                    return;
                }
                List<String> granted = new ArrayList<String>(token.getPermissions());
                for (String permission : requested) {
                    if (!granted.contains(permission)) {
                        granted.add(permission);
                    }
                }
                opened(new AccessToken(token.getToken(), token.getExpires(), granted), SessionState.OPENED_TOKEN_UPDATED);
            }
        });
    }

    public final void closeAndClearTokenInformation() {
        tokenCache.clear();
        switch (state) {
            case CREATED:
            case OPENING:
                setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
                break;
            case CREATED_TOKEN_LOADED:
            case OPENED:
            case OPENED_TOKEN_UPDATED:
                setState(SessionState.CLOSED, null);
                break;
            default:
                break;
        }
        token = null;
    }

    public final String getAccessToken() {
        return token != null ? token.getToken() : null;
    }

    public final Date getExpirationDate() {
        return token != null ? token.getExpires() : null;
    }

    public final List<String> getPermissions() {
        return token != null ? token.getPermissions() : Collections.<String>emptyList();
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void open(OpenRequest openRequest) {
        if (openRequest != null) {
            addCallback(openRequest.callback);
        }
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
            return;
        }
        if (state != SessionState.CREATED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session in state " + state + ".");
        }
        final List<String> permissions = openRequest != null ? openRequest.permissions : Collections.<String>emptyList();
        setState(SessionState.OPENING, null);
        post(new Runnable() {
            @Override
            public void run() {
                if (state != SessionState.OPENING) {
                    return;
                }
                Date expires = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
                opened(new AccessToken("local-token-" + FacebookStandIn.user.getId(), expires, permissions), SessionState.OPENED);
            }
        });
    }

    private void opened(AccessToken accessToken, SessionState newState) {
        token = accessToken;
        tokenCache.save(accessToken);
        setState(newState, null);
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

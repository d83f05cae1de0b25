/*
 * Runs one Facebook action once the active Facebook SDK session is open and holds the required
 * permissions, first driving the session through opening and permission requests. A subclass calls
 * handleSessionAndRunAction, which finds or creates the active session, registers one shared
 * status callback and passes the session to handleFbSession. Each later state change re-enters
 * handleFbSession through that callback until executeAction runs or onActionFailure is reported.
 * The host activity must forward onActivityResult, onSaveInstanceState and onRestoreInstanceState,
 * so login results reach the session and the callback is registered again after recreation;
 * dispose detaches it.
 */
package net.peldanix.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Date;

import net.peldanix.R;
import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FBAction provides asynchronous access to active session. It handles session and permissions requests
 */
public abstract class FBAction implements Disposable {
    private Activity activity;
    /**
     * Required permissions; an empty array skips the permission check in the opened states.
     */
    private String[] permissions;
    /**
     * Set after one permission request, so an opened session that still lacks permissions fails on
     * the next pass instead of asking again.
     */
    protected boolean hasRequestedPermissions = false;

    /**
     * Created once and reused, so that removeCallback gets the same instance that addCallback
     * registered.
     */
    @Nullable
    private Session.StatusCallback statusCallback;

    /**
     * True from handleSessionAndRunAction until dispose; it decides whether results are forwarded
     * and whether state is saved.
     */
    protected boolean handlingFBsession = false;

    public FBAction(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handlingFBsession && Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The key includes the subclass name, so two different actions in one activity keep separate
     * flags; only a true flag is written.
     */
    public void onSaveInstanceState(@NotNull Bundle outState) {
        if (handlingFBsession) {
            outState.putBoolean(getClass().getName() + ":handlindFBsession", handlingFBsession);
        }
    }

    /**
     * After recreation the callback must be registered again on the active session; without a
     * session nothing would ever call back, so the action fails at once.
     */
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        String keyHandlingFbSession = getClass().getName() + ":handlindFBsession";
        if (savedInstanceState != null && savedInstanceState.containsKey(keyHandlingFbSession)){
            handlingFBsession = savedInstanceState.getBoolean(keyHandlingFbSession);
        }
        if (handlingFBsession) {
            if (Session.getActiveSession() != null) {
                Session.getActiveSession().addCallback(getStatusCallback());
            } else {
                Log.e(this.getClass().getSimpleName(), "FB session is null but i need to handle it");
                onActionFailure();
            }
        }
    }

    /**
     * Procedure of appropriate action on facebook. It's called when session is opened and has intended permissions.
     */
    protected abstract void executeAction();

    /**
     * Keeps executeAction to one run when both OPENED and OPENED_TOKEN_UPDATED arrive; it is reset
     * on each new handleSessionAndRunAction.
     */
    private boolean executing = false;

    protected abstract void onActionFailure();

    protected void handleSessionAndRunAction() {

        Session session = Session.getActiveSession();
        executing = false;

        if (session == null || session.isClosed()) {
            // A missing or closed session is replaced from the token cache, or by a new one when
            // no token is cached, before the state switch below runs.
            session = Session.openActiveSessionFromCache(activity);
            if (session == null) {
                session = new Session(activity);
            }
            Session.setActiveSession(session);
        }

        // Registered before the first state check so that state changes caused by the open or
        // permission request come back to handleFbSession.
        session.addCallback(getStatusCallback());
        handlingFBsession = true;
        handleFbSession(session);
    }

    @Nullable
    private Session.StatusCallback getStatusCallback() {
        if (statusCallback == null) {
            statusCallback = new Session.StatusCallback() {
                @Override
                public void call(@Nullable Session session, SessionState sessionState, Exception e) {
                    if (session != null) {
                        handleFbSession(session);
                    }
                }
            };
        }

        return statusCallback;
    }

    private void handleFbSession(@Nullable Session session) {
        if (session != null) {
            // States not listed here, such as OPENING, do nothing and wait for the next callback.
            switch (session.getState()) {
                case CREATED:
                case CREATED_TOKEN_LOADED:
                    Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions);
                    session.openForPublish(openRequest);
                    break;
                case OPENED:
                case OPENED_TOKEN_UPDATED:
                    // Example: permissions holds two names and the session grants one, so the
                    // check fails and permissions are requested, or failure is reported if they
                    // were already requested.
                    if (permissions.length != 0 && !session.getPermissions().containsAll(Arrays.asList(permissions)))  {
                        if (hasRequestedPermissions) {
                            hasRequestedPermissions = false;
                            onActionFailure();
                        } else {

                            // The request takes its names from the fb_publish_permissions array
                            // resource, not from the permissions field.
                            Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, activity.getResources().getStringArray(R.array.fb_publish_permissions));
                            try {
                                session.requestNewPublishPermissions(request);
                            } catch (UnsupportedOperationException e) {
                                session.removeCallback(getStatusCallback());
                                AccessToken accessToken = AccessToken.createFromExistingAccessToken(session.getAccessToken(), session.getExpirationDate(), new Date(), null, session.getPermissions());
                                Session newSession = Session.openActiveSessionWithAccessToken(activity, accessToken, getStatusCallback());
                                Session.setActiveSession(newSession);
                            }
                            hasRequestedPermissions = true;
                        }
                    } else {
                        if (!executing) {
                            // The callback is removed before executeAction so that session changes
                            // made by the action do not re-enter this switch.
                            clearCallback();
                            executeAction();
                            executing = true;
                        }
                    }
                    break;
                case CLOSED:
                    // A closed session cannot be opened again, so a new one takes its place.
                    session = new Session(activity);
                    Session.setActiveSession(session);
                    session.openForPublish(new Session.OpenRequest(activity).setPermissions(activity.getResources().getStringArray(R.array.fb_publish_permissions)).setCallback(getStatusCallback()));
                    break;
                case CLOSED_LOGIN_FAILED:
                    onActionFailure();
                    break;
            }
        }
    }

    /**
     * Lets subclasses reach the session from executeAction.
     */
    protected Session getActiveSession() {
        return Session.getActiveSession();
    }

    private void clearCallback() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().removeCallback(getStatusCallback());
        }
    }

    @Override
    public void dispose() {
        // The callback is removed from whichever session is active now; clearing the field makes
        // the next use create a new one.
        clearCallback();
        statusCallback = null;
        handlingFBsession = false;
    }
}

/*
 * Static helpers around the process-wide active Facebook session: forwarding activity results,
 * logging out, and a lifecycle callback that saves and restores the session when activities are
 * recreated. The nested FBSessionLifecycleCallback stores the session either in the activity's
 * saved-state bundle or, with useSharedPrefs, as a Base64 string of a parcel-marshalled Bundle in
 * app-private shared preferences, so any later activity can restore it. Restoration happens once
 * per callback instance, in the first onActivityCreated, and only installs the restored session
 * when none is active.
 */
package net.peldanix.support.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FacebookHelper {

    private static boolean isManagingCrossActivityLifecycle;

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Clears the cached token and the active session, so a later FBAction builds a fresh session
     * instead of reusing this one.
     */
    public static void logOut() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }

        Session.setActiveSession(null);
    }

    /**
     * Provides mechanism for crossactivity lifecycle
     */
    private static class FBSessionLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        static final String SHARED_PREFS_BUNDLE_KEY = "com.facebook.Session";

        /**
         * Set after the first onActivityCreated, whether or not a session was restored, so later
         * activities never restore again.
         */
        private boolean sessionInited = false;
        private boolean useSharedPrefs;

        /**
         * Serialize bundle to string
         */
        @Nullable
        static String bundleToString(@NotNull Bundle bundle) {
            String s = null;
            Parcel parcel = Parcel.obtain();
            try {
                bundle.writeToParcel(parcel, 0);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] bytes = parcel.marshall();
                bos.write(bytes, 0, bytes.length);

                s = Base64.encodeToString(bos.toByteArray(),
                        Base64.DEFAULT);
            } catch (Exception e) {
                Log.e(FBSessionLifecycleCallback.class.getSimpleName(), e.toString(), e);
            } finally {
                parcel.recycle();
            }

            if (s == null) {
                throw new RuntimeException("Could not serialize bundle");
            }

            return s;
        }

        /**
         * Deserialize string to bundle
         */
        @Nullable
        private static Bundle stringToBundle(@NotNull String s) {
            Bundle bundle = null;
            if (TextUtils.isEmpty(s)) {
                return bundle;
            }

            Parcel parcel = Parcel.obtain();
            try {
                byte[] bytes = Base64.decode(s, Base64.DEFAULT);
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end of the data, so it must be
                // rewound before readBundle.
                parcel.setDataPosition(0);
                bundle = parcel.readBundle();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                parcel.recycle();
            }
            return bundle;
        }

        /**
         * Get shared preferences
         */
        static SharedPreferences getSharedPrefs(@NotNull Activity activity) {
            // The application context gives every activity the same preferences file.
            return activity.getApplicationContext()
                    .getSharedPreferences("net.peldanix.support.facebook.FacebookHelper", Context.MODE_PRIVATE);
        }

        /**
         * @param useSharedPrefs If true it will remember and restore session instance across activities. If false, it will remember and restore session in it's own activity only.
         */
        public FBSessionLifecycleCallback(boolean useSharedPrefs) {
            this.useSharedPrefs = useSharedPrefs;
        }

        /**
         * Initialize Facebook session
         */
        @Override
        public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {
            if (!sessionInited) {
                Bundle bundle = null;
                if (useSharedPrefs) {
                    SharedPreferences sharedPref = FBSessionLifecycleCallback.getSharedPrefs(activity);
                    if (sharedPref.contains(SHARED_PREFS_BUNDLE_KEY)) {
                        bundle = FBSessionLifecycleCallback.stringToBundle(sharedPref.getString(SHARED_PREFS_BUNDLE_KEY, null));
                    }
                } else {
                    bundle = savedInstanceState;
                }

                Session session = null;
                // An empty bundle is skipped; for example, when no session was active at save
                // time, an empty bundle was stored and nothing is restored.
                if (bundle != null && !bundle.isEmpty()) {
                    session = Session.restoreSession(activity.getApplicationContext(), new SharedPreferencesTokenCachingStrategy(activity.getApplicationContext()), null, bundle);
                }

                if (session != null) {
                    Session activeSession = Session.getActiveSession();
                    // An already active session is kept, and the restored one is dropped.
                    if (activeSession == null) {
                        Session.setActiveSession(session);
                    }
                }

                sessionInited = true;
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        /**
         * Save current session
         */
        @Override
        public void onActivitySaveInstanceState(@NotNull Activity activity, Bundle outState) {
            // In shared-preferences mode an empty bundle is stored when no session is active,
            // replacing any earlier stored session.
            Session session = Session.getActiveSession();

            if (useSharedPrefs) {
                SharedPreferences sharedPref = FBSessionLifecycleCallback.getSharedPrefs(activity);
                Bundle bundle = new Bundle();
                if (session != null) {
                    Session.saveSession(session, bundle);
                }
                // commit stores the bundle synchronously, so onActivityCreated sees this stored session.
                sharedPref.edit().putString(SHARED_PREFS_BUNDLE_KEY, FBSessionLifecycleCallback.bundleToString(bundle)).commit();
            } else {
                if (session != null) {
                    Session.saveSession(session, outState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}

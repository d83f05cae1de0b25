// Stand-in for Facebook SDK 3.x com.facebook.AppEventsLogger: app activation logging, doing nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    /**
     * Unlike the SDK, this sends no app activation event to Facebook.
     */
    public static void activateApp(Context context, String applicationId) {
    }
}

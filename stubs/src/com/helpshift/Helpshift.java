// Stand-in for the Helpshift help-desk SDK's com.helpshift.Helpshift: install does nothing
// (no help-desk service is reached).
package com.helpshift;

import android.app.Application;

public final class Helpshift {

    private Helpshift() {
    }

    public static void install(Application application, String apiKey, String domain, String appId) {
    }
}

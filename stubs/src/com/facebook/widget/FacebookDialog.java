// Stand-in for Facebook SDK 3.x com.facebook.widget.FacebookDialog: the native share dialog of the
// Facebook app. That app is never installed here, so canPresentShareDialog answers false and the
// callers fall back to WebDialog and never reach present().
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

    public enum ShareDialogFeature { SHARE_DIALOG }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    /**
     * Shows nothing, unlike the SDK, which launches the Facebook app's share dialog.
     */
    public PendingCall present() {
        return new PendingCall();
    }
}

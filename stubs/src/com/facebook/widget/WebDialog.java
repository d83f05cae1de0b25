// Stand-in for Facebook SDK 3.x com.facebook.widget.WebDialog: the feed (share) and requests
// (invite) web dialogs. No web page is shown: show() hands the OnCompleteListener, on the main
// thread, the result a completed dialog gives (a "post_id", or a "request" id).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class BuilderBase<CONCRETE extends BuilderBase<?>> {
        private final Context context;
        private final String resultKey;
        private OnCompleteListener listener;

        BuilderBase(Context context, Session session, String resultKey) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("Attempted to use a Session that was not open.");
            }
            this.context = context;
            this.resultKey = resultKey;
        }

        @SuppressWarnings("unchecked")
        public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (CONCRETE) this;
        }

        public WebDialog build() {
            return new WebDialog(context, resultKey, listener);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
        /**
         * This stub ignores the parameters, for feed and requests alike. The real builders pass
         * them to the web dialog.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "post_id");
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "request");
        }
    }

    private static int results;

    private final String resultKey;
    private final OnCompleteListener listener;

    private WebDialog(Context context, String resultKey, OnCompleteListener listener) {
        super(context);
        this.resultKey = resultKey;
        this.listener = listener;
    }

    @Override
    public void show() {
        final Bundle values = new Bundle();
        synchronized (WebDialog.class) {
            results++;
            values.putString(resultKey, "post_id".equals(resultKey) ? FacebookStandIn.user.getId() + "_" + results : String.valueOf(results));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values, null);
                }
            }
        });
    }
}

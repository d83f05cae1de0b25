/*
 * Shares a sticker to the user's Facebook feed and saves its bitmap to the device gallery. Both
 * flows start from Handler messages, and the outcome goes back to each message's replyTo
 * messenger. A share request is kept in currentShareFBrequest and the sticker's advert image URI
 * is fetched from WebServiceClient. Then FBAction's handleSessionAndRunAction is invoked, and the
 * executeAction and onActionFailure overrides either post the sticker or report a cancel. A
 * gallery request is kept in currentGalleryExportRequest, the bitmap is downloaded if it is
 * absent, and MediaStore stores it. Both dispatchers clear their pending message once used, so
 * each stored request gets at most one reply; in several paths a Toast is shown when nobody
 * received the result.
 */
package net.peldanix.app.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import net.peldanix.R;
import net.peldanix.app.Config;
import net.peldanix.app.StickerData;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.Disposable;
import net.peldanix.support.StringUtil;
import net.peldanix.support.facebook.FBAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles sharing a sticker on Facebook and exporting it to the device gallery.
 */
public class SharingController extends FBAction implements Handler.Callback, Disposable {
    private static final String PERMISSION_PUBLISH = "publish_actions";

    /**
     * Annotated as nullable, but the constructor takes a not-null client; makeSureStickerBitmap
     * still checks it before downloading.
     */
    @Nullable
    private final WebServiceClient webServiceClient;
    @NotNull
    private final Activity activity;
    /**
     * Copy of the pending share request; its replyTo receives the result, and
     * dispatchFBSharingFinished clears it.
     */
    @Nullable
    private Message currentShareFBrequest;

    private OnFacebookSharingCompleteListener onFacebookSharingCompleteListener;
    /**
     * Sticker being shared, set by shareStickerOnFb and read later by executeAction; it is saved
     * across instance-state restores together with stickerAdUri.
     */
    @Nullable
    private StickerData stickerData;
    /**
     * Advert image URI returned by the server for the sticker; reset to null at the start of each
     * share and used as the post's picture.
     */
    private String stickerAdUri;

    /**
     * Copy of the pending gallery export request, cleared by dispatchExportGalleryComplete.
     */
    @Nullable private Message currentGalleryExportRequest;

    public SharingController(@NotNull WebServiceClient webServiceClient, @NotNull Activity activity) {
        // The publish permissions come from a string array resource and are handed to FBAction.
        super(activity,
                activity.getResources().getStringArray(R.array.fb_publish_permissions));
        this.webServiceClient = webServiceClient;
        this.activity = activity;

        assert webServiceClient != null;
    }

    @Nullable public OnFacebookSharingCompleteListener getOnFacebookSharingCompleteListener() {
        return onFacebookSharingCompleteListener;
    }

    public void setOnFacebookSharingCompleteListener(@Nullable OnFacebookSharingCompleteListener onFacebookSharingCompleteListener) {
        this.onFacebookSharingCompleteListener = onFacebookSharingCompleteListener;
    }

    @Override
    public boolean handleMessage(@NotNull Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case R.id.login_message_export_in_gallery:
                // Requests are kept as copies, since the sender's Looper recycles msg once handled.
                currentGalleryExportRequest = Message.obtain(msg);
                // If the sticker has no bitmap it is downloaded first; the export runs either way,
                // and a missing bitmap ends in a cancelled reply.
                makeSureStickerBitmap((StickerData) msg.obj, new StickerDataCallable() {
                    @Override
                    public void call(@NotNull StickerData stickerData) {
                        exportStickerInGallery(stickerData);
                    }
                });
                handled = true;
                break;
            case R.id.login_message_share_fb:
                final StickerData sd = (StickerData)msg.obj;

                // A sticker without a remote name has not been uploaded, so there is nothing to
                // link. The cancel is posted to the decor view so it runs after this method
                // returns, and the request copy is already stored to receive it.
                if(TextUtils.isEmpty(sd.getRemoteStickerName())){
                    currentShareFBrequest = Message.obtain(msg);
                    activity.getWindow().getDecorView().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dispatchFBSharingFinished(Activity.RESULT_CANCELED, null);
                        }
                    });
                    break;
                }


                currentShareFBrequest = Message.obtain(msg);
                shareStickerOnFb(sd);
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Runs callable at once when the bitmap is present; otherwise it downloads the image at the
     * configured sticker size and runs callable from the listener, with or without a bitmap.
     */
    private void makeSureStickerBitmap(@NotNull final StickerData stickerData, @NotNull final StickerDataCallable callable){
        if(stickerData.getSticker() != null){
            callable.call(stickerData);
        }else{
            if(webServiceClient == null){
                throw new RuntimeException("need web service to download sticker for export");
            }

            webServiceClient.getImage(stickerData.getRemoteStickerName(), Config.getStickerWidth(activity), Config.getStickerHeight(activity), "min" , new WebServiceListener<Bitmap>() {
                // Guards against the listener completing more than once: only the first bitmap is
                // stored, and the callable runs once for it.
                private boolean called = false;

                @Override
                public void onCompleted(Bitmap bitmap, boolean isCached) {
                    if(!called){
                        stickerData.setSticker(bitmap);
                        callable.call(stickerData);
                        called = true;
                    }
                }

                @Override
                public void onError(Exception e) {
                    // The callable is called without a bitmap here, so it must handle getSticker()
                    // returning null.
                    callable.call(stickerData);
                }
            });
        }
    }

    /**
     * Answers cancelled when there is no bitmap; otherwise it inserts the bitmap with the user
     * name as title and answers OK or cancelled, depending on whether MediaStore returned a URI.
     */
    private void exportStickerInGallery(@NotNull final StickerData stickerData){
        if(stickerData.getSticker() == null){
            dispatchExportGalleryComplete(Activity.RESULT_CANCELED);
        }else{
            final String imageIri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), stickerData.getSticker(), stickerData.getUserName(), "Football Album Sticker");

            // If the requester received the reply it gives its own feedback, so the Toast and the
            // analytics event are skipped.
            if(dispatchExportGalleryComplete(imageIri != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED)){
                return;
            }

            Toast exportNotice;

            if(imageIri != null){
                exportNotice = Toast.makeText(activity.getApplicationContext(),
                        R.string.sticker_exported_to_gallery_msg, Toast.LENGTH_LONG);
                FlurryAgent.logEvent("Saved sticker on the device", true);
            }else{
                exportNotice = Toast.makeText(activity.getApplicationContext(),
                        R.string.usernotice_error, Toast.LENGTH_LONG);
            }

            exportNotice.show();
        }
    }

    /**
     * Sends what=export id and arg1=result to the stored request's replyTo, and returns true only
     * if that send succeeded. A stored request is cleared either way, so a failed send returns
     * false and the caller falls back to a Toast.
     */
    private boolean dispatchExportGalleryComplete(int exportResult){
        if(currentGalleryExportRequest != null){
            if(currentGalleryExportRequest.replyTo != null){
                Message message = Message.obtain();
                message.what = R.id.login_message_export_in_gallery;
                message.arg1 = exportResult;

                try {
                    currentGalleryExportRequest.replyTo.send(message);
                    currentGalleryExportRequest = null;
                    return true;
                } catch (RemoteException e) {}
            }
            currentGalleryExportRequest = null;
        }

        return false;
    }

    /**
     * The sticker is stored for executeAction and the advert URI is requested; only on success
     * does the session step begin, and a server error cancels the share.
     */
    public void shareStickerOnFb(final StickerData stickerData){
        stickerAdUri = null;
        this.stickerData = stickerData;

        /**
         * before we run the action, we need to retrive from server a sticker image url used
         * to buld a sticker preview
         */
        webServiceClient.getAdvertFileUriForUser(stickerData.getRemoteStickerName(), new WebServiceListener<String> (){
            @Override
            public void onCompleted(String s, boolean isCached) {
                stickerAdUri = s;
                handleSessionAndRunAction();
            }

            @Override
            public void onError(Exception e) {
                Log.e("SharingController", "server error getting add sticker file name", e);
                dispatchFBSharingFinished(Activity.RESULT_CANCELED, null);
            }
        });

    }

    @Override
    protected void executeAction() {

        doShareStickerOnFb(stickerData);
    }

    @Override
    protected void onActionFailure() {
        dispatchFBSharingFinished(Activity.RESULT_CANCELED, null);
    }

    /**
     * Builds the feed-post parameters from string resources, a link made from the share site
     * address with an empty parameter map, and the advert URI as picture. It then posts them to
     * me/feed with the active Session through a RequestAsyncTask.
     */
    private void doShareStickerOnFb(@NotNull final StickerData stickerData) {

        Bundle postParams = new Bundle();
        postParams.putString("name",
                activity.getResources().getString(R.string.sticker_created_facebook_caption));
        postParams.putString("caption",
                activity.getResources().getString(R.string.sticker_created_facebook_caption));
        postParams.putString("description",
                activity.getResources().getString(R.string.sticker_created_facebook_description));

        HashMap<String, Object> linkParams = new HashMap<String, Object>();

        String shareSiteUrl = "http://peldanix.net/site/applink.aspx";

        String uriLink = StringUtil.replaceURLParams(shareSiteUrl, linkParams);
        postParams.putString("link", uriLink);

        postParams.putString("picture", stickerAdUri);

        final Request.Callback requestPostCallback = new Request.Callback() {

            @Override
            public void onCompleted(@NotNull Response response) {
                try {
                    // A response without a graph object throws NullPointerException here, which
                    // the catch below treats as a cancelled share.
                    final JSONObject object = response.getGraphObject().getInnerJSONObject();
                    try {
                        // Reading id checks that the post was created; a missing id cancels the
                        // share.
                        object.getString("id");
                    } catch (JSONException e) {
                        Log.i("SharingController", "JSON error "+ e.getMessage());
                        dispatchFBSharingFinished(Activity.RESULT_CANCELED, null);
                    }
                } catch (NullPointerException e){
                    if(!dispatchFBSharingFinished(Activity.RESULT_CANCELED, null)){
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.usernotice_error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The Toast with Facebook's error message appears only when no requester or
                // listener got the result.
                FacebookRequestError error = response.getError();
                if (error != null) {


                    if(!dispatchFBSharingFinished(Activity.RESULT_CANCELED, null)) {
                        Toast.makeText(activity.getApplicationContext(),
                                error.getErrorMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {

                    // Success path; the confirmation Toast appears only when nobody else was
                    // notified.
                    if(!dispatchFBSharingFinished(Activity.RESULT_OK, null)){
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getResources().getString(R.string.sticker_fb_share_success),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        };

        Request request = new Request(Session.getActiveSession(), "me/feed", postParams,
                HttpMethod.POST, requestPostCallback);

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    /**
     * Resets handlingFBsession, replies to the stored request with what=share id, arg1=result and
     * obj=postId, clears the request, then calls the listener. It returns true if a reply was sent
     * or the listener ran, and callers use false to show a Toast. On RESULT_OK a Flurry event
     * records the team name when stickerData is set.
     */
    private boolean dispatchFBSharingFinished(int result, String postId){
        boolean listenerCalled = false;

        //we are no longer handling the result
        handlingFBsession = false;
        if(currentShareFBrequest != null){
            if(currentShareFBrequest.replyTo != null){
                Message message = Message.obtain();
                message.what = R.id.login_message_share_fb;
                message.arg1 = result;
                message.obj = postId;

                try {
                    currentShareFBrequest.replyTo.send(message);
                    listenerCalled = true;
                } catch (RemoteException e) {}
            }

            currentShareFBrequest = null;
        }

        if(onFacebookSharingCompleteListener != null){
            onFacebookSharingCompleteListener.onComplete(result, postId);
            listenerCalled = true;
        }

        if(result == Activity.RESULT_OK){
            HashMap<String, String> params = new HashMap<String, String>();
            if(stickerData != null){
                params.put("Team Name", stickerData.getTeamName());
            }
            FlurryAgent.logEvent("Shared Sticker FB", params);
        }

        return listenerCalled;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if(stickerData != null){
            outState.putParcelable(SharingController.class.getName() + ":stickerData", stickerData);
        }

        if(stickerAdUri != null){
            outState.putString(SharingController.class.getName() + ":stickerAdUri", stickerAdUri);
        }
    }


    @Override
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        final String keyStickerData = SharingController.class.getName() + ":stickerData";
        final String keyStickerAdUri = SharingController.class.getName() + ":stickerAdUri";


        if(savedInstanceState != null){
            super.onRestoreInstanceState(savedInstanceState);

            if(savedInstanceState.containsKey(keyStickerData)){
                stickerData = savedInstanceState.getParcelable(keyStickerData);
            }

            if(savedInstanceState.containsKey(keyStickerAdUri)){
                stickerAdUri = savedInstanceState.getString(keyStickerAdUri);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        onFacebookSharingCompleteListener = null;
    }


    /**
     * Receives share outcomes, including cancels, in addition to any replyTo reply.
     */
    public static interface OnFacebookSharingCompleteListener{
        /**
         *
         * @param resultCode activity result code analogous to {@code Activity.RESULT_OK}
         * @param postId id of the post that was created on Facebook for this account
         */
        void onComplete(int resultCode, String postId);
    }

    /**
     * Continuation that makeSureStickerBitmap runs once the bitmap is present or its download has
     * ended.
     */
    private static interface StickerDataCallable{
        public void call(StickerData stickerData);
    }
}

/*
 * Handles two Handler messages for sticker flows. A league selection is forwarded to
 * LeagueSelectionListener. An upload request is stored in currentRequest, checked, and turned into
 * a startActivityForResult call for UploadStickerActivity. The owner must forward onActivityResult
 * here; it passes the outcome to dispatchExecuted, which replies to the stored request's replyTo
 * and calls StickerUploadedListsner. Only one request is tracked, so a newer request replaces an
 * older one before its result arrives.
 */
package net.peldanix.app.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.StickerData;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.app.sticker.upload.UploadStickerActivity;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StickerUploadController implements Handler.Callback, Disposable {
    /**
     * Bundle keys copied from a creation result into the upload Intent; only the StickerData key
     * is listed, and it is copied as a Parcelable.
     */
    @NotNull
    private List<String> stickerCreationBundleKeys =
            Arrays.asList(new String[]{ StickerData.INTENT_EXTRA_KEY });
    /**
     * Copy of the pending upload request; dispatchExecuted clears it whether or not a reply could
     * be sent.
     */
    @Nullable
    private Message currentRequest;
    /**
     * Nulled by dispose; launching an upload or posting a cancel needs it set.
     */
    @Nullable
    private Activity activity;
    private LeagueSelectionListener leagueSelectionListener;
    private StickerUploadedListsner stickerUploadedListsner;
    private final WebServiceClient client;

    public StickerUploadController(@Nullable Activity activity, WebServiceClient client) {
        this.activity = activity;
        this.client = client;
    }

    public static interface StickerUploadedListsner{
        void onStickerUploaded(int result, @Nullable StickerData stickerData);
    }
    public static interface LeagueSelectionListener{
        void onLeagueSelected(int result, @NotNull HashMap<String, String> data);
    }

    public StickerUploadedListsner getStickerUploadedListsner() {
        return stickerUploadedListsner;
    }

    public void setStickerUploadedListsner(StickerUploadedListsner stickerUploadedListsner) {
        this.stickerUploadedListsner = stickerUploadedListsner;
    }

    public LeagueSelectionListener getLeagueSelectionListener() {
        return leagueSelectionListener;
    }

    public void setLeagueSelectionListener(LeagueSelectionListener leagueSelectionListener) {
        this.leagueSelectionListener = leagueSelectionListener;
    }

    @Override
    public boolean handleMessage(@NotNull Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case R.id.login_user_first_time_after_country_selection:
                // The result code passed on is CreateStickerActivityDagger's league-selection
                // constant; the message counts as handled even when the data or the listener is
                // missing.
                final HashMap<String, String> selectionData = (HashMap<String, String>)msg.obj;

                if(selectionData != null && leagueSelectionListener != null){
                    leagueSelectionListener.onLeagueSelected(CreateStickerActivityDagger.GO_TO_USER_ACTIVITY_AFTER_LEAGUE_SELECTION, selectionData);
                }
                handled = true;
                break;
            case R.id.sticker_message_upload_sticker:
                Bundle bundle = null;
                StickerData stickerData = null;

                // A copy, since the sender's Looper recycles msg once it is handled.
                currentRequest = Message.obtain(msg);

                // A StickerData in obj takes precedence and is wrapped in a new Bundle; otherwise
                // the sticker is read from the message's data Bundle under the same key.
                if(msg.obj instanceof StickerData){
                    stickerData = (StickerData)msg.obj;
                    bundle = new Bundle();
                    bundle.putParcelable(StickerData.INTENT_EXTRA_KEY, stickerData);
                }else if(msg.getData() != null) {
                    bundle = msg.getData();
                    stickerData = bundle.getParcelable(StickerData.INTENT_EXTRA_KEY);
                }


                // Without a sticker the request is cancelled. The reply is posted so it runs after
                // handleMessage returns, and the message is reported as not handled.
                if(stickerData == null){
                    activity.getWindow().getDecorView().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dispatchExecuted(Activity.RESULT_CANCELED, null);
                        }
                    });
                    break;
                }

                /**
                 * If the sticker is the user's own, has not been uploaded yet and the user is not logged in, we cancel it
                 */
                if(stickerData.isOwnSticker() && TextUtils.isEmpty(stickerData.getRemoteStickerName()) && !client.isLoggedIn()){
                    activity.getWindow().getDecorView().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //canceling
                            dispatchExecuted(Activity.RESULT_CANCELED, null);
                        }
                    });
                    break;
                }
                // Reaching this point means the sticker is not the user's own, already has a
                // remote name, or the client is logged in.
                launchUploadSticker(bundle);
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Copies each listed key that is present into an Intent for UploadStickerActivity. It starts
     * the activity for a result with REQUEST_CODE_UPLOAD_STICKER, the code onActivityResult
     * matches.
     */
    public void launchUploadSticker(@NotNull Bundle stickerCreationResult){
            Intent intent = new Intent(activity, UploadStickerActivity.class);

            String bundleKey;
            for (Iterator<String> i = stickerCreationBundleKeys.iterator(); i.hasNext(); ) {
                bundleKey = i.next();
                if(stickerCreationResult.containsKey(bundleKey)){
                    if(StickerData.INTENT_EXTRA_KEY.equals(bundleKey)){
                        intent.putExtra(bundleKey, (Parcelable)stickerCreationResult.getParcelable(bundleKey));
                    }
                }
            }

            activity.startActivityForResult(intent, UploadStickerActivity.REQUEST_CODE_UPLOAD_STICKER);
    }


    /**
     * Returns true only for the upload request code, whatever the result code; for example,
     * RESULT_OK with the sticker extra becomes dispatchExecuted(RESULT_OK, sticker).
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        boolean finished = false;
        if (requestCode == UploadStickerActivity.REQUEST_CODE_UPLOAD_STICKER) {
            // A result that comes back with no Intent carries no sticker.
            StickerData result = data != null ? data.getParcelableExtra(StickerData.INTENT_EXTRA_KEY) : null;
            dispatchExecuted(resultCode, result);
            finished = true;
        }

        return finished;
    }

    private void dispatchExecuted(int resultCode, StickerData stickerData){
        // The reply carries only what and arg1; the sticker itself reaches only the listener.
        Message message = Message.obtain(null, R.id.sticker_message_upload_sticker);
        message.arg1 = resultCode;

        if(currentRequest != null && currentRequest.replyTo != null){
            try {
                currentRequest.replyTo.send(message);
            } catch (RemoteException e) {}
        }

        currentRequest = null;

        if(stickerUploadedListsner != null){
            stickerUploadedListsner.onStickerUploaded(resultCode, stickerData);
        }
    }

    @Override
    public void dispose() {
        // Only the activity reference is dropped; the listeners and any pending request are kept.
        activity = null;
    }
}

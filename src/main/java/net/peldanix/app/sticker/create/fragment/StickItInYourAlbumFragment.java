/*
 * Shows the sticker just created and lets the user share it or move on. The share button opens a
 * chooser. Item 0 uploads the sticker file, asks for an advert filename for the name returned,
 * builds a store link and presents the Facebook share dialog or the web-publish fallback. Item 1
 * asks the activity to export to the gallery. Next sends the chosen team, competition and country
 * to the server and, without waiting for a reply, dispatches an upload message with Facebook
 * sharing turned off. Lifecycle and activity results go to a UiLifecycleHelper, and activity
 * results also go to the active Facebook Session.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import net.peldanix.R;
import net.peldanix.app.StickerData;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StickItInYourAlbumFragment extends StickerFragment
        implements View.OnClickListener {

    /**
     * Set to the host activity in onAttach. It is used for resources, dialogs and casts to
     * CreateStickerActivityDagger, so the host must be of that type.
     */
    private Context context;
    /**
     * Created in onCreate for each fragment instance, and given saved state so a pending share
     * call can be restored.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * onNextClick does its work only while this is false.
     */
    private boolean waitingResult = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set when it is cast here.
        uiHelper = new UiLifecycleHelper((CreateStickerActivityDagger) context, null);
        uiHelper.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boarding_demo_stick_it_in_album, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView stickerImage = (ImageView)view.findViewById(R.id.stickit_sticker_image);
        // Only the local bitmap is used. If it is null, the image view is left empty.
        stickerImage.setImageBitmap(getModel().getStickerCreationModel().getSticker());

        view.findViewById(R.id.share_sticker_button).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both callbacks close and clear the progress dialog from shareOnFB. The null check covers
        // a result that arrives with no dialog showing.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Football", String.format("Error %s", String.format("Error: %s", error.toString())));

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                FlurryAgent.logEvent("Share Sticker_FB_Cancelled Appeared", false);
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                FlurryAgent.logEvent("Share Sticker_FB_Success Appeared", false);
            }
        });
        // The same result is also passed to the currently active Facebook Session, after the
        // dialog callbacks have run.
        Session.getActiveSession().onActivityResult((CreateStickerActivityDagger) context, requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper writes its pending-call state into outState, which uiHelper.onCreate reads
        // back when the fragment is recreated.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected void onNextClick() {
        if (!waitingResult) {
            // The IDs and the country code are sent as strings. Both listener methods are empty,
            // so success and failure are ignored, and the upload below starts without waiting for
            // this call.
            webServiceClient.updateUserCountryLeagueTeam(String.valueOf(
                    getModel().getClubTeam().getTeamID()),
                    String.valueOf(getModel().getClubTeam().getCompetitionID()),
                    String.valueOf(getModel().getUserCountryCode()),
                    new WebServiceListener<User>() {
                        @Override
                        public void onCompleted(User user, boolean intermediate) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
            uploadStickerIfCan();

            Map<String, String> flurryParams = new HashMap<String, String>();
            // "NewUser" is logged as the text "true" or "false", taken from the host activity.
            flurryParams.put("NewUser", ((CreateStickerActivityDagger) context).isNewUser() ? "true" : "false");
            FlurryAgent.logEvent("Skip Sharing Pressed", flurryParams, false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_sticker_button:
                showShareDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        // The item index picks the action: 0 shares on Facebook, 1 exports to the
                        // gallery, and any other index is ignored. These indexes depend on the
                        // item order in showShareDialog.
                        switch(item){
                            case 0: shareOnFB(); break;
                            case 1:
                                dispatchActivityMessage(
                                        R.id.login_message_export_in_gallery,
                                        StickerData.fromModel(getModel(), true));

                                Map<String, String> flurryParams = new HashMap<String, String>();
                                flurryParams.put("TeamName", getModel().getMe().getTeamName());
                                FlurryAgent.logEvent("Saved Sticker To Camera Roll", flurryParams, false);
                                break;
                            default: break;
                        }
                    }
                });
                break;
            default:
        }
    }

    private void uploadStickerIfCan() {
        // Facebook sharing is turned off both in the model and in the StickerData sent, so a
        // handler reading either one sees no share request.
        getModel().setShareOnFB(false);
        // The message has no handler of its own. Its what is the upload-sticker id and its obj is
        // the sticker data, and it is passed to the activity through dispatchActivityMessage.
        Message m = Message.obtain(null, R.id.sticker_message_upload_sticker);
        StickerData sd = StickerData.fromModel(getModel());
        sd.setShareOnFb(false);
        m.obj = sd;
        dispatchActivityMessage(m);
    }

    private void shareOnFB() {
        // The dialog is not cancelable, so back is routed to askCancel with this class's simple
        // name.
        progressDialog = new ProgressDialog(context) {
            @Override
            public void onBackPressed() {
                askCancel(StickItInYourAlbumFragment.class.getSimpleName());
            }
        };
        progressDialog.setMessage(getResources().getString(R.string.user_notice_uploading_sticker));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The sticker path must be an absolute file: URI string, such as "file:/path/sticker.png".
        // A malformed string makes URI.create throw, and a URI that is not a file makes the File
        // constructor throw, both before any upload starts.
        getWebServiceClient().postToMePreLogin(
                new File(URI.create(getModel().getStickerCreationModel().getStickerFilePath())),
                StickItInYourAlbumFragment.class.getSimpleName(),
                new WebServiceListener<String>() {
                    @Override
                    public void onCompleted(String response, boolean intermediate) {
                        // The upload's response is used as the sticker name, both for the advert
                        // filename request and in the store link.
                        getWebServiceClient().getAdvertFilename(response, new WebServiceListener<String>() {
                            @Override
                            public void onCompleted(String stickerResponse, boolean intermediate) {
                                // The link is app_store_link, then the uploaded name, the device
                                // language and a fixed uid. For example, language "en" appends
                                // "&lang_id=en&uid=427646378".
                                StringBuilder playStoreLink = new StringBuilder(context.getResources().getString(R.string.app_store_link));
                                playStoreLink.append(response);
                                playStoreLink.append("&lang_id=" + context.getResources().getConfiguration().locale.getLanguage());
                                playStoreLink.append("&uid=427646378");
                                // Intermediate responses are ignored. Only the final one opens the
                                // native share dialog, if supported, or else the web-publish
                                // fallback.
                                if (!intermediate) {
                                    if (FacebookDialog.canPresentShareDialog(context,
                                            FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                                        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                                                (CreateStickerActivityDagger) context)
                                                .setLink(playStoreLink.toString())
                                                .setPicture(stickerResponse)
                                                .build();
                                        // Tracking the pending call lets uiHelper match the later
                                        // onActivityResult to this dialog.
                                        uiHelper.trackPendingDialogCall(shareDialog.present());
                                    } else {
                                        handleWebPublishDialog(stickerResponse, playStoreLink.toString());
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, context.getResources().getString(R.string.net_error_generic), Toast.LENGTH_SHORT).show();
                                // A failure to get the advert filename closes the dialog in the
                                // same way as a failed upload.
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // If the upload fails, the advert request is never made. The user sees a
                        // toast and the progress dialog is closed.
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.net_error_generic), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                });
        // This event is logged as soon as the upload is sent, whatever its outcome.
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("TeamName", getModel().getMe().getTeamName());
        FlurryAgent.logEvent("Sharing Facebook", flurryParams, false);
    }
}

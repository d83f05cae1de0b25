/*
 * Shows the user's profile sticker and lets them share it on Facebook or export it to the gallery.
 * The preview uses the local bitmap if one exists, and otherwise loads the image remotely by the
 * model's remote sticker name. The share button opens a chooser. Item 0 shows a progress dialog,
 * asks the web service for an advert filename for the user's sticker, builds a store link, and
 * presents the Facebook share dialog or the web-publish fallback. Item 1 asks the activity to
 * export to the gallery. Facebook results come back through onActivityResult, which closes the
 * progress dialog. The instance is retained, and every lifecycle call is passed on to a
 * UiLifecycleHelper bound to the host activity.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.StickerData;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.app.sticker.create.controllers.CommandButtonViewController;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShareProfileStickerFragment extends StickerFragment implements View.OnClickListener {

    /**
     * Set to the host activity in onAttach. It is used for resources, dialogs, and the
     * CreateStickerActivityDagger casts, which fail if the host is any other activity type.
     */
    private Context context;
    /**
     * Receives the fragment's resume, pause, destroy and activity-result calls, and tracks the
     * pending share-dialog call.
     */
    private UiLifecycleHelper uiHelper;
    protected CommandButtonViewController shareFBController;
    protected CommandButtonViewController exportGalleryController;
    /**
     * Set by ShareProfileStickerFragment$$InjectAdapter.injectMembers, which also injects the
     * StickerFragment members. Package access lets that adapter write the field directly.
     */
    @Inject WebServiceClient webServiceClient;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The retained instance moves to a recreated activity, so its helper is made again for it.
        if (uiHelper != null) {
            uiHelper.onDestroy();
            uiHelper = new UiLifecycleHelper((CreateStickerActivityDagger)context, null);
            uiHelper.onCreate(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so onCreate runs once per fragment, not once per activity
        // recreation; onAttach makes the uiHelper again for each later activity.
        setRetainInstance(true);
        // onAttach runs before onCreate, so context already holds the host activity when it is
        // cast here.
        uiHelper = new UiLifecycleHelper((CreateStickerActivityDagger)context, null);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_share, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        NetworkImageView stickerImage = (NetworkImageView)view.findViewById(R.id.sticker_share_preview_image);
        // The local bitmap is preferred. It is null when there is no freshly created sticker, and
        // then the image is fetched by the remote name.
        if (getModel().getStickerCreationModel().getSticker() != null) {
            stickerImage.setImageBitmap(getModel().getStickerCreationModel().getSticker());
        }
        else {
            webServiceClient.getImage(getModel().getRemoteStickerName(), stickerImage);
        }
        Button shareStickerOnFB = (Button) view.findViewById(
                R.id.share_sticker_view_button);
        // The click is wired only if the layout contains this button.
        if (shareStickerOnFB != null) {
            shareStickerOnFB.setOnClickListener(this);
        }
        super.onViewCreated(view, savedInstanceState);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both callbacks close the progress dialog opened by shareOnFB and set it to null. The
        // null check makes a second callback, or a result with no dialog showing, do nothing to
        // the dialog.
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_sticker_view_button:
                // The item index picks the action: 0 shares on Facebook, 1 exports to the gallery,
                // and any other index is ignored. These indexes depend on the item order in
                // showShareDialog.
                showShareDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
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

    private void shareOnFB() {
        // The dialog is not cancelable, so back is routed to askCancel with this class's simple
        // name instead of just closing the dialog.
        progressDialog = new ProgressDialog(context) {
            @Override
            public void onBackPressed() {
                askCancel(ShareProfileStickerFragment.class.getSimpleName());
            }
        };
        progressDialog.setMessage(getResources().getString(R.string.user_notice_uploading_sticker));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The request is keyed by the user's sticker name. The listener may be called with
        // intermediate results before the final one.
        getWebServiceClient().getAdvertFilename(getModel().getMe().getStickerName(), new WebServiceListener<String>() {
            @Override
            public void onCompleted(String stickerResponse, boolean intermediate) {
                // The link is the app_store_link string, then the sticker name, the device
                // language and a fixed uid. For example, language "en" appends "&lang_id=en" and
                // then "&uid=427646378".
                StringBuilder playStoreLink = new StringBuilder(context.getResources().getString(R.string.app_store_link));
                playStoreLink.append(getModel().getMe().getStickerName());
                playStoreLink.append("&lang_id=" + context.getResources().getConfiguration().locale.getLanguage());
                playStoreLink.append("&uid=427646378");
                // Intermediate responses build the link but show nothing. Only the final response
                // opens a share UI.
                if (!intermediate) {
                    // The native share dialog is used when the installed Facebook app supports it.
                    // Otherwise the picture and link go to the web-publish fallback.
                    if (FacebookDialog.canPresentShareDialog(context,
                            FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                                (CreateStickerActivityDagger) context)
                                .setLink(playStoreLink.toString())
                                .setPicture(stickerResponse)
                                .build();
                        // Tracking the pending call lets uiHelper match the later onActivityResult
                        // to this dialog.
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
                // On a network error the user sees a toast and the progress dialog is closed.
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
        // This event is logged as soon as the request is sent, whatever its outcome.
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("TeamName", getModel().getMe().getTeamName());
        FlurryAgent.logEvent("Sharing Facebook", flurryParams, false);
    }

    protected void onShareFBclick(View view) {
        // Hands the Facebook share to the activity, with sticker data built from the model.
        dispatchActivityMessage(R.id.login_message_share_fb,
                StickerData.fromModel(getModel(), true));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

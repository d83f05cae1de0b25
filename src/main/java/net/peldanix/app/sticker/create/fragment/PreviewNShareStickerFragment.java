/*
 * Shows the last sticker-creation step: the sticker preview with a Done button, an
 * export-to-gallery action and a Facebook share toggle. Export sends a message to the activity and
 * waits for the reply through a callback that reports success or failure to the export controller.
 * Done records the share choice, sends the sticker upload message to the activity and stores the
 * user's team, competition and country through the web service, at most once per attach. A timed
 * analytics event runs from resume to pause.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;

import com.flurry.android.FlurryAgent;

import net.peldanix.R;
import net.peldanix.app.StickerData;
import net.peldanix.app.sticker.create.controllers.CommandButtonViewController;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewNShareStickerFragment extends ShareProfileStickerFragment {
    /**
     * Set after the first Done so further taps send nothing; cleared in onAttach.
     */
    private boolean hasStartedUpload=false;
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.sticker_preview_n_share, container, false);

        Button nextButton=(Button) rootView.findViewById(R.id.btn_next);
        nextButton.setText(getResources().getString(R.string.button_done));

        View backBtn=rootView.findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);

        // Overrides startCommand so the command sends the sticker data to the activity as an
        // export message and finishes the controller when the matching reply arrives.
        exportGalleryController=new CommandButtonViewController() {
            @Override
            public void startCommand() {
                super.startCommand();
                dispatchActivityAsyncMessage(
                        Message.obtain(null,
                                R.id.login_message_export_in_gallery,
                                StickerData.fromModel(getModel(), true)),
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                boolean ret = false;
                                if (msg.what == R.id.login_message_export_in_gallery) {
                                    // arg1 of the reply carries the activity result; only
                                    // RESULT_OK counts as success.
                                    exportGalleryController.onCommandFinished(msg.arg1 == Activity.RESULT_OK);
                                    ret = true;
                                }
                                // Replies with any other what are left unhandled.
                                return ret;
                            }
                        }
                );
            }
        };
        exportGalleryController.setTexts(R.string.viewsticker_save_to_photos,R.string.viewsticker_save_to_photos,R.string.sticker_exported_gallery_complete);
        exportGalleryController.handle((ViewGroup) rootView.findViewById(R.id.sticker_share_export_gallery));

        // This click listener replaces the one the controller set on the same view, and like it
        // runs the controller's command once, so the tap shows progress and the result.
        rootView.findViewById(R.id.sticker_share_export_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportGalleryController.startCommand();
                v.setOnClickListener(null);
            }
        });

        return(rootView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hasStartedUpload =false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timed event; onPause ends it under the same name.
        FlurryAgent.logEvent("Create Sticker Complete Appeared",true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Create Sticker Complete Appeared");
    }

    @Override
    protected void onShareFBclick(View v) {
        // A checkable view passes on its checked state; any other view turns sharing on.
        if(v instanceof Checkable) {
            getModel().setShareOnFB(((Checkable) v).isChecked());
        } else {
            getModel().setShareOnFB(true);
        }
    }

    @Override
    protected void onNextClick() {
        if(!hasStartedUpload) {
            // precondition, check if the checkbox is still checked
            View shareFbBtn = getView().findViewById(R.id.sticker_share_facebook);
            if(shareFbBtn instanceof Checkable) {
                getModel().setShareOnFB(((Checkable)shareFbBtn).isChecked());
            }
            final Message message = Message.obtain(null, R.id.sticker_message_upload_sticker);
            message.obj = StickerData.fromModel(getModel());

            // The upload is handled by the activity; this fragment only dispatches the message.
            dispatchActivityMessage(message);
            hasStartedUpload=true;

            // The team, competition and country code go to the service as strings; both callbacks
            // are empty, so neither the result nor an error changes anything on this screen.
            webServiceClient.updateUserCountryLeagueTeam(
                    String.valueOf(getModel().getClubTeam().getTeamID()),
                    String.valueOf(getModel().getClubTeam().getCompetitionID()),
                    String.valueOf(getModel().getUserCountryCode()),
                    new WebServiceListener<User>() {
                        @Override
                        public void onCompleted(User result, boolean cached) {

                        }

                        @Override
                        public void onError(Exception exception) {

                        }
                    }
            );
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the one-shot export listener before the view is torn down.
        getView().findViewById(R.id.sticker_share_export_gallery).setOnClickListener(null);
        super.onDestroyView();
    }
}

package net.peldanix.app.sticker.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;
import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ActivityRequests;
import net.peldanix.app.StickerData;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.Nullable;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Uploads the sticker file named by the StickerData extra, as the user's own sticker or as a
 * friend's, while a progress view shows. The result always holds the StickerData: RESULT_OK once
 * the server has the sticker, RESULT_CANCELED otherwise.
 */
public class UploadStickerActivity extends FragmentActivity {

    /**
     * Callers start this activity with this code and match its result on it.
     */
    public static final int REQUEST_CODE_UPLOAD_STICKER = ActivityRequests.obtainUniqueRequestCode();

    @Inject
    WebServiceClient client;

    @Nullable
    private StickerData stickerData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_upload);

        // StickerData is an app class, so the extras need the app's class loader to unparcel it.
        getIntent().setExtrasClassLoader(getClassLoader());
        stickerData = getIntent().getParcelableExtra(StickerData.INTENT_EXTRA_KEY);
        // Set at once, so leaving with Back during the upload, or after it failed, also returns the
        // sticker data.
        setResult(RESULT_CANCELED, getResultIntent());

        File stickerFile = getStickerFile();
        // The upload calls need a logged-in user; without one they have no parameters to send.
        if (stickerFile == null || !stickerFile.exists() || !client.isLoggedIn()) {
            // The caller gets the RESULT_CANCELED set above.
            finish();
            return;
        }

        // stickerData is not null here, since getStickerFile returned a file. A friend's sticker
        // is sent with the friend's email, and the returned users are not used.
        if (stickerData.isFriendsSticker()) {
            client.uploadFriendsSticker(stickerFile, stickerData.getLocalTeamId(), stickerData.getCompetitionId(),
                    stickerData.getFriendEmail(), new WebServiceListener<List<User>>() {
                        @Override
                        public void onCompleted(List<User> users, boolean intermediate) {
                            onUploaded();
                        }

                        @Override
                        public void onError(Exception e) {
                            onUploadFailed(e);
                        }
                    });
        } else {
            // Like LoginActivityDagger's default sticker, an unknown international team is sent as 0.
            client.uploadSticker(stickerFile, stickerData.getLocalTeamId(), stickerData.getCompetitionId(),
                    Math.max(stickerData.getInternationalTeamId(), 0),
                    stickerData.getUserName() == null ? "" : stickerData.getUserName(), new WebServiceListener<User>() {
                        @Override
                        public void onCompleted(User user, boolean intermediate) {
                            // The server names the stored sticker; the album and sharing use that name.
                            if (user != null && user.getStickerName() != null) {
                                // If the reply has no name, the remote name is left as it was.
                                stickerData.setRemoteStickerName(user.getStickerName());
                            }
                            onUploaded();
                        }

                        @Override
                        public void onError(Exception e) {
                            onUploadFailed(e);
                        }
                    });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This lets Calligraphy apply its fonts to the views this activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * The sticker file is the file URI kept in StickerData by StickerCreationController.
     */
    @Nullable
    private File getStickerFile() {
        // A missing data object or path makes onCreate finish with RESULT_CANCELED.
        if (stickerData == null || stickerData.getStickerFilePath() == null) {
            return null;
        }
        return new File(URI.create(stickerData.getStickerFilePath()).getPath());
    }

    private void onUploaded() {
        // The flag is set before the result intent is built, so the returned data reads as
        // uploaded.
        stickerData.setUploaded(true);
        setResult(RESULT_OK, getResultIntent());
        finish();
    }

    private void onUploadFailed(Exception e) {
        e.printStackTrace();
        // The application context is used because this activity finishes on the next line.
        Toast.makeText(getApplicationContext(), R.string.net_error_generic, Toast.LENGTH_SHORT).show();
        // The result stays the RESULT_CANCELED set in onCreate.
        finish();
    }

    private Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra(StickerData.INTENT_EXTRA_KEY, stickerData);
        return intent;
    }
}

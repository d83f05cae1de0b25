package net.peldanix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import net.peldanix.R;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.ImageChatMessage;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.PagedListAdapter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public class ChatController implements View.OnClickListener {

    private boolean sendingChat = false;
    private EditText typeMessage;
    private Button sendButton;
    private ProgressBar progressBar;

    protected ListView pullToRefreshView;
    private final ImageButton discardButton;
    private final ImageView chatImageView;
    private final ProfileFragment profileFragment;
    private PagedListAdapter<ChatMessage> chatAdapter;
    private WebServiceClient client;
    private Activity activity;

    public ChatController(View v,
                          PagedListAdapter<ChatMessage> chatAdapter,
                          WebServiceClient client,
                          Activity activity,
                          ListView pullToRefreshView,
                          ImageView imageView,
                          ImageButton discardButton, ProfileFragment profileFragment) {
        this.typeMessage = (EditText) v.findViewById(R.id.type_message);
        this.sendButton = (Button) v.findViewById(R.id.send_button);
        this.progressBar = (ProgressBar) v.findViewById(R.id.sentProgressBar);
        progressBar.setVisibility(View.GONE);
        this.sendButton.setOnClickListener(this);
        this.chatAdapter = chatAdapter;
        this.client = client;
        this.activity = activity;
        this.pullToRefreshView = pullToRefreshView;
        this.chatImageView = imageView;
        this.discardButton = discardButton;
        this.profileFragment = profileFragment;
    }

    private String getString(int resId) {
        return activity.getResources().getString(resId);
    }

    @Override
    public void onClick(@NotNull View v) {
        switch (v.getId()) {
            case R.id.send_button:
                if (typeMessage != null) {

                    // Empty text is sent only when an image is attached; otherwise the tap does
                    // nothing.
                    if (TextUtils.isEmpty(typeMessage.getText())) {
                        if (chatImageView.getDrawable() != null)
                            postChatMessage();
                    } else
                        postChatMessage();
                }
                break;
        }
    }

    private void clearChatImage() {
        chatImageView.setImageBitmap(null);
        chatImageView.setImageDrawable(null);
        chatImageView.setVisibility(View.GONE);
        discardButton.setVisibility(View.GONE);
    }


    public void postChatMessage() {

        // Guard against double taps: a second post is ignored until a response or an error clears
        // the flag.
        if (sendingChat) return;
        sendingChat = true;
        Drawable picture = chatImageView.getDrawable();
        setChatViewInProgress();
        // The text is escaped Java-style before sending, so quotes and newlines reach the server
        // as escape sequences.
        String commentToSend = StringEscapeUtils.escapeJava(typeMessage.getText().toString());
        // An image is flagged as 1 and type "3", text-only as 0 and "0"; the page size asks the
        // server for one page of chats back.
        client.postChatMessageReturnCID((picture == null ? 0 : 1), null, (picture == null ? "0" : "3"), commentToSend, chatAdapter.getPageSize(), new WebServiceListener<ImageChatMessage>() {
            @Override
            public void onCompleted(ImageChatMessage chatMessageResponseMessages, boolean isCached) {
                onCompleteCode(chatMessageResponseMessages, isCached);
            }

            @Override
            public void onError(Exception e) {
                onErrorCode();
            }
        });

        // Only MainActivityDagger supplies a user; elsewhere the team name is logged as null.
        User u = (activity instanceof MainActivityDagger) ? ((MainActivityDagger) activity).getCurrentUser() : null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Team Name", u != null ? u.getTeamName(): null);
        FlurryAgent.logEvent("Chat_Kick off a Conversation Appeared", params);
    }

    private void onCompleteCode(ImageChatMessage chatMessageResponseMessages, boolean isCached) {
        sendingChat = false;
        clearAndEnableMessageBody();
        // The returned chats replace the first page, from offset 0.
        chatAdapter.itemsLoaded(0, chatMessageResponseMessages.getChats());

        Bitmap pic = profileFragment.getBigChatPicture();
        // The full-size picture is uploaded only for a fresh response, so a cached reply never
        // triggers a second upload.
        if (pic != null && !isCached) {
            client.uploadChatImage(profileFragment.getBigChatPicture(), String.valueOf(chatMessageResponseMessages.getChatId()), "3");//upload big picture
            profileFragment.bigChatPicture = null;
        }

        clearChatImage();

        // This listener removes itself once the list reaches the top, so it fires only for the
        // scroll below.
        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0)
                    pullToRefreshView.setOnScrollListener(null);

            }
        });

        pullToRefreshView.smoothScrollToPosition(0);
        User u = (activity instanceof MainActivityDagger) ? ((MainActivityDagger) activity).getCurrentUser() : null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Team Name", u != null ? u.getTeamName(): null);
        FlurryAgent.logEvent("Chat_Kick off a Conversation Complete Appeared", params);
    }

    /**
     * Clears the in-flight flag first, so the retry button can start a new post.
     */
    private void onErrorCode() {
        sendingChat = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.failed_to_send_message))
                .setPositiveButton(getString(R.string.send_message_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        postChatMessage();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearAndEnableMessageBody();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Restores the state set by setChatViewInProgress.
     */
    public void clearAndEnableMessageBody() {
        clearMessageBody();
        sendButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        typeMessage.setEnabled(true);
        sendButton.setEnabled(true);
    }

    public void setChatViewInProgress() {
        typeMessage.setEnabled(false);
        sendButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void clearMessageBody() {
        typeMessage.setText("");
    }
}

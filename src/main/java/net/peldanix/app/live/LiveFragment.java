/*
 * Shows a live feed in a pull-to-refresh list whose rows come from an interleaving adapter, which
 * merges feed entries with day-boundary rows. It also lets the user post a text chat with an
 * optional camera photo. onCreateView wires the adapters, header, send, camera and discard
 * controls, and a camera result fills a small preview plus a larger inherited bitmap. Posting
 * disables input and sends the text, and the final completion uploads the large photo against the
 * returned chat id and scrolls to the top. A local broadcast while resumed, or a chat notification
 * while hidden, causes the list to refresh.
 */
package net.peldanix.app.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.DayBoundaryAdapter;
import net.peldanix.app.adapters.LiveAdapter;
import net.peldanix.app.chat.MessageReadStatusStore;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.ImageChatMessage;
import net.peldanix.model.LiveItem;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.InterleavingListAdapter;
import net.peldanix.support.dispatcher.MessageDispatcher;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LiveFragment extends ProfileFragment implements View.OnClickListener {
    @Inject WebServiceClient client;
    @Inject MessageDispatcher messageDispatcher;
    @Inject MessageReadStatusStore readStatusStore;

    private LiveAdapter liveAdapter;
    private DayBoundaryAdapter dayBoundaryAdapter;
    private InterleavingListAdapter interleavingListAdapter;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set when a chat notification arrives while the fragment is not visible, then cleared and
     * acted on in fragmentShown.
     */
    private boolean chatsDirty;
    /**
     * Only the first loadingStarted after a refresh reaches the superclass, so it sees a single
     * start per refresh.
     */
    private int loadCount; //keep track of any loads that happened between a start and stop

    private Context context;

    /**
     * Blocks a second post while a request is pending, and is reset on both the success path and
     * the error path.
     */
    private boolean sendingChat = false;

    private ProgressBar progressBar;
    private Button sendButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the error dialog and for looking up the current user through
        // MainActivityDagger.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(net.peldanix.R.layout.live_view, container, false);
        // Both dates start at epoch zero until loadingFinished sets the real range from the first
        // and last list items.
        dayBoundaryAdapter = new DayBoundaryAdapter(new Date(0), new Date(0), getActivity());
        // Its page size is read again later and sent with each posted chat.
        liveAdapter = new LiveAdapter(client, 5, getActivity(), this, messageDispatcher, readStatusStore);
        // The interleaving adapter serves as both the list's adapter and its item-click listener.
        interleavingListAdapter = new InterleavingListAdapter(new Adapter[] { liveAdapter, dayBoundaryAdapter }, false) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view; shift the rest past it.
                if (position != 0){
                    // Example: tapping the first row below the header arrives as position 1 and is
                    // passed on as 0, and taps on the header itself are ignored.
                    super.onItemClick(parent, view, position - 1, id);
                }
            }
        };

        // The inherited pullToRefreshLayout, pullToRefreshView and headerView are used only after
        // this call.
        onCreateView(true, interleavingListAdapter, view, inflater, container, savedInstanceState);

        customizePullListHeader(pullToRefreshLayout, getResources().getColor(R.color.live_color_pull_to_refresh_bar), getResources().getColor(R.color.live_color_loading_bar));

        pullToRefreshView.setOnItemClickListener(interleavingListAdapter);
        pullToRefreshView.setAdapter(interleavingListAdapter);
        // Adding the header is why onItemClick above subtracts one from each position.
        pullToRefreshView.addHeaderView(headerView);

        // Space between list items.
        int dividerHeightDp = 10;
        // Converts 10 dp to pixels for the screen density, so a density of 2.0 gives 20 px and a
        // density of 1.33 gives 13.3, which rounds to 13.
        int dividerHeightPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeightDp, getActivity().getResources().getDisplayMetrics()));
        pullToRefreshView.setDividerHeight(dividerHeightPx);
        // A transparent selector removes the default pressed highlight on rows.
        pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        sendButton = (Button)view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        progressBar = (ProgressBar)view.findViewById(R.id.sentProgressBar);
        progressBar.setVisibility(View.GONE);

        typeMessage = (EditText)view.findViewById(R.id.type_message);

        chatImageView = (ImageView)view.findViewById(R.id.send_chat_image_view);

        discardButton = (ImageButton) view.findViewById(R.id.send_chat_image_discard);
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardChatImage();
            }
        });

        View cameraButton = view.findViewById(R.id.chat_camera_icon);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();

                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("Football", "Saving picture failed " + ex.getLocalizedMessage());
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        // The file path is kept by createImageFile in bigChatImagePhotoPath,
                        // because EXTRA_OUTPUT makes the camera return no data Intent.
                        startActivityForResult(takePictureIntent, IMAGE_CAPTURE);
                    }
                }
            }
        });

        typeMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared the first time the field gains focus and is not restored
                // when focus leaves.
                if (hasFocus)
                typeMessage.setHint("");
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled captures skip this block and go straight to the
        // superclass.
        if (requestCode == IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            int height = 200;
            int width = 160;
            // The same file is decoded twice: a 160x200 preview for the compose area and a 600x800
            // bitmap kept for upload after the chat is posted.
            chatImageView.setImageBitmap(decodeSampledBitmapFromFile(bigChatImagePhotoPath, width, height));
            this.bigChatPicture = decodeSampledBitmapFromFile(bigChatImagePhotoPath, 600, 800);
            chatImageView.setVisibility(View.VISIBLE);
            discardButton.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadingStarted(int page) {
        // The post-increment compares the old count, so only the move from 0 to 1 calls the
        // superclass.
        if (loadCount++ == 0) {
            super.loadingStarted(page);
        }
    }

    @Override
    public void loadingFinished(int page, boolean moreToCome) {
        // This is checked only when assertions are enabled, and it expects a final finish to
        // follow at least one start.
        assert moreToCome || loadCount > 0;

        View listViewProgressBar = pullToRefreshLayout.findViewById(R.id.listview_progress_bar);
        // The list's progress bar is hidden on every finish, whether partial or final.
        listViewProgressBar.setVisibility(View.GONE);

        // Partial results (moreToCome true) stop here, so the superclass and the day range see
        // only the final one.
        if (!moreToCome) {
            super.loadingFinished(page, moreToCome);

            // Set boundaries on the adapter to know where to put day boundaries
            if (interleavingListAdapter.getCount() > 0) {
                // The range spans the first and last entries of the combined list, and an empty
                // list keeps the previous range.
                dayBoundaryAdapter.setDateRange(((LiveItem) interleavingListAdapter.getItem(0)).getDate(), ((LiveItem) interleavingListAdapter.getItem(interleavingListAdapter.getCount() - 1)).getDate());
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Resetting the count before the superclass refresh lets the next loadingStarted pass
        // through again.
        loadCount = 0;
        super.onRefreshStarted(view);
        dayBoundaryAdapter.setDateRange(new Date(0), new Date(0)); // reset the day range, the list reloads from the top
    }

    @Override
    protected boolean isFlurryTimedEvent() {
        // Marks the page event as timed, which matches logEvent with true in onResume and
        // endTimedEvent in onPause.
        return true;
    }

    @Override
    protected String getFlurryEventKey() {
        return "All Page Appeared";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen for new chats
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any new-message broadcast reloads the whole combined list.
                    interleavingListAdapter.refresh();
                }
            };
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(getString(R.string.new_message_event)));

        FlurryAgent.logEvent(getFlurryEventKey(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);

        FlurryAgent.endTimedEvent(getFlurryEventKey());
    }

    @Override
    protected void fragmentShown() {
        super.fragmentShown();

        // Refresh on pager if there was a chat since last view
        if (chatsDirty) {
            // The flag is cleared before the refresh, so one pending chat causes exactly one
            // reload when the fragment is shown.
            chatsDirty = false;
            interleavingListAdapter.refresh();
        }
    }

    @Override
    public void onNewNotification(String type, boolean shown, Object... params) {
        // Only care if chat and not displayed to user
        if (!getUserVisibleHint() && "chat".equals(type)) {
            chatsDirty = true;
        }
    }

    @Override
    public void onClick(@NotNull View v) {
        switch(v.getId()) {
            case R.id.send_button:
                // Sending needs either text or an attached picture, so an empty field with no
                // image does nothing.
                if (typeMessage != null && (!TextUtils.isEmpty(typeMessage.getText()) || chatImageView.getDrawable() != null)) {
                    postChatMessage();
                }
                break;
        }
    }

    private void clearChatImage() {
        // Clearing both the bitmap and the drawable makes getDrawable return null, which onClick
        // and postChatMessage rely on to tell whether a picture is attached.
        chatImageView.setImageBitmap(null);
        chatImageView.setImageDrawable(null);
        chatImageView.setVisibility(View.GONE);
        discardButton.setVisibility(View.GONE);
    }

    public void postChatMessage() {
        if (!sendingChat) {
            sendingChat = true;
            // The attached picture is read first, and its presence chooses the codes sent below.
            Drawable picture = chatImageView.getDrawable();
            setChatViewInProgress();
            // Java-style escaping turns a newline into backslash-n and a quote into
            // backslash-quote before the text is sent.
            String escapedString  = StringEscapeUtils.escapeJava(typeMessage.getText().toString());
            // With a picture the first and third arguments are 1 and "3", and without one they are
            // 0 and "0". The image itself is not sent here but uploaded later in onCompleteCode.
            client.postChatMessageReturnCID(
                    picture == null ? 0 : 1,
                    null,
                    picture == null ? "0" : "3",
                    escapedString,
                    liveAdapter.getPageSize(),
                    new WebServiceListener<ImageChatMessage>() {
                @Override
                public void onCompleted(ImageChatMessage imageChatMessages, boolean isIntermediate) {
                    // Intermediate callbacks also run the completion path, but the image upload
                    // waits for the final one.
                    onCompleteCode(imageChatMessages.getChats(), isIntermediate);
                }

                @Override
                public void onError(Exception error) {
                    onErrorCode();
                }
            });

            User u;
            // The current user can only be found when the context is a MainActivityDagger, and
            // otherwise the team name is logged as null.
            if (context instanceof MainActivityDagger){
                u= ((MainActivityDagger)context).getCurrentUser();
            }else{
                u = null;
            }

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("Team Name", u != null ? u.getTeamName() : null);
            FlurryAgent.logEvent("Chat_Kick off a Conversation Appeared", parameters);
        }
    }

    private void onCompleteCode(List<ChatMessage> messages, boolean isIntermediate) {
        sendingChat = false;
        clearAndEnableMessageBody();
        interleavingListAdapter.refresh();
        Bitmap picture = getBigChatPicture();
        if (picture != null && !isIntermediate) {
            // The first returned message is taken as the new chat, and its id labels the uploaded
            // bitmap. Nulling the field afterwards keeps a later callback from uploading it again.
            client.uploadChatImage(getBigChatPicture(), String.valueOf(messages.get(0).getChatId()), "3");
            bigChatPicture = null;
        }

        // This runs on intermediate results too, so the preview is hidden while bigChatPicture may
        // still be waiting for the final callback.
        clearChatImage();
        // The listener removes itself once the first row is visible, so it lasts only for the
        // scroll to the top started below.
        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    pullToRefreshView.setOnScrollListener(null);
                }
            }
        });
        pullToRefreshView.smoothScrollToPosition(0);
        User u;
        if (context instanceof MainActivityDagger){
            u= ((MainActivityDagger)context).getCurrentUser();
        }else{
            u = null;
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Team Name", u != null ? u.getTeamName() : null);
        FlurryAgent.logEvent("Chat_Kick off a Conversation Complete Appeared", parameters);
    }

    private void onErrorCode() {
        sendingChat = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A non-cancelable dialog forces a choice. Retry posts again with the text and picture
        // still in place, because the error path cleared neither.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.failed_to_send_message))
                .setPositiveButton(getString(R.string.send_message_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        postChatMessage();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel clears the text and re-enables input, but leaves any attached
                        // picture in the preview.
                        clearAndEnableMessageBody();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Undoes setChatViewInProgress after emptying the text: shows the send button, hides the
     * spinner and re-enables both controls.
     */
    public void clearAndEnableMessageBody() {
        clearMessageBody();
        sendButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        typeMessage.setEnabled(true);
        sendButton.setEnabled(true);
    }

    /**
     * Disables the text field and swaps the send button for the spinner, so the button cannot be
     * tapped while a post is pending.
     */
    public void setChatViewInProgress() {
        typeMessage.setEnabled(false);
        sendButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }


    private void clearMessageBody() {
        typeMessage.setText("");
    }


}

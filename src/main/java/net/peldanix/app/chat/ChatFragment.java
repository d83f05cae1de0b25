/*
 * Chat screen built on ProfileFragment: it fills the inherited pull-to-refresh list with a
 * ChatAdapter and wires up the message box, camera capture and image discard. The ChatController
 * constructed at the end of view creation receives these views along with the adapter. Between
 * onResume and onPause a local broadcast receiver listens for the new-message event and refreshes
 * the list and scrolls it to the top. "chat" notifications that arrive while the fragment is not
 * visible set a dirty flag, which fragmentShown consumes with a single refresh.
 */
package net.peldanix.app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ChatController;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.ChatAdapter;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dispatcher.MessageDispatcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatFragment extends ProfileFragment {

  @Inject WebServiceClient client;
  @Inject MessageDispatcher messageDispatcher;
  @Inject MessageReadStatusStore readStatusStore;

  private BroadcastReceiver broadcastReceiver;
  @Nullable private ChatAdapter chatAdapter;
  private boolean chatsDirty;

  @Nullable
  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The superclass creates its view first; the overloaded onCreateView below sets up the
    // inherited pullToRefreshLayout and pullToRefreshView, so it must run before they are
    // customized.
    super.onCreateView(inflater, container, savedInstanceState);

    View content = inflater.inflate(R.layout.chat_view, container, false);

    // A new adapter is built each time the view is created and is also the list's click listener.
    chatAdapter = new ChatAdapter(client, getActivity(), this, messageDispatcher, readStatusStore);
    onCreateView(true, chatAdapter, content, inflater, container, savedInstanceState);
    customizePullListHeader(pullToRefreshLayout, getResources().getColor(R.color.chat_color_pull_to_refresh_bar),
      getResources().getColor(R.color.chat_color_loading_bar));
    pullToRefreshView.setOnItemClickListener(chatAdapter);
    pullToRefreshView.setAdapter(chatAdapter);
    pullToRefreshView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    // Row spacing is 10 dp converted to pixels, e.g. 20 px at density 2.0.
    int dividerHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      10f,getActivity().getResources().getDisplayMetrics()));
    pullToRefreshView.setDividerHeight(dividerHeight);

    typeMessage = (EditText) content.findViewById(R.id.type_message);

    chatImageView = (ImageView) content.findViewById(R.id.send_chat_image_view);
    discardButton = (ImageButton) content.findViewById(R.id.send_chat_image_discard);
    discardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        discardChatImage();
      }
    });
    View chatCameraIcon = content.findViewById(R.id.chat_camera_icon);
    chatCameraIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle image capture, the tap does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
          File photoFile = null;
          try {
            // If the file cannot be created, the error is only logged and photoFile stays null, so
            // the camera is not launched.
            photoFile = createImageFile();
          } catch (IOException ex) {
            Log.e("Football", "Saving picture failed " + ex.getLocalizedMessage());
          }

          if (photoFile != null) {
            // With EXTRA_OUTPUT the camera writes the full image to that file, so onActivityResult
            // decodes from the stored path and not from the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, IMAGE_CAPTURE);
          }
        }
      }
    });
    typeMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus){
          // The hint is cleared when the box gains focus and is not restored when it loses focus.
          typeMessage.setHint("");
        }

      }
    });
    // No reference to the controller is kept here; whatever it does must be set up by its
    // constructor.
    new ChatController(content, chatAdapter, client, getActivity(),pullToRefreshView,chatImageView,discardButton,this);
    return content;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
      // The same photo is decoded twice: a small 160x200 version for the preview and a 600x800
      // bitmap kept in bigChatPicture.
      chatImageView.setImageBitmap(decodeSampledBitmapFromFile(bigChatImagePhotoPath, 160, 200));
      bigChatPicture = decodeSampledBitmapFromFile(bigChatImagePhotoPath, 600, 800);
      chatImageView.setVisibility(View.VISIBLE);
      discardButton.setVisibility(View.VISIBLE);
    }
    // Every result reaches the superclass, including ones this method has already handled.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The receiver is built once and reused; each registration here is matched by the unregister
    // in onPause.
    if (broadcastReceiver == null) {
      broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          refreshContentAndScrollUp();
        }
      };
    }
    LocalBroadcastManager
      .getInstance(getActivity())
      .registerReceiver(broadcastReceiver,
        new IntentFilter(getString(R.string.new_message_event)));

    // A timed event, ended in onPause, so its duration covers the time the chat was in the
    // foreground.
    FlurryAgent.logEvent("Chat Appeared", true);

  }


  @Override
  public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);

    FlurryAgent.endTimedEvent("Chat Appeared");

  }

  private void refreshContentAndScrollUp() {
    chatAdapter.refresh();
    pullToRefreshView.smoothScrollToPosition(0);
  }

  @Override
  protected void fragmentShown() {
    super.fragmentShown();
    // The flag is cleared before refreshing, so a notification that comes in during the refresh
    // marks the chats dirty again.
    if (chatsDirty) {
      chatsDirty = false;
      refresh();
    }
  }

  @Override
  public void onNewNotification(String type, boolean shown, Object... params) {
    // Only non-visible chat notifications are recorded; shown and params are ignored.
    if (!getUserVisibleHint() && "chat".equals(type)) {
      chatsDirty = true;
    }
  }

}

/*
 * Shows top-level chat messages ten per page, ordered by latest comment time descending, with
 * separate incoming and outgoing row layouts. Each bound row merges the message's read state with
 * a MessageReadStatusStore to style its comment badge. Clicking a row opens the comment thread and
 * marks the message read. Taps on a message's avatar are caught by a GestureDetector and turned
 * into a sticker popup Message sent through the MessageDispatcher.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.util.List;

import net.peldanix.R;
import net.peldanix.app.chat.CommentsActivity;
import net.peldanix.app.chat.MessageReadStatusStore;
import net.peldanix.model.ChatMessage;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.dispatcher.MessageDispatcher;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatAdapter extends AbstractAdapter<ChatMessage> implements AdapterView.OnItemClickListener {

  // Messages dispatcher handler
  private MessageDispatcher messageDispatcher;
  private final MessageReadStatusStore readStatusStore;

  /**
   * On down, the touched avatar is recorded as the gesture's related view; the GestureDetector
   * then runs, and the view is cleared on up or outside. A single tap therefore fires the sticker
   * click for exactly the view that was pressed.
   */
  private View.OnTouchListener onStickerTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      boolean res;
      switch (event.getAction()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN: {
          stickerGestureLiustener.relatedView = v;
        }
        break;
      }
      res = gestureDetector.onTouchEvent(event);
      switch (event.getAction()) {
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE: {
          stickerGestureLiustener.relatedView = null;
        }
        break;
      }
      return res;
    }
  };

  // Chat sticker click listener
  private View.OnClickListener onChatStickerClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The row's message is stored under key_chat_item at bind time; a view without it dispatches
      // nothing.
      ChatMessage chatMessage = (ChatMessage) v.getTag(R.id.key_chat_item);
      if (chatMessage != null) {
        // Message.obtain takes a pooled Message; the dispatcher receives the sticker popup id as
        // what and the chat message as obj.
        Message message = Message.obtain();
        message.what = R.id.user_message_popup_sticker;
        message.obj = chatMessage;
        messageDispatcher.dispatchMessage(message);
      }
    }
  };

  private GestureDetector gestureDetector;

  /**
   * Gesture listener for the stickers which is used to dispatch click events
   */
  private class ViewSimpleOngestureListener extends GestureDetector.SimpleOnGestureListener {
    View relatedView;

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      boolean result = false;
      if (relatedView != null) {
        onChatStickerClickListener.onClick(relatedView);
        result = true;
      }
      return result;
    }
  }

  private ViewSimpleOngestureListener stickerGestureLiustener = new ViewSimpleOngestureListener();

  static class ViewHolder {
    NetworkImageView userAvatar;
    NetworkImageView chatImageView;
    TextView userName;
    TextView commentBody;
    TextView sendCommentDate;
    TextView commentChatIcon;
    TextView commentChatText;
  }

  public ChatAdapter(WebServiceClient client, @NotNull Context context, @Nullable LoadListener listener, MessageDispatcher messageDispatcher, MessageReadStatusStore readStatusStore) {
    // Pages hold ten messages. The gesture listener field is already set here, since field
    // initializers run before the constructor body.
    super(10, client, context, listener);
    this.messageDispatcher = messageDispatcher;
    this.readStatusStore = readStatusStore;
    gestureDetector = new GestureDetector(context, stickerGestureLiustener);
  }

  @Override
  protected void loadItems(int page, int pageSize, ChatMessage lastItemOnPage, Object tag, WebServiceListener<List<ChatMessage>> listener) {
    // Requests the page after lastItemOnPage, sorted by last comment time with the newest first
    // and then by chat id; the adapter itself is passed as the request tag.
    getClient().getChatMessages(pageSize, lastItemOnPage, "LastComment DESC, C_ID ASC", "R_C_ID=0" /*only parents chat*/, this, listener);
  }

  @Override
  public int getViewTypeCount() {
    // Two view types make recycled rows come back only for the matching layout: 1 for the user's
    // own messages (outgoing) and 0 for others (incoming).
    return 2;
  }

  @Override
  public int getItemViewType(@NotNull ChatMessage item) {
    return item.isMyChat() ? 1 : 0;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, ChatMessage item) {
    final Intent intent = new Intent(getContext(), CommentsActivity.class);
    // The whole message is serialized to JSON, so CommentsActivity receives it as a string extra
    // keyed by the chat_item resource string.
    final String jsonMessage = new Gson().toJson(item);
    intent.putExtra(getContext().getString(R.string.chat_item), jsonMessage);
    getContext().startActivity(intent);
    // Marking the message read and notifying rebinds the visible rows, so this message's badge is
    // restyled as read.
    readStatusStore.markRead(item, null);
    notifyDataSetChanged();
  }

  @Nullable
  @Override
  public View getView(@NotNull ChatMessage item, @Nullable View view, ViewGroup parent) {
    ViewHolder viewHolder;
    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // The layout is chosen only when inflating; a recycled view already fits because
      // getItemViewType keeps the two types apart.
      view = inflater.inflate(getItemViewType(item) == 1 ? R.layout.chat_list_outgoing_item : R.layout.chat_list_incoming_item, parent, false);

      viewHolder = new ViewHolder();
      viewHolder.commentChatIcon = (TextView) view.findViewById(R.id.commentChatIcon);
      viewHolder.sendCommentDate = (TextView) view.findViewById(R.id.sentDate);
      viewHolder.commentBody = (TextView) view.findViewById(R.id.body);
      viewHolder.userName = (TextView) view.findViewById(R.id.playerName);
      viewHolder.userAvatar = (NetworkImageView) view.findViewById(R.id.avatar);
      viewHolder.chatImageView = (NetworkImageView) view.findViewById(R.id.chat_message_image_view);
      viewHolder.commentChatText = (TextView) view.findViewById(R.id.commentChatText);

      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }
    viewHolder.sendCommentDate.setText(getFormattedDate(item.getLastComment()));
    // The stored comment is Java-escaped, so a stored backslash-n sequence is shown as a real line
    // break.
    viewHolder.commentBody.setText(StringEscapeUtils.unescapeJava(item.getComment()));
    viewHolder.userName.setText(item.getFullName());


    getClient().getImage(item.getStickername(), viewHolder.userAvatar);

    bindChatImage(item, viewHolder.chatImageView);

    // Once read, a message stays read, whether its own flag or the store marks it. Read badges
    // show green text on a white bubble and unread ones white text on a yellow bubble, each
    // mirrored for the user's own messages.
    item.setIsRead(item.isRead() || readStatusStore.isRead(item));
    if (item.isRead()) {
      viewHolder.commentChatIcon.setTextColor(getContext().getResources().getColor(R.color.chat_green_text_color));
      viewHolder.commentChatIcon.setBackgroundDrawable(item.isMyChat() ? getContext().getResources().getDrawable(R.drawable.comment_numb_cont_white_rev) : getContext().getResources().getDrawable(R.drawable.comment_numb_cont_white));
    } else {
      viewHolder.commentChatIcon.setTextColor(Color.WHITE);
      viewHolder.commentChatIcon.setBackgroundDrawable(item.isMyChat() ? getContext().getResources().getDrawable(R.drawable.comment_bubble_yellow_reverse) : getContext().getResources().getDrawable(R.drawable.comment_bubble_yellow));
    }

    // With 0 comments the badge is hidden and the row prompts the user to add one. With 1 comment
    // the singular label is used; 3 comments show the badge "3" and the plural label.
    if (item.getCommentCount() > 0) {
      viewHolder.commentChatIcon.setVisibility(View.VISIBLE);
      viewHolder.commentChatIcon.setText(String.valueOf(item.getCommentCount()));
      viewHolder.commentChatText.setText(item.getCommentCount() == 1 ? getContext().getString(R.string.chat_comment) : getContext().getString(R.string.chat_comments));
    } else {
      viewHolder.commentChatIcon.setText("");
      viewHolder.commentChatIcon.setVisibility(View.GONE);
      viewHolder.commentChatText.setText(getContext().getString(R.string.add_comment));
    }
    // Listeners and the tag are reset on every bind, so a recycled avatar refers to the message
    // now shown.
    viewHolder.userAvatar.setOnTouchListener(onStickerTouchListener);
    viewHolder.userAvatar.setOnClickListener(onChatStickerClickListener);
    viewHolder.userAvatar.setTag(R.id.key_chat_item, item);
    return view;
  }
}

package net.peldanix.app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.adapters.AbstractAdapter;
import net.peldanix.model.ChatMessage;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The comment thread of one chat, passed in as Gson JSON under the chat_item key: the chat on
 * top, its comments oldest first in pages, and a bar to post a new comment. The screens that open
 * the thread mark it read; each loaded page marks it read up to the newest comment loaded.
 */
public class CommentsActivity extends FragmentActivity implements AbstractAdapter.LoadListener, View.OnClickListener {

  private static final String SORT_ORDER = "CommentDate ASC, C_ID ASC";

  @Inject WebServiceClient client;
  @Inject MessageReadStatusStore readStatusStore;

  private ChatMessage parentChat;
  private CommentsAdapter commentsAdapter;
  private ListView listView;
  private View footerView;
  private EditText typeMessage;
  private Button sendButton;
  private ProgressBar progressBar;
  private boolean sendingComment = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat_comments_view);

    parentChat = new Gson().fromJson(getIntent().getStringExtra(getString(R.string.chat_item)), ChatMessage.class);

    if (getActionBar() != null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setTitle(getString(R.string.chat_comments));
    }

    commentsAdapter = new CommentsAdapter(client, this, this, parentChat);
    listView = (ListView) findViewById(R.id.comments_list);
    // The chat itself heads the thread; it is not clickable.
    listView.addHeaderView(commentsAdapter.getView(parentChat, null, listView), null, false);
    footerView = LayoutInflater.from(this).inflate(R.layout.footer_spinner_listview, listView, false);
    listView.addFooterView(footerView, null, false);
    // Follows new rows to the bottom while the last row is in view, e.g. after posting.
    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

    typeMessage = (EditText) findViewById(R.id.type_message);
    sendButton = (Button) findViewById(R.id.send_button);
    progressBar = (ProgressBar) findViewById(R.id.sentProgressBar);
    progressBar.setVisibility(View.GONE);
    sendButton.setOnClickListener(this);

    listView.setAdapter(commentsAdapter);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
  }

  @Override
  protected void onDestroy() {
    client.cancel(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void loadingStarted(int page) {
    footerView.setVisibility(View.VISIBLE);
  }

  @Override
  public void loadingFinished(int page, boolean intermediate) {
    footerView.setVisibility(View.GONE);
    markCommentsRead();
  }

  /**
   * Marks the thread read up to the newest comment loaded, which may be newer than the chat's own
   * last comment date.
   */
  private void markCommentsRead() {
    int count = commentsAdapter.getCount();
    readStatusStore.markRead(parentChat, count > 0 ? commentsAdapter.getItem(count - 1).getCommentDate() : null);
  }

  @Override
  public void onClick(@NotNull View v) {
    if (v.getId() == R.id.send_button && !TextUtils.isEmpty(typeMessage.getText())) {
      postComment();
    }
  }

  private void postComment() {
    if (sendingComment) return;
    sendingComment = true;
    typeMessage.setEnabled(false);
    sendButton.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    // Escaped as ChatController does; rows unescape on display.
    String comment = StringEscapeUtils.escapeJava(typeMessage.getText().toString());
    client.postComment(parentChat, commentsAdapter.getFilter(), comment, commentsAdapter.getPageSize(), null, new WebServiceListener<List<ChatMessage>>() {
      @Override
      public void onCompleted(List<ChatMessage> comments, boolean intermediate) {
        sendingComment = false;
        clearAndEnableMessageBody();
        // The reply is the first page of the thread; later pages load again as the list scrolls
        // to the new comment at the bottom.
        commentsAdapter.itemsLoaded(0, comments);
        markCommentsRead();
        listView.setSelection(commentsAdapter.getCount());
      }

      @Override
      public void onError(Exception e) {
        sendingComment = false;
        new AlertDialog.Builder(CommentsActivity.this)
          .setCancelable(false)
          .setMessage(getString(R.string.failed_to_send_message))
          .setPositiveButton(getString(R.string.send_message_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              postComment();
            }
          })
          .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              clearAndEnableMessageBody();
            }
          })
          .create().show();
      }
    });
  }

  private void clearAndEnableMessageBody() {
    typeMessage.setText("");
    typeMessage.setEnabled(true);
    sendButton.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  /**
   * The comments of one chat in pages of ten, drawn with the chat list's row layouts.
   */
  static class CommentsAdapter extends AbstractAdapter<ChatMessage> {

    private final ChatMessage parentChat;

    CommentsAdapter(WebServiceClient client, @NotNull Context context, @Nullable LoadListener listener, ChatMessage parentChat) {
      super(10, client, context, listener);
      this.parentChat = parentChat;
    }

    String getFilter() {
      return "R_C_ID=" + parentChat.getCID();
    }

    @Override
    protected void loadItems(int page, int pageSize, ChatMessage lastItemOnPage, Object tag, WebServiceListener<List<ChatMessage>> listener) {
      getClient().getChatComments(pageSize, lastItemOnPage, parentChat.getCID(), SORT_ORDER, getFilter(), tag, listener);
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public int getItemViewType(@NotNull ChatMessage item) {
      return item.isMyChat() ? 1 : 0;
    }

    @Nullable
    @Override
    public View getView(@NotNull ChatMessage item, @Nullable View view, ViewGroup parent) {
      if (view == null) {
        view = LayoutInflater.from(getContext()).inflate(getItemViewType(item) == 1 ? R.layout.chat_list_outgoing_item : R.layout.chat_list_incoming_item, parent, false);
      }
      ((TextView) view.findViewById(R.id.sentDate)).setText(getFormattedDate(item.getCommentDate()));
      ((TextView) view.findViewById(R.id.body)).setText(StringEscapeUtils.unescapeJava(item.getComment()));
      ((TextView) view.findViewById(R.id.playerName)).setText(item.getFullName());
      getClient().getImage(item.getStickername(), (NetworkImageView) view.findViewById(R.id.avatar));
      bindChatImage(item, (NetworkImageView) view.findViewById(R.id.chat_message_image_view));

      // Comments have no comments of their own.
      view.findViewById(R.id.commentChatIcon).setVisibility(View.GONE);
      view.findViewById(R.id.commentChatText).setVisibility(View.GONE);
      return view;
    }
  }
}

/*
 * Base for the app's paged list adapters. The final loadItems wraps each page request with
 * LoadListener calls, passes the loaded items or a failure to the PagedListAdapter base through
 * itemsLoaded, and leaves the request itself to a subclass hook. Subclasses also share helpers
 * built on the one Context: a locale-aware date format, masking of team shirt images and lookup of
 * cached ones, and binding of chat image attachments that open a popup when clicked.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.chat.ChatImagePopUp;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.Team;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.PagedListAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractAdapter<T> extends PagedListAdapter<T> implements PagedListAdapter.ItemLoader<T> {

  private final WebServiceClient client;
  /**
   * Built once per adapter from the device locale, giving for example "Tue, 14:05": the
   * abbreviated weekday, then 24-hour time. SimpleDateFormat keeps internal state, so this shared
   * instance must not be used from several threads at once.
   */
  protected final SimpleDateFormat DATE_FORMAT;
  private final String CHAT_DIALOG_TAG = ChatImagePopUp.class.getName();
  @Nullable
  private final LoadListener listener;
  @NotNull
  private final Context context;

  protected AbstractAdapter(int pageSize, WebServiceClient client, @NotNull Context context, @Nullable LoadListener listener) {
    super(pageSize);
    this.client = client;
    this.context = context;
    this.listener = listener;

    this.DATE_FORMAT = new SimpleDateFormat("EEE, HH:mm", context.getResources()
        .getConfiguration().locale);


  }

  protected Context getContext() {
    return context;
  }

  protected WebServiceClient getClient() {
    return client;
  }

  /**
   * loadingStarted is called before the subclass issues the request; loadingFinished is called
   * from the completion or error callback.
   */
  public interface LoadListener {
    void loadingStarted(int page);

    void loadingFinished(int page, boolean intermediate);
  }

  @Override
  public final void loadItems(final int page, int pageSize, T lastItemOnPage) {
    if (listener != null) {
      listener.loadingStarted(page);
    }
    loadItems(page, pageSize, lastItemOnPage, listener, new WebServiceListener<List<T>>() {
      @Override
      public void onCompleted(List<T> items, boolean intermediate) {
        // A null list from a completed request loads nothing, but the listener is still told
        // loading has finished.
        if (items != null) {
          itemsLoaded(page, items);
        }
        if (listener != null) {
          // An intermediate result tells the listener more may follow for this page.
          listener.loadingFinished(page, intermediate);
        }
      }

      @Override
      public void onError(Exception cause) {
        // Passing null marks the page as failed; the listener then always gets intermediate false
        // and a short error toast is shown.
        itemsLoaded(page, null);
        if (listener != null) {
          listener.loadingFinished(page, false);
        }
        Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Subclass hook that must start the request for one page with the same page, size and last-item
   * arguments and report through the given WebServiceListener.
   */
  protected abstract void loadItems(int page, int pageSize, T lastItemOnPage, Object tag, WebServiceListener<List<T>> listener);

  /**
   * The team's shirt drawable, or the placeholder when the team has none; the adapters cache the
   * masked shirt under this id.
   */
  static int tshirtOrPlaceholder(int teamId) {
    try {
      return Team.tshirtResourceId(teamId);
    } catch (Exception e) {
      return R.drawable.placeholder;
    }
  }

  protected Bitmap getTeamTshirtForResource(int teamID) {
    // The context must be a MainActivityDagger. The cache key is the drawable id written as text,
    // so a masked shirt must already be stored under that same key; a team with no shirt maps to
    // the placeholder's key.
    return ((MainActivityDagger) context).getBitmapFromMemCache(String.valueOf(tshirtOrPlaceholder(teamID)));
  }

  protected Bitmap maskTeamImage(int tshirtImage, int maskImage) {
    // Both resources are decoded subsampled through inSampleSize, then scaled to a 40dp square so
    // that mask and shirt line up pixel for pixel; at a display density of 2.0 that square is 80
    // by 80 pixels.
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    opt.inSampleSize = 7;
    Bitmap teamShirtBitmap = BitmapFactory.decodeResource(context.getResources(), tshirtImage, opt);
    Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskImage, opt);
    int teamImageWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()));
    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, teamImageWidth, teamImageWidth, true);
    teamShirtBitmap = Bitmap.createScaledBitmap(teamShirtBitmap, teamImageWidth, teamImageWidth, true);

    Canvas canvas = new Canvas();
    Bitmap result = Bitmap.createBitmap(teamShirtBitmap.getWidth(), teamShirtBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    canvas.setBitmap(result);

    Paint paint = new Paint();
    paint.setFilterBitmap(false);

    // The shirt is drawn first as the destination. DST_IN then keeps its pixels only where the
    // mask is opaque and scales their alpha by the mask's alpha, so the result takes the mask's
    // outline.
    canvas.drawBitmap(teamShirtBitmap, 0, 0, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas.drawBitmap(maskBitmap, 0, 0, paint);
    paint.setXfermode(null);
    return result;
  }

  protected void displayChatImagePopUp(String chatImageLink) {
    // No new-task flag is set, so the context should be an Activity for startActivity to succeed.
    Intent i = new Intent(context, ChatImagePopUp.class);
    i.putExtra("CHAT_IMAGE_KEY", chatImageLink);
    context.startActivity(i);
  }

  /**
   * Shows the chat's attached image, which opens in ChatImagePopUp on click, or hides the view
   * when the chat has none.
   */
  protected void bindChatImage(@NotNull ChatMessage item, NetworkImageView chatImageView) {
    if (item.isAttachedImage()) {
      chatImageView.setVisibility(View.VISIBLE);
      // The click listener captures this same URL, so the popup loads the image shown in the row.
      final String chatImageURL = "https://ws.matchday.example/wservices28/ImageForChat.aspx?size=lg&C_ID=" + item.getChatId();
      getClient().getChatImage(chatImageURL, chatImageView);
      chatImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          displayChatImagePopUp(chatImageURL);
        }
      });
    } else {
      // Hidden explicitly because a recycled row may still show a previous chat's image.
      chatImageView.setVisibility(View.GONE);
    }
  }

  protected String getFormattedDate(Date lastDate) {
    return DATE_FORMAT.format(lastDate);
  }
}

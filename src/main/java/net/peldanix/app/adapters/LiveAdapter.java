/*
 * Turns a paged feed of Live items into list rows and detail screens. Each item has a type number
 * and a JSON payload. getView and onItemClick decode that payload with Gson for types 1 to 5 (chat
 * message, news, fixture, goal, live fixture), then bind a row or start an activity. Most row
 * types keep their child views in a holder stored as the view tag, so a recycled row skips the
 * findViewById lookups. Team shirt bitmaps for stats and live-fixture rows are built by AsyncTasks
 * off the UI thread, and each target ImageView carries an AsyncDrawable that points at its current
 * task. A tap on a chat avatar passes through a GestureDetector and ends as a Message handed to
 * the MessageDispatcher.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.chat.CommentsActivity;
import net.peldanix.app.chat.MessageReadStatusStore;
import net.peldanix.app.news.NewsDialogActivity;
import net.peldanix.app.stats.MatchStatsActivity;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.Fixture;
import net.peldanix.model.Goal;
import net.peldanix.model.Live;
import net.peldanix.model.LiveFixture;
import net.peldanix.model.News;
import net.peldanix.model.Team;
import net.peldanix.model.TeamInfo;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.dispatcher.MessageDispatcher;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View types come straight from Live.getItemType. Android expects getItemViewType to return a
 * value from 0 up to getViewTypeCount() minus 1, so the count passed to the constructor must be
 * larger than the biggest type handled here, which is 5.
 */
public class LiveAdapter extends AbstractAdapter<Live> implements AdapterView.OnItemClickListener {

    /**
     * Child views of a chat row, cached in the row's tag so a recycled row is rebound without any
     * findViewById calls.
     */
    static class ChatViewHolder
    {
        TextView commentChatIcon;
        TextView sendCommentDate;
        TextView commentBody;
        TextView userName;
        NetworkImageView userAvatar;
        NetworkImageView chatImageView;
        TextView commentChatText;
        /**
         * True when the row was inflated from the outgoing layout; getView compares it with the
         * next message to decide whether the recycled row can be reused.
         */
        boolean myChat;
    }

    /**
     * Shared by fixture rows (type 3) and goal rows (type 4), since both inflate
     * stats_latest_list_item and fill the same child views.
     */
    static class StatsHolder
    {
        TextView  matchDate;
        TextView  homeTeamName;
        TextView  awayTeamName;
        TextView  homeTeamScore;
        TextView  awayTeamScore;
        TextView  period;
        ImageView homeTeamNameSticker;
        ImageView awayTeamNameSticker;
    }

    /**
     * Child views of a type 5 row, inflated from live_upcoming_match_layout.
     */
    static class LiveFixtureHolder
    {
        TextView  homeTeamName;
        TextView  awayTeamName;
        ImageView homeTeamNameSticker;
        ImageView awayTeamNameSticker;
        TextView  scoreTextView;
        TextView  matchDate;
    }

    /**
     * Gesture listener that remembers which avatar the current touch sequence started on, because
     * GestureDetector callbacks receive only the MotionEvent and not the view.
     */
    private class ViewSimpleOngestureListener extends GestureDetector.SimpleOnGestureListener
    {
        View relatedView;
    }

    private final Context                 context;

    /**
     * Value returned by getViewTypeCount; it must cover every type number that getItemViewType can
     * return.
     */
    private final int                     viewTypeCount;
    /**
     * Pattern: full weekday name, two-digit day of month, then full month name, formatted in the
     * device configuration's locale.
     */
    private final SimpleDateFormat        BOUNDARY_DATE_FORMAT;
    private       MessageDispatcher       messageDispatcher;
    /**
     * Read on every chat bind to colour the comment badge, and updated when a chat row is clicked.
     */
    private final MessageReadStatusStore  readStatusStore;
    /**
     * Created in the constructor around stickerGestureLiustener; fed only by
     * onStickerTouchListener.
     */
    private       GestureDetector         gestureDetector;
    /**
     * Parses every payload type with dates in the form "yyyy-MM-dd HH:mm:ss.SSS", so payload date
     * strings must match that pattern or parsing fails.
     */
    private final Gson                    gson;
    /**
     * Pattern letter 'kk' is the hour of day from 1 to 24, so a match starting at midnight prints
     * its hour as 24 rather than 00.
     */
    private final SimpleDateFormat        MATCH_DATE_FORMAT;

    /**
     * Wraps each avatar touch so the gesture listener knows which view it belongs to. The view is
     * recorded on a down event, the event is forwarded to the detector, and the view is cleared
     * after an up or outside event. The field refers to stickerGestureLiustener, which is declared
     * further down, but it only reads it when a touch arrives and not at construction.
     */
    private View.OnTouchListener onStickerTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Must happen before onTouchEvent, because the detector calls onSingleTapUp
                    // from inside that call and the listener reads relatedView there.
                    stickerGestureLiustener.relatedView = v;
                    break;
            }

            boolean res = gestureDetector.onTouchEvent(event);

            switch (event.getAction()) {
                // ACTION_OUTSIDE has no statements of its own and falls through to the clearing
                // branch below.
                case MotionEvent.ACTION_OUTSIDE:

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Cleared only after the detector has seen the up event, since that is when
                    // the tap callback runs and still needs the view.
                    stickerGestureLiustener.relatedView = null;
                    break;
            }

            return res;
        }
    };

    /**
     * Reads the ChatMessage that getView stored on the avatar under key_chat_item and posts it as
     * a popup request. A view without that tag does nothing.
     */
    private View.OnClickListener onChatStickerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ChatMessage chatMessage = (ChatMessage) v.getTag(R.id.key_chat_item);

            if (chatMessage != null) {
                // Message.obtain takes an instance from the framework's pool. what identifies the
                // sticker popup request and obj carries the message whose sender was tapped.
                Message message = Message.obtain();
                message.what = R.id.user_message_popup_sticker;
                message.obj = chatMessage;
                messageDispatcher.dispatchMessage(message);
            }
        }
    };

    /**
     * Turns a single tap into the same action as a click on the recorded avatar. It returns false,
     * so the event is not consumed, when no view was recorded for this touch sequence.
     */
    private ViewSimpleOngestureListener stickerGestureLiustener = new ViewSimpleOngestureListener()
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            boolean res = false;

            if (relatedView != null) {
                onChatStickerClickListener.onClick(relatedView);
                res = true;
            }

            return res;
        }
    };

    /**
     * The context is kept both here and in AbstractAdapter. The shirt tasks cast it to
     * MainActivityDagger, so the adapter must be built with that activity.
     */
    public LiveAdapter(WebServiceClient client,
                       int viewTypeCount,
                       @NotNull Context activity,
                       @Nullable AbstractAdapter.LoadListener loadListener,
                       MessageDispatcher messageDispatcher,
                       MessageReadStatusStore readStatusStore)
    {
        // The first argument, 30, goes to AbstractAdapter together with the client, context and
        // load listener; AbstractAdapter later passes a page size back into loadItems.
        super(30, client, activity, loadListener);
        this.context = activity;
        this.viewTypeCount = viewTypeCount;

        // Takes the locale from the current resources configuration at construction, so a later
        // locale change is not reflected in this formatter.
        this.BOUNDARY_DATE_FORMAT = new SimpleDateFormat("EEEE dd MMMM", context.getResources().getConfiguration().locale);

        this.messageDispatcher = messageDispatcher;
        this.readStatusStore = readStatusStore;
        // Field initializers run before the constructor body, so stickerGestureLiustener already
        // exists when the detector is built around it.
        this.gestureDetector = new GestureDetector(context, this.stickerGestureLiustener);
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").create();
        this.MATCH_DATE_FORMAT = new SimpleDateFormat("EEEE dd MMM - kk:mm", context.getResources().getConfiguration().locale);
    }

    /**
     * Requests one page of the live feed through the client. lastItem may be null, for instance
     * when nothing has been loaded yet. This adapter and the listener are passed along, and
     * getLiveFeed delivers the resulting list to the listener.
     */
    @Override
    protected void loadItems(int page,
                             int pageSize,
                             @Nullable Live lastItem,
                             @Nullable Object tag,
                             WebServiceListener<List<Live>> listener)
    {
        getClient().getLiveFeed(pageSize, page, lastItem, this, listener);
    }

    @Override
    public int getViewTypeCount()
    {
        return viewTypeCount;
    }

    /**
     * Returns the item's raw type. getView and onItemClick switch on the same number, so any type
     * added there also needs a matching case here and a large enough viewTypeCount.
     */
    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).getItemType();
    }

    /**
     * Decodes the item payload for its type, reuses convertView when it fits, and fills the row. A
     * type outside 1 to 5 matches no case, so convertView is returned as it was, possibly null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The return value is discarded; the row is built below.
        super.getView(position, convertView, parent);

        View view                 = convertView;
        Live liveItem              = getItem(position);
        // Stays -1 unless a case inflates a new row.
        int  listItemLayoutID     = -1;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The list only hands back a convertView of the same view type, which is why each case
        // casts the recycled view's tag to that type's holder class.
        switch (getItemViewType(position)) {
            case 1:
                // The payload's toString() is treated as JSON text for the chat message.
                final String chatString = liveItem.getDataObject().toString();
                final ChatMessage chatItem = gson.fromJson(chatString, ChatMessage.class);

                final ChatViewHolder holder;
                if (view == null || ((ChatViewHolder) view.getTag()).myChat != chatItem.isMyChat()) {
                    // The outgoing or incoming layout is chosen when a row is inflated; a recycled
                    // row made for the other side is not reused.
                    listItemLayoutID = chatItem.isMyChat() ? R.layout.chat_list_outgoing_item : R.layout.chat_list_incoming_item;
                    view = inflater.inflate(listItemLayoutID, parent, false);

                    holder = new ChatViewHolder();

                    holder.commentChatIcon = (TextView) view.findViewById(R.id.commentChatIcon);
                    holder.sendCommentDate = (TextView) view.findViewById(R.id.sentDate);
                    holder.commentBody = (TextView) view.findViewById(R.id.body);
                    holder.userName = (TextView) view.findViewById(R.id.playerName);
                    holder.userAvatar = (NetworkImageView) view.findViewById(R.id.avatar);
                    holder.chatImageView = (NetworkImageView) view.findViewById(R.id.chat_message_image_view);
                    holder.commentChatText = (TextView) view.findViewById(R.id.commentChatText);
                    // Records which layout was inflated, for the comparison made on the next
                    // reuse.
                    holder.myChat = chatItem.isMyChat();

                    view.setTag(holder);
                }
                else holder = (ChatViewHolder) view.getTag();

                holder.sendCommentDate.setText(getFormattedDate(chatItem.getLastComment()));
                // unescapeJava turns backslash escape sequences in the stored comment, such as \n,
                // back into the characters they stand for before display.
                holder.commentBody.setText(StringEscapeUtils.unescapeJava(chatItem.getComment()));
                holder.userName.setText(chatItem.getFullName());
                // The avatar is requested by the message's sticker name through the client,
                // straight into the NetworkImageView.
                getClient().getImage(chatItem.getStickername(), holder.userAvatar);

                //load image if any
                if(chatItem.isAttachedImage()){
                    // Shown only for messages with an attached image; the else branch hides it, so
                    // a recycled row does not keep the previous message's picture.
                    holder.chatImageView.setVisibility(View.VISIBLE);
                    // The image address is a fixed endpoint asking for the large size, with the
                    // message's chat id appended as the last query value.
                    final StringBuilder chatImageURL = new StringBuilder( "https://ws.sticker-service.example/wservices28/ImageForChat.aspx?size=lg&C_ID=" + String.valueOf(chatItem.getChatId()));
                    getClient().getChatImage(chatImageURL.toString(), holder.chatImageView);

                    // Set again on every bind, so a recycled row opens the image of the message it
                    // currently shows and not the one it showed before.
                    holder.chatImageView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            displayChatImagePopUp(chatImageURL.toString());
                        }
                    });

                }else{
                    // GONE also removes the image from the layout, so a row without an image takes
                    // no space for it.
                    holder.chatImageView.setVisibility(View.GONE);
                }

                // A message counts as read when either its own flag or the store says so. For
                // example, flag false and store true gives true. The result is written back onto
                // this decoded copy only.
                chatItem.setIsRead(chatItem.isRead() || readStatusStore.isRead(chatItem));
                // Read messages get green text on a white badge and unread ones white text on a
                // yellow bubble. Outgoing rows use the reversed drawable of each pair.
                if (chatItem.isRead()) {
                    holder.commentChatIcon.setTextColor(getContext().getResources().getColor(R.color.chat_green_text_color));

                    holder.commentChatIcon.setBackgroundDrawable(
                            chatItem.isMyChat() ?
                                    getContext().getResources().getDrawable(R.drawable.comment_numb_cont_white_rev) :
                                    getContext().getResources().getDrawable(R.drawable.comment_numb_cont_white)
                    );
                } else {
                    holder.commentChatIcon.setTextColor(Color.WHITE);

                    holder.commentChatIcon.setBackgroundDrawable(
                            chatItem.isMyChat() ?
                                    getContext().getResources().getDrawable(R.drawable.comment_bubble_yellow_reverse) :
                                    getContext().getResources().getDrawable(R.drawable.comment_bubble_yellow)
                    );
                }

                // Example: a count of 3 shows "3" in the badge with the plural label, a count of 1
                // shows "1" with the singular label. A count of 0 or below hides the badge and
                // shows the add-comment prompt.
                if (chatItem.getCommentCount() > 0) {
                    holder.commentChatIcon.setVisibility(View.VISIBLE);
                    holder.commentChatIcon.setText(String.valueOf(chatItem.getCommentCount()));

                    holder.commentChatText.setText((chatItem.getCommentCount() != 1) ?
                                    getContext().getString(R.string.chat_comments) : getContext().getString(R.string.chat_comment));
                }
                else{
                    // The text is cleared as well as hidden, so a badge reused from another row
                    // does not keep its old number.
                    holder.commentChatIcon.setText("");
                    holder.commentChatIcon.setVisibility(View.GONE);
                    holder.commentChatText.setText(getContext().getString(R.string.add_comment));
                }

                // Both listeners are shared instances. The touch listener feeds the gesture
                // detector, and the tag tells the shared click listener which message the avatar
                // belongs to.
                holder.userAvatar.setOnTouchListener(onStickerTouchListener);
                holder.userAvatar.setOnClickListener(onChatStickerClickListener);
                holder.userAvatar.setTag(R.id.key_chat_item, chatItem);

                break;
            case 2:
                // News rows keep no holder, so the four child views are looked up again on every
                // bind.
                News newsItem = gson.fromJson(liveItem.getDataObject().toString(), News.class);
                if (view == null) {
                    listItemLayoutID = R.layout.news_list_item;
                    view = inflater.inflate(listItemLayoutID, parent, false);
                }
                ((TextView) view.findViewById(R.id.newsDateText)).setText(getFormattedDate(newsItem.getCreateDate()));
                ((TextView) view.findViewById(R.id.newsTitleText)).setText(newsItem.getTitle());
                ((TextView) view.findViewById(R.id.newsDescriptionText)).setText(newsItem.getDescription());
                // The news picture is requested through the client straight into the
                // NetworkImageView.
                getClient().getImage(newsItem.getNewsImage(), (NetworkImageView) view.findViewById(R.id.newsImageView));

                break;
            case 3:
                // Reuses a recycled stats row; goal rows (type 4) share the same layout and holder
                // class.
                Fixture fixtureItem = gson.fromJson(liveItem.getDataObject().toString(), Fixture.class);

                final StatsHolder holderFixture;
                if (view == null) {
                    listItemLayoutID = R.layout.stats_latest_list_item;
                    view = inflater.inflate(listItemLayoutID, parent, false);

                    holderFixture = new StatsHolder();

                    holderFixture.matchDate = (TextView) view.findViewById(R.id.matchDate);
                    holderFixture.homeTeamName = (TextView) view.findViewById(R.id.homeTeamName);
                    holderFixture.awayTeamName = (TextView) view.findViewById(R.id.awayTeamName);
                    holderFixture.homeTeamScore = (TextView) view.findViewById(R.id.homeTeamMatchScore);
                    holderFixture.awayTeamScore = (TextView) view.findViewById(R.id.awayTeamMatchScore);
                    holderFixture.period = (TextView) view.findViewById(R.id.periodTextView);
                    holderFixture.homeTeamNameSticker = (ImageView) view.findViewById(R.id.homeTeamShirt);
                    holderFixture.awayTeamNameSticker = (ImageView) view.findViewById(R.id.awayTeamShirt);

                    view.setTag(holderFixture);
                }
                else holderFixture = (StatsHolder) view.getTag();

                // Scores are shown as plain numbers, with no highlighting of either side.
                holderFixture.matchDate.setText(getFormattedDate(fixtureItem.getMatchDate()));
                holderFixture.homeTeamScore.setText(String.valueOf(fixtureItem.getHomeScore()));
                holderFixture.awayTeamScore.setText(String.valueOf(fixtureItem.getAwayScore()));

                // Only the home penalty list decides whether a shootout is shown. When it is, both
                // names get a count, so an away side with no penalties shows "(0)".
                if (fixtureItem.getHomePenalties().size() > 0) {
                    SpannableString homeSpannableString = new SpannableString(fixtureItem.getHomeTeamInfo().getShortTeamName() + " (" + fixtureItem.getHomePenalties().size() + ")");
                    SpannableString awaySpannableString = new SpannableString(fixtureItem.getAwayTeamInfo().getShortTeamName() + " (" + fixtureItem.getAwayPenalties().size() + ")");
                    // The last three characters are made bold. For example "ABC" with 4 penalties
                    // becomes "ABC (4)", length 7, and the span from 4 to 7 covers "(4)".
                    homeSpannableString.setSpan(new StyleSpan(Typeface.BOLD), homeSpannableString.length() - 3, homeSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    awaySpannableString.setSpan(new StyleSpan(Typeface.BOLD), awaySpannableString.length() - 3, awaySpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holderFixture.homeTeamName.setText(homeSpannableString);
                    holderFixture.awayTeamName.setText(awaySpannableString);
                } else {
                    // Fixture rows use the short team names.
                    holderFixture.homeTeamName.setText(fixtureItem.getHomeTeamInfo().getShortTeamName());
                    holderFixture.awayTeamName.setText(fixtureItem.getAwayTeamInfo().getShortTeamName());
                }

                // Checked in this order: a shootout shows the penalties label; first or second
                // half shows the elapsed minute; half time shows its short label; any other period
                // shows the full-time short label.
                if (fixtureItem.getHomePenalties().size() > 0) {
                    holderFixture.period.setText(getContext().getString(R.string.penalties));
                } else if (fixtureItem.getPeriod().equals(getContext().getResources().getString(R.string.first_half)) || fixtureItem.getPeriod().equals(getContext().getResources().getString(R.string.second_half))) {
                    // For example a match duration of 67 becomes "67'", coloured green over its
                    // whole length.
                    SpannableString spannableString = new SpannableString(String.valueOf(fixtureItem.getMatchDuration()) + "'");
                    spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holderFixture.period.setText(spannableString);
                } else if (fixtureItem.getPeriod().equals(getContext().getResources().getString(R.string.half_time))) {
                    holderFixture.period.setText(getContext().getResources().getString(R.string.half_time_short));
                } else
                    holderFixture.period.setText(getContext().getResources().getString(R.string.full_time_short));

                // Stays 0 when the lookup throws. The shirt task turns 0 into the placeholder
                // drawable.
                int homeTeamResourceId  = 0;
                int awayTeamResourceId = 0;

                try {
                    homeTeamResourceId = Team.tshirtResourceId(fixtureItem.getHomeTeamID());
                } catch (Exception e) {
                }

                try {
                    awayTeamResourceId = Team.tshirtResourceId(fixtureItem.getAwayTeamID());
                } catch (Exception e) {
                }

                // Started once for each side. A recycled view still waiting for the same shirt
                // keeps its running task instead of starting another.
                loadBitmap(homeTeamResourceId, holderFixture, true);
                loadBitmap(awayTeamResourceId, holderFixture, false);

                break;
            case 4:
                // Goal payloads also carry both team ids, so the row can show which side scored.
                Goal goal = gson.fromJson(liveItem.getDataObject().toString(), Goal.class);
                final StatsHolder holderGoal;

                if (view == null) {
                    listItemLayoutID = R.layout.stats_latest_list_item;
                    view = inflater.inflate(listItemLayoutID, parent, false);

                    holderGoal = new StatsHolder();

                    holderGoal.matchDate = (TextView) view.findViewById(R.id.matchDate);
                    holderGoal.homeTeamName = (TextView) view.findViewById(R.id.homeTeamName);
                    holderGoal.awayTeamName = (TextView) view.findViewById(R.id.awayTeamName);
                    holderGoal.homeTeamScore = (TextView) view.findViewById(R.id.homeTeamMatchScore);
                    holderGoal.awayTeamScore = (TextView) view.findViewById(R.id.awayTeamMatchScore);
                    holderGoal.period = (TextView) view.findViewById(R.id.periodTextView);
                    holderGoal.homeTeamNameSticker = (ImageView) view.findViewById(R.id.homeTeamShirt);
                    holderGoal.awayTeamNameSticker = (ImageView) view.findViewById(R.id.awayTeamShirt);
                    view.setTag(holderGoal);
                } else
                    holderGoal = (StatsHolder) view.getTag();

                holderGoal.matchDate.setText(getFormattedDate(goal.getTimeStamp()));

                // The scoring side's score gets a white background with black text and the other
                // side is reset. If the scoring team id matches neither side, neither branch runs
                // and both score views keep their current colours.
                if (goal.getTeamId() == goal.getHomeTeamID()) {
                    holderGoal.homeTeamScore.setBackgroundColor(Color.WHITE);
                    holderGoal.homeTeamScore.setTextColor(Color.BLACK);
                    holderGoal.awayTeamScore.setBackgroundColor(Color.TRANSPARENT);
                    holderGoal.awayTeamScore.setTextColor(Color.WHITE);
                } else if (goal.getTeamId() == goal.getAwayTeamID()) {
                    holderGoal.awayTeamScore.setBackgroundColor(Color.WHITE);
                    holderGoal.awayTeamScore.setTextColor(Color.BLACK);
                    holderGoal.homeTeamScore.setBackgroundColor(Color.TRANSPARENT);
                    holderGoal.homeTeamScore.setTextColor(Color.WHITE);
                }

                holderGoal.homeTeamScore.setText(String.valueOf(goal.getHomeScore()));
                holderGoal.awayTeamScore.setText(String.valueOf(goal.getAwayScore()));
                final TeamInfo homeTeam = goal.getHomeTeamInfo();
                final TeamInfo awayTeam = goal.getAwayTeamInfo();

                // Goal rows show the full team names, while fixture rows use the short ones.
                holderGoal.homeTeamName.setText(homeTeam.getTeamName());
                holderGoal.awayTeamName.setText(awayTeam.getTeamName());
                // The period slot shows the goal icon as its background instead of period text.
                holderGoal.period.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.goal_icon));

                int homeTeamResource  = 0;
                int awayTeamResource = 0;

                try {
                    homeTeamResource = Team.tshirtResourceId(goal.getHomeTeamID());
                } catch (Exception e) {
                }

                try {
                    awayTeamResource = Team.tshirtResourceId(goal.getAwayTeamID());
                } catch (Exception e) {
                }

                loadBitmap(homeTeamResource, holderGoal, true);
                loadBitmap(awayTeamResource, holderGoal, false);

                break;
            case 5:
                // Live-fixture rows get their own holder and layout.
                LiveFixture live = gson.fromJson(liveItem.getDataObject().toString(), LiveFixture.class);

                final LiveFixtureHolder liveFixtureHolder;

                if (view == null) {
                    listItemLayoutID = R.layout.live_upcoming_match_layout;
                    view = inflater.inflate(listItemLayoutID, parent, false);

                    liveFixtureHolder = new LiveFixtureHolder();

                    liveFixtureHolder.homeTeamName = (TextView) view.findViewById(R.id.live_fixture_home_team_name);
                    liveFixtureHolder.awayTeamName = (TextView) view.findViewById(R.id.live_fixture_away_team_name);
                    liveFixtureHolder.homeTeamNameSticker = (ImageView) view.findViewById(R.id.live_fixture_home_team_sticker);
                    liveFixtureHolder.awayTeamNameSticker = (ImageView) view.findViewById(R.id.live_fixture_away_team_sticker);
                    liveFixtureHolder.scoreTextView = (TextView) view.findViewById(R.id.live_fixture_score_text_view);
                    view.setTag(liveFixtureHolder);

                    // Assigned after setTag, but the tag holds this same holder object, so the
                    // field is filled before any binding below.
                    liveFixtureHolder.matchDate = (TextView) view.findViewById(R.id.live_fixture_match_date);
                } else {
                    liveFixtureHolder = (LiveFixtureHolder) view.getTag();
                }

                liveFixtureHolder.homeTeamName.setText(live.getHomeTeamName());
                liveFixtureHolder.awayTeamName.setText(live.getAwayTeamName());

                // The period string is compared with localized resource strings. Pre-match shows
                // the kickoff date and "Vs", full time shows the date and the final score, and any
                // other period is treated as live with the elapsed minute.
                if (live.getPeriod().equals(context.getResources().getString(R.string.pre_match))) {
                    liveFixtureHolder.matchDate.setText("NEXT MATCH - " + MATCH_DATE_FORMAT.format(live.getMatchDate()));
                    liveFixtureHolder.scoreTextView.setText("Vs");
                    // TextView.setTextSize with a single float argument takes scaled pixels, so
                    // the text follows the user's font scale.
                    liveFixtureHolder.scoreTextView.setTextSize(22);
                    // The size is set in density-independent pixels and converted to pixels, then
                    // rounded. At density 2.0 the 54 by 34 dp box becomes 108 by 68 px.
                    final float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, context.getResources().getDisplayMetrics());
                    final float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, context.getResources().getDisplayMetrics());
                    liveFixtureHolder.scoreTextView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));
                    liveFixtureHolder.scoreTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stats_fixtures_vs_score));
                    liveFixtureHolder.scoreTextView.setGravity(Gravity.CENTER);
                } else if (live.getPeriod().equals(context.getResources().getString(R.string.full_time))) {
                    liveFixtureHolder.scoreTextView.setTextSize(33);
                    liveFixtureHolder.matchDate.setText("FT - " + MATCH_DATE_FORMAT.format(live.getMatchDate()));
                    // The two scores are separated by three spaces, for example "2   1", and
                    // centred in the 73 by 44 dp result box.
                    liveFixtureHolder.scoreTextView.setText(live.getHomeScore() + "   " + live.getAwayScore());
                    final float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, context.getResources().getDisplayMetrics());
                    final float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
                    final LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(Math.round(width), Math.round(height));
                    liveFixtureHolder.scoreTextView.setLayoutParams(scoreParams);
                    liveFixtureHolder.scoreTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stats_fixtures_result_score));
                    liveFixtureHolder.scoreTextView.setGravity(Gravity.CENTER);
                } else {
                    liveFixtureHolder.scoreTextView.setTextSize(33);
                    // For example a duration of 67 shows "LIVE - 67'". The kickoff date is not
                    // shown while the match is live.
                    liveFixtureHolder.matchDate.setText("LIVE - " + live.getMatchDuration() + "'");
                    liveFixtureHolder.scoreTextView.setText(live.getHomeScore() + "   " + live.getAwayScore());
                    final float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, context.getResources().getDisplayMetrics());
                    final float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
                    final LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(Math.round(width), Math.round(height));
                    liveFixtureHolder.scoreTextView.setLayoutParams(scoreParams);
                    liveFixtureHolder.scoreTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stats_fixtures_result_score));
                    liveFixtureHolder.scoreTextView.setGravity(Gravity.CENTER);
                }

                // Stays 0 when the lookup throws, which makes the task fall back to the
                // placeholder.
                int homeTeamRes  = 0;
                int awayTeamRes = 0;

                try {
                    homeTeamRes = Team.tshirtResourceId(live.getHomeTeamID());
                } catch (Exception e) {
                }

                try {
                    awayTeamRes = Team.tshirtResourceId(live.getAwayTeamID());
                } catch (Exception e) {
                }

                // getTeamTshirtForResource is called again to set the bitmap when it returns
                // non-null. Only when it returns null is the masked shirt built in the background.
                if(getTeamTshirtForResource(live.getHomeTeamID()) != null) {
                    liveFixtureHolder.homeTeamNameSticker.setImageBitmap(getTeamTshirtForResource(live.getHomeTeamID()));
                }
                else {
                    loadBitmapForLiveFixture(homeTeamRes, liveFixtureHolder, true);
                }

                if(getTeamTshirtForResource(live.getAwayTeamID()) != null) {
                    liveFixtureHolder.awayTeamNameSticker.setImageBitmap(getTeamTshirtForResource(live.getAwayTeamID()));
                }
                else {
                    loadBitmapForLiveFixture(awayTeamRes, liveFixtureHolder, false);
                }

                break;
        }

        return view;
    }

    /**
     * Opens a detail screen for the tapped item. The payload is decoded again with the same Gson
     * instance used in getView, and the data goes into the intent under keys taken from string
     * resources.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, Live item)
    {
        switch (item.getItemType()) {
            case 1:
                Intent commentIntent  = new Intent(getContext(), CommentsActivity.class);
                final ChatMessage chatItem = gson.fromJson(item.getDataObject().toString(), ChatMessage.class);
                // The chat message is passed as the text of its toString(), under the chat_item
                // key.
                commentIntent.putExtra(getContext().getString(R.string.chat_item), chatItem.toString());
                getContext().startActivity(commentIntent);
                // Marked read after the comments screen is started. notifyDataSetChanged makes
                // getView run again, and it now finds the message read in the store and draws the
                // read badge.
                readStatusStore.markRead(chatItem, null);
                notifyDataSetChanged();

                break;
            case 2:
                Intent intent  = new Intent(getContext(), NewsDialogActivity.class);
                News newsItem = gson.fromJson(item.getDataObject().toString(), News.class);
                // The news item is passed as its toString() text.
                intent.putExtra(getContext().getString(R.string.news_item), newsItem.toString());
                getContext().startActivity(intent);

                break;
            case 3:
                Intent fixtureIntent  = new Intent(getContext(), MatchStatsActivity.class);
                Fixture fixtureItem = gson.fromJson(item.getDataObject().toString(), Fixture.class);
                // is_goal false means the fixture was opened from a fixture row rather than a goal
                // row.
                fixtureIntent.putExtra(getContext().getString(R.string.match_id), fixtureItem.getMatchId());
                fixtureIntent.putExtra(context.getResources().getString(R.string.is_goal), false);
                // Tab 1 is requested when the result equals the full_time string, otherwise tab 3.
                fixtureIntent.putExtra(context.getResources().getString(R.string.tab_number),
                        fixtureItem.getResult().equals(context.getResources().getString(R.string.full_time))?1:3);
                // Shirt bitmaps are passed as extras exactly as getTeamTshirtForResource returns
                // them, which may be null.
                fixtureIntent.putExtra(context.getResources().getString(R.string.home_team_sticker), getTeamTshirtForResource(fixtureItem.getHomeTeamID()));
                fixtureIntent.putExtra(context.getResources().getString(R.string.away_team_sticker), getTeamTshirtForResource(fixtureItem.getAwayTeamID()));

                // Re-serialized with a fresh default Gson, so any dates are written in Gson's
                // default form rather than the pattern used for parsing.
                fixtureIntent.putExtra(getContext().getString(R.string.fixture), new Gson().toJson(fixtureItem));
                getContext().startActivity(fixtureIntent);

                break;
            case 4:
                Intent goalIntent  = new Intent(getContext(), MatchStatsActivity.class);
                Goal goalItem = gson.fromJson(item.getDataObject().toString(), Goal.class);

                goalIntent.putExtra(getContext().getString(R.string.match_id), goalItem.getMatchId());
                goalIntent.putExtra(context.getResources().getString(R.string.is_goal), true);
                // Goal rows always request tab 2, with is_goal set to true.
                goalIntent.putExtra(context.getResources().getString(R.string.tab_number), 2);
                goalIntent.putExtra(context.getResources().getString(R.string.home_team_sticker), getTeamTshirtForResource(goalItem.getHomeTeamID()));
                goalIntent.putExtra(context.getResources().getString(R.string.away_team_sticker), getTeamTshirtForResource(goalItem.getAwayTeamID()));

                goalIntent.putExtra(getContext().getString(R.string.goal), new Gson().toJson(goalItem));
                getContext().startActivity(goalIntent);

                break;
            case 5:
                // Uses the same extras as fixture rows, with the tab chosen from the live
                // fixture's result string.
                Intent liveIntent  = new Intent(getContext(), MatchStatsActivity.class);
                LiveFixture liveItem = gson.fromJson(item.getDataObject().toString(), LiveFixture.class);
                liveIntent.putExtra(getContext().getString(R.string.match_id), liveItem.getMatchId());
                liveIntent.putExtra(context.getResources().getString(R.string.is_goal), false);
                liveIntent.putExtra(context.getResources().getString(R.string.tab_number),
                        liveItem.getResult().equals(context.getResources().getString(R.string.full_time))?1:3);
                liveIntent.putExtra(context.getResources().getString(R.string.home_team_sticker), getTeamTshirtForResource(liveItem.getHomeTeamID()));
                liveIntent.putExtra(context.getResources().getString(R.string.away_team_sticker), getTeamTshirtForResource(liveItem.getAwayTeamID()));

                liveIntent.putExtra(getContext().getString(R.string.fixture), new Gson().toJson(liveItem));
                getContext().startActivity(liveIntent);

                break;
        }
    }

    /**
     * Placeholder drawable with no bitmap that links an ImageView to the task building its shirt.
     * The link is weak, so the drawable does not keep a finished or discarded task reachable.
     */
    static class AsyncDrawable extends BitmapDrawable
    {
        private final WeakReference<MaskImageTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, MaskImageTask bitmapWorkerTask)
        {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public MaskImageTask getBitmapWorkerTask()
        {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Same link for live-fixture shirt tasks. It is a separate class so instanceof can tell which
     * kind of task a view is waiting on.
     */
    static class AsyncDrawableForLiveFixture extends BitmapDrawable
    {
        private final WeakReference<MaskImageForLiveFixtureTask> bitmapWorkerTaskReference;

        public AsyncDrawableForLiveFixture(Resources res, Bitmap bitmap, MaskImageForLiveFixtureTask bitmapWorkerTask)
        {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public MaskImageForLiveFixtureTask getBitmapWorkerTask()
        {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns null when the view is null, when its drawable is not an AsyncDrawable (for instance
     * after the finished bitmap replaced it), or when the task has been garbage collected.
     */
    private static MaskImageTask getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;

                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    /**
     * Same lookup for live-fixture views; it only recognises AsyncDrawableForLiveFixture.
     */
    private static MaskImageForLiveFixtureTask getBitmapWorkerForFixtureLiveTask(ImageView imageView)
    {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawableForLiveFixture) {
                final AsyncDrawableForLiveFixture asyncDrawable = (AsyncDrawableForLiveFixture) drawable;

                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }


    /**
     * Returns true when a new task should start. For example, if a view waits on a task for id 42
     * and 42 is requested again, the call returns false and the running task is kept. A request
     * for 17 cancels the old task and returns true. A pending task for id 0 is always cancelled
     * and restarted.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView)
    {
        boolean cancelWork = true;
        final MaskImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.tshirtImage;

            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == 0 || bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                cancelWork = false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled

        return cancelWork;
    }

    /**
     * Same decision for live-fixture shirts, based on the task found through
     * AsyncDrawableForLiveFixture.
     */
    public static boolean cancelPotentialWorkForLiveFixture(int data, ImageView imageView)
    {
        boolean cancelWork = true;
        final MaskImageForLiveFixtureTask bitmapWorkerTask = getBitmapWorkerForFixtureLiveTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.tshirtImage;

            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == 0 || bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                cancelWork = false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled

        return cancelWork;
    }

    /**
     * Starts a shirt task for one side of a stats row unless the same shirt is already being built
     * for that view.
     */
    private void loadBitmap(int tshirtImage, StatsHolder holder, boolean isHomeTeam)
    {
        final ImageView imageView;

        if (isHomeTeam) {
            imageView = holder.homeTeamNameSticker;
        } else {
            imageView = holder.awayTeamNameSticker;
        }

        if (cancelPotentialWork(tshirtImage, imageView)) {
            final MaskImageTask task = new MaskImageTask(tshirtImage, imageView);
            // The placeholder is installed before execute, so when the task finishes,
            // onPostExecute finds itself on the view and applies its bitmap.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, task);

            imageView.setImageDrawable(asyncDrawable);
            // The holder is passed as the task parameter; the task uses its own constructor fields
            // to build the shirt.
            task.execute(holder);
        }
    }

    /**
     * Live-fixture version of loadBitmap, using the live-fixture task and drawable classes.
     */
    private void loadBitmapForLiveFixture(int tshirtImage, LiveFixtureHolder holder, boolean isHomeTeam)
    {
        final ImageView imageView;

        if (isHomeTeam) {
            imageView = holder.homeTeamNameSticker;
        } else {
            imageView = holder.awayTeamNameSticker;
        }

        if (cancelPotentialWorkForLiveFixture(tshirtImage, imageView)) {
            final MaskImageForLiveFixtureTask task = new MaskImageForLiveFixtureTask(tshirtImage, imageView);
            final AsyncDrawableForLiveFixture asyncDrawable = new AsyncDrawableForLiveFixture(context.getResources(), null, task);

            imageView.setImageDrawable(asyncDrawable);
            task.execute(holder);
        }
    }

    /**
     * Builds a masked team shirt off the UI thread for fixture and goal rows and sets it only if
     * the row was not reused for another shirt meanwhile.
     */
    private class MaskImageTask extends AsyncTask<StatsHolder, Void, Bitmap>
    {
        /**
         * Shirt resource id, or 0 when the team lookup failed; cancelPotentialWork reads it to
         * spot duplicate requests.
         */
        private final int                tshirtImage;
        /**
         * Held weakly so a pending task does not keep a discarded row alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        public MaskImageTask(int tshirtImage, ImageView imageView)
        {
            this.tshirtImage = tshirtImage;
            this.imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(StatsHolder... params)
        {
            final int defaultTshirt = R.drawable.placeholder;

            // The cache key is the resource id as a decimal string, using the placeholder's id
            // when the shirt id is 0. The context must be a MainActivityDagger or the cast throws.
            Bitmap teamTshirt = ((MainActivityDagger) context).getBitmapFromMemCache(tshirtImage != 0 ? String.valueOf(tshirtImage) : String.valueOf(defaultTshirt));

            if (teamTshirt == null) {
                final int tshirt = tshirtImage != 0 ? tshirtImage : defaultTshirt;
                // On a cache miss the shirt is masked with team_tshirt_mask and stored under the
                // same key as the lookup, so later rows for the same team hit the cache.
                teamTshirt = maskTeamImage(tshirt, R.drawable.team_tshirt_mask);
                ((MainActivityDagger) context).addBitmapToMemoryCache(String.valueOf(tshirt), teamTshirt);
            }

            return teamTshirt;
        }

        @Override
        protected void onPostExecute(Bitmap teamTshirt)
        {
            super.onPostExecute(teamTshirt);

            // A recycled row may now show another shirt, whose task then sits on the view; the
            // bitmap is applied only while the view still holds this task.
            if (imageViewReference != null && getBitmapWorkerTask(imageViewReference.get()) == this && teamTshirt != null) {
                // The reference is read again because the view may have been collected since the
                // check above.
                final ImageView imageView = imageViewReference.get();

                if (imageView != null) {
                    imageView.setImageBitmap(teamTshirt);
                }
            }
        }
    }

    /**
     * Builds a masked shirt for a live-fixture row in the background and applies it only if the
     * view still waits on this task.
     */
    private class MaskImageForLiveFixtureTask extends AsyncTask<LiveFixtureHolder, Void, Bitmap>
    {
        private final int                tshirtImage;
        private final WeakReference<ImageView> imageViewReference;

        public MaskImageForLiveFixtureTask(int tshirtImage, ImageView imageView)
        {
            this.tshirtImage = tshirtImage;
            this.imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(LiveFixtureHolder... params)
        {
            final int defaultTshirt = R.drawable.placeholder;

            // Same cache key rule as MaskImageTask, and it shares the same activity cache, so a
            // shirt built by either task kind is reused by the other.
            Bitmap teamTshirt = ((MainActivityDagger) context).getBitmapFromMemCache(tshirtImage != 0 ? String.valueOf(tshirtImage) : String.valueOf(defaultTshirt));

            if (teamTshirt == null) {
                final int tshirt = tshirtImage != 0 ? tshirtImage : defaultTshirt;
                // A cache miss builds the masked shirt and stores it under the key computed from
                // the same id.
                teamTshirt = maskTeamImage(tshirt, R.drawable.team_tshirt_mask);
                ((MainActivityDagger) context).addBitmapToMemoryCache(String.valueOf(tshirt), teamTshirt);
            }

            return teamTshirt;
        }

        @Override
        protected void onPostExecute(Bitmap teamTshirt)
        {
            super.onPostExecute(teamTshirt);

            // The bitmap is applied only while the ImageView still exists and holds this task.
            if (imageViewReference != null && getBitmapWorkerForFixtureLiveTask(imageViewReference.get()) == this && teamTshirt != null) {
                // Fetched again, since the ImageView may have been collected after the identity
                // check.
                final ImageView imageView = imageViewReference.get();

                if (imageView != null) {
                    imageView.setImageBitmap(teamTshirt);
                }
            }
        }
    }
}

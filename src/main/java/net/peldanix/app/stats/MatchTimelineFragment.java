/*
 * Shows a match's commentary list above a horizontally scrolling timeline of goals, cards,
 * substitutions and period ends, all loaded through the injected WebServiceClient. onCreateView
 * must run first, because it binds the views that both request callbacks write to.
 * onActivityCreated then sends a commentary request answered by this fragment's own onCompleted
 * and onError, and a timeline request answered by an anonymous listener that draws the timeline
 * and scrolls to its latest minute. The commentary result ties the scroll view to the list, so
 * scrolling the timeline moves the list selection. While resumed, and if the host activity asks
 * for it, a background thread repeats the commentary request every 30 seconds until onPause
 * interrupts it.
 */
package net.peldanix.app.stats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;

import java.util.List;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.ProfileFragment;
import net.peldanix.app.adapters.MatchCommentaryAdapter;
import net.peldanix.model.Commentary;
import net.peldanix.model.TimeLine;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.TimelineHorizontalScrollView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatchTimelineFragment extends ProfileFragment implements WebServiceListener<List<Commentary>>{
    /**
     * Set by the generated injection adapter; every request below goes through it.
     */
    @Inject WebServiceClient client;
    /**
     * The host activity, stored in onAttach. It is cast to MatchStatsActivity for the match ID,
     * team IDs and crests, so the fragment only works inside that activity.
     */
    private Context context;
    private View view;
    private ListView listView;
    private View loadingView;
    private MatchCommentaryAdapter commentaryAdapter;
    private RelativeLayout imagesLayout;
    private LinearLayout timeLayout;
    private TimelineHorizontalScrollView horizontalScrollView;
    /**
     * Refresh thread. It is null whenever no refresh loop is running, and onPause resets it to
     * null because a Thread object cannot be started twice.
     */
    @Nullable protected Thread thread;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are looked up once here and kept in fields for the asynchronous callbacks that
        // fill them.
        view = inflater.inflate(R.layout.stats_timeline_view, container, false);
        loadingView = view.findViewById(R.id.timeLineProgressView);
        listView = (ListView) view.findViewById(R.id.stats_timeline_list_view);
        imagesLayout = (RelativeLayout) view.findViewById(R.id.timeline_images_container);
        timeLayout = (LinearLayout) view.findViewById(R.id.match_time_layout);
        horizontalScrollView = (TimelineHorizontalScrollView) view.findViewById(R.id.timeline_horizontal_scroll_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both requests share this spinner; whichever callback arrives first hides it.
        loadingView.setVisibility(View.VISIBLE);
        // Commentary results come back to this fragment's onCompleted and onError; the timeline
        // request below uses its own listener.
        client.getMatchCommentary(String.valueOf(((MatchStatsActivity) context).getMatchID()), "999", this);
        client.getMatchTimeLine(String.valueOf(((MatchStatsActivity) getActivity()).getMatchID()), "999", new WebServiceListener<List<TimeLine>>() {

            @Override
            public void onCompleted(List<TimeLine> timeLines, boolean intermediate) {
                loadingView.setVisibility(View.GONE);
                if(timeLines.size() > 0){
                    view.findViewById(R.id.timline_textView_no_information).setVisibility(View.GONE);
                    view.findViewById(R.id.timeline_header).setVisibility(View.VISIBLE);
                    initializeHeader(view);
                    // Largest event minute, used only to pick the initial scroll position.
                    float minutesToScroll = 0;
                    for (TimeLine timeLine : timeLines) {
                        if(timeLine.getMinute() > minutesToScroll){
                            minutesToScroll = timeLine.getMinute();
                        }
                    }

                    // At density 1 a cell is 74 px and the offset rounds 13.3 to 13. A latest
                    // minute of 45 then gives 4.5 × 74 − 13 = 320 px, while a result of zero or
                    // less, such as at minute 0, is clamped to 0.
                    int pixQuant = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, context.getResources().getDisplayMetrics()));
                    int moreInfoOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.3F, context.getResources().getDisplayMetrics()));
                    // Each timeline cell covers ten minutes; scroll to the latest event
                    final float scrollLimit = ((minutesToScroll / 10) * pixQuant) - moreInfoOffset > 0 ? ((minutesToScroll / 10) * pixQuant) - moreInfoOffset : 0;
                    setUpImagesOnScrollView(timeLines, imagesLayout, timeLayout);
                    // Posting defers the scroll until after the views just added are laid out;
                    // scrolling at once could be limited by the old, narrower content.
                    horizontalScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView.scrollTo(Math.round(scrollLimit), 0);
                        }
                    });

                } else {
                    // An empty timeline shows the no-information text and hides the header with
                    // the team crests.
                    view.findViewById(R.id.timline_textView_no_information).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.timeline_header).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the timeline falls back to the same no-information state as an empty
                // result, plus a toast.
                loadingView.setVisibility(View.GONE);
                view.findViewById(R.id.timline_textView_no_information).setVisibility(View.VISIBLE);
                view.findViewById(R.id.timeline_header).setVisibility(View.GONE);
                Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
            }
        });
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("MatchStats_Timeline Appeared", true);
        // The host activity decides whether live refreshing is wanted; otherwise no thread is
        // created.
        if(((MatchStatsActivity) context).shouldStartRefreshingTimeline()){
            if(thread == null){
                thread = new Thread(){
                    @Override
                    public void run() {
                        try {
                            // Because the loop sleeps first, the first repeat comes 30 seconds
                            // after resume, and the request in onActivityCreated covers the
                            // initial load. An interrupt during the sleep throws
                            // InterruptedException, which ends the loop silently.
                            while (!isInterrupted()) {
                                Thread.sleep(30000);
                                // The call is made from this background thread, and its answer
                                // comes back to onCompleted just like the first request.
                                sendMatchCommentaryRequest();
                            }
                        } catch (InterruptedException e) {}
                    }
                };
            }

            thread.start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("MatchStats_Timeline Appeared");
        // Interrupting and dropping the thread lets the next onResume build a new one.
        if(thread != null){
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void onCompleted(List<Commentary> commentaries, boolean intermediate) {
        loadingView.setVisibility(View.GONE);
        // A null list changes nothing apart from hiding the spinner; an empty list shows a
        // placeholder image.
        if (commentaries != null){
            if (commentaries.size() > 0){
                commentaryAdapter = new MatchCommentaryAdapter(context, R.layout.stats_facts_encounter_view, commentaries);
                listView.setAdapter(commentaryAdapter);


                        // Uses the same scroll target as the timeline callback, but taken from the
                        // latest commentary minute, so a refresh scrolls the timeline back to the
                        // newest entry.
                        float minutesToScroll = 0;
                        for (Commentary commentary : commentaries) {
                            if(commentary.getMinute() > minutesToScroll){
                                minutesToScroll = commentary.getMinute();
                            }
                        }
                        int pixThickness = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
                        int pixQuant = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, context.getResources().getDisplayMetrics()));
                        int moreInfoOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.3F, context.getResources().getDisplayMetrics()));
                        final float scrollLimit = ((minutesToScroll / 10) * pixQuant) - moreInfoOffset > 0 ? ((minutesToScroll / 10) * pixQuant) - moreInfoOffset : 0;
                        horizontalScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                horizontalScrollView.scrollTo(Math.round(scrollLimit), 0);
                            }
                        });

                        horizontalScrollView.setTimelineScrollViewListener(new TimelineHorizontalScrollView.TimelineScrollViewListener() {
                            @Override
                            public void onScroll(int l, int t, int oldl, int oldt) {
                                // Map the horizontal scroll position onto the commentary list, newest first
                                float scrollPercentage = (float)l / scrollLimit;
                                // Scrolling past scrollLimit clamps the ratio to 1, which selects
                                // item 0. With a scrollLimit of 320 and 20 items, l = 240 gives
                                // 0.75, so item round(0.25 × 20) = 5 is selected. If scrollLimit
                                // is 0, any l > 0 gives infinity, which is clamped, while 0 / 0 is
                                // NaN, which passes the clamp and rounds to item 0.
                                if(scrollPercentage > 1) scrollPercentage = 1;
                                int listViewItem = Math.round(((1 - scrollPercentage) * commentaryAdapter.getCount()));
                                listView.setSelection(listViewItem);
                            }
                        });

                // Resets the list to its first item on every result, including refreshes.
                listView.setSelection(0);

            }  else {
                listView.setAdapter(new PlaceHolderAdapter(R.drawable.commentaries_placeholder));
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Failed refreshes also land here, so the placeholder then replaces any commentary already
        // shown.
        loadingView.setVisibility(View.GONE);
        listView.setAdapter(new PlaceHolderAdapter(R.drawable.commentaries_placeholder));
        Toast.makeText(context, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
    }

    private void sendMatchCommentaryRequest() {
        // Sends the same request as onActivityCreated, with this fragment as the listener.
        client.getMatchCommentary(String.valueOf(((MatchStatsActivity) context).getMatchID()), "999", this);
    }

    private void initializeHeader(View view) {
        // Crest URLs come from the host activity and are loaded straight into the header's image
        // views.
        client.getImage(((MatchStatsActivity) context).getHomeTeamCrest(), (NetworkImageView) view.findViewById(R.id.shirt_home_team_image_view));
        client.getImage(((MatchStatsActivity) context).getAwayTeamCrest(), (NetworkImageView) view.findViewById(R.id.shirt_away_team_image_view));
    }

    /**
     * Draws one pair of home and away strips for each ten minutes up to the latest event, then
     * places one 20dp icon per event on top of them, all inside imagesLayout.
     */
    private void setUpImagesOnScrollView(List<TimeLine> timeLines, RelativeLayout imagesLayout, LinearLayout timeLayout) {
        int pixThickness = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        int pixQuant = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, getResources().getDisplayMetrics()));
        int pixWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, getResources().getDisplayMetrics()));
        // With integer division, a latest minute of 93 gives 93 / 10 + 1 = 10 cells, indices 0 to
        // 9.
        int maxMinute = 0;
        for (TimeLine timeline: timeLines) {
            if(maxMinute < timeline.getMinute()) maxMinute = timeline.getMinute();
        }
        for(int i = 0; i < (maxMinute / 10) + 1; i++){
            View halfTransparentHomeView = new View(context);
            View halfTransparentAwayView = new View(context);
            RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(pixQuant, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics())));
            RelativeLayout.LayoutParams awayParams = new RelativeLayout.LayoutParams(pixQuant, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics())));
            // Each cell starts i cell widths plus i 1dp gaps from the left; at density 1, cell 3
            // starts at 3 × 74 + 3 = 225 px.
            homeParams.setMargins((pixQuant * i) + (i > 0 ? pixThickness * i : 0), 0, 0, 0);
            // The away strip sits 28dp down, just below the 27dp home strip, leaving a 1dp line
            // between them.
            awayParams.setMargins((pixQuant * i) + (i > 0 ? pixThickness * i : 0), Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics())), 0, 0);
            halfTransparentHomeView.setBackgroundColor(getResources().getColor(R.color.stats_blue_world_cup_color));
            halfTransparentAwayView.setBackgroundColor(getResources().getColor(R.color.stats_blue_world_cup_color));
            halfTransparentHomeView.setLayoutParams(homeParams);
            halfTransparentAwayView.setLayoutParams(awayParams);
            imagesLayout.addView(halfTransparentHomeView);
            imagesLayout.addView(halfTransparentAwayView);

            // Minute labels are created only for cells from index 10 onward, by appending a zero,
            // so i = 10 shows "100" and i = 12 shows "120".
            if(i > 9){
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(pixWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setText(String.valueOf(i) + "0");
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Typeface.SANS_SERIF);
                textView.setTextSize(12);
                textView.setGravity(Gravity.RIGHT);
                timeLayout.addView(textView);
            }

        }
        for (TimeLine timeline : timeLines) {
            ImageView image = new ImageView(context);
            int imagePixWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
            int topMarginMiddle = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.6F, getResources().getDisplayMetrics()));
            int imageCenterMiddleTop = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.6F, getResources().getDisplayMetrics()));
            int imageCenterHomeAwayLeft = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.6F, getResources().getDisplayMetrics()));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imagePixWidth, imagePixWidth);
            // Event types are matched against string resources, so each comparison depends on the
            // text those resources hold for the current configuration.
            if(timeline.getEType().equals(context.getString(R.string.goal))){
                // At density 1, minute 45 gives 0.5 × 75 × 9 = 337.5, rounded to 338 px, and
                // minute 90 gives 675 px.
                float percent = (float)timeline.getMinute() / (float)90;
                // An event's position is its share of 90 minutes across nine ten-minute cells, each
                // as wide as a cell plus the 1dp gap, so events after minute 90 land in the later
                // cells.
                int leftMarg = Math.round((pixQuant + pixThickness) * 9 * percent);

                // Home icons sit 2.6dp from the top in the home strip, and away icons sit 30.6dp
                // down in the away strip. A team ID matching neither leaves the margins at 0,
                // placing the icon in the top-left corner.
                if(timeline.getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                    params.setMargins(leftMarg, imageCenterHomeAwayLeft, 0, 0);
                } else if(timeline.getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                    params.setMargins(leftMarg, topMarginMiddle, 0, 0);
                }

                image.setImageDrawable(context.getResources().getDrawable(R.drawable.goal));
            } else if(timeline.getEType().equals(context.getString(R.string.straight_red_card)) || timeline.getEType().equals(context.getString(R.string.second_yellow_card))){
                float percent = (float)timeline.getMinute() / (float)90;
                int leftMarg = Math.round((pixQuant + pixThickness) * 9 * percent);

                if(timeline.getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                    params.setMargins(leftMarg, imageCenterHomeAwayLeft, 0, 0);
                } else if(timeline.getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                    params.setMargins(leftMarg, topMarginMiddle, 0, 0);
                }

                image.setImageDrawable(context.getResources().getDrawable(R.drawable.redcard));
            } else if(timeline.getEType().equals(context.getString(R.string.yellow_card))){
                float percent = (float)timeline.getMinute() / (float)90;
                int leftMarg = Math.round((pixQuant + pixThickness) * 9 * percent);

                if(timeline.getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                    params.setMargins(leftMarg, imageCenterHomeAwayLeft, 0, 0);
                } else if(timeline.getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                    params.setMargins(leftMarg, topMarginMiddle, 0, 0);
                }

                image.setImageDrawable(context.getResources().getDrawable(R.drawable.yellowcard));
            } else if(timeline.getEType().equals(context.getString(R.string.end_1))){
                // Period-end markers belong to no team and are placed 16.6dp down, across the line
                // between the two strips.
                float percent = (float)timeline.getMinute() / (float)90;
                int leftMarg = Math.round((pixQuant + pixThickness) * 9 * percent);
                params.setMargins(leftMarg, imageCenterMiddleTop, 0, 0);

                image.setImageDrawable(context.getResources().getDrawable(R.drawable.halftime));
            } else if(timeline.getEType().equals(context.getString(R.string.substitution))){
                float percent = (float)timeline.getMinute() / (float)90;
                int leftMarg = Math.round((pixQuant + pixThickness) * 9 * percent);

                if(timeline.getTeamID() == ((MatchStatsActivity) context).getHomeTeamID()){
                    params.setMargins(leftMarg, imageCenterHomeAwayLeft, 0, 0);
                } else if(timeline.getTeamID() == ((MatchStatsActivity) context).getAwayTeamID()){
                    params.setMargins(leftMarg, topMarginMiddle, 0, 0);
                }

                image.setImageDrawable(context.getResources().getDrawable(R.drawable.substitution));
            } else if(timeline.getEType().equals(context.getString(R.string.end_2))){
                float percent = (float)timeline.getMinute() / (float)90;
                int leftMarg = Math.round((pixQuant + pixThickness) * 9 * percent);
                params.setMargins(leftMarg, imageCenterMiddleTop, 0, 0);

                image.setImageDrawable(context.getResources().getDrawable(R.drawable.fulltime));
            }
            // An event of any other type still adds an empty 20dp ImageView at margin 0.
            image.setLayoutParams(params);
            imagesLayout.addView(image);
        }

    }

}

/*
 * Shows one row per match prediction, choosing a current-week layout (score steppers, a short
 * friends' list and a "See more" button) or a past-week layout (a points badge) from the week
 * number given at construction. getView reuses rows through ViewHolder, and the buttons' tags
 * carry the row's position or prediction, so listeners set once on a new row still act on the item
 * that row shows now. Team shirts are masked into 40dp images on background tasks: loadBitmap puts
 * an AsyncDrawable naming its MaskImageTask on the ImageView, cancelPotentialWork cancels a task
 * for a different shirt, and a task sets its bitmap only while the view still names it. Masked
 * shirts also go into the activity's memory cache, from which "See more" reads them. The static
 * editing flag keeps the steppers visible on current-week rows once they are rebound, for example
 * through refresh.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.play.BTBPredFriendListAct;
import net.peldanix.model.FAPredFriendEntry;
import net.peldanix.model.FAPredict;
import net.peldanix.model.Team;
import net.peldanix.support.RefreshableAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayBTBAdapter extends ArrayAdapter<FAPredict> implements RefreshableAdapter {
    private final Context context;
    private final List<FAPredict> predictions;
    /**
     * Built once per adapter with the configuration locale, so day and month names follow the
     * device language as it was at construction.
     */
    private final SimpleDateFormat MATCH_DATE_FORMAT;
    /**
     * Static, so one reference is shared by every instance of this adapter; getView overwrites it
     * on each call with the row being bound, and later reads the points badge and friends list
     * through it.
     */
    private static View view = null;
    /**
     * Upper bound on friends' predictions drawn inline in a row; having more entries than this
     * turns on "See more".
     */
    private int MAX_FRIENDS_PREDICTIONS = 3;
    /**
     * A weekNumber equal to this (0) means the current week; any other value selects the past-week
     * layout and skips all stepper and "See more" wiring.
     */
    private int THIS_WEEK_NUMBER = 0;
    private int weekNumber;
    /**
     * Static, so one value holds for all instances; when true, the steppers stay visible even on
     * rows with both scores set.
     */
    public static boolean isEditingPrediction;

    /**
     * Constructor
     *
     * @param context App context
     * @param items   Items in the list
     */
    public PlayBTBAdapter(@NotNull FragmentActivity context, List<FAPredict> items, int pWeekNumber) {
        // getView inflates its own layout for each row, so this resource is not what decides a
        // row's look.
        super(context, R.layout.play_btb_pred_item, items);
        this.context = context;
        this.predictions = items;
        // "EEEE" gives the day name and "kk" gives the hour as 1-24, so midnight shows
        // as 24:00 and not 00:00.
        MATCH_DATE_FORMAT = new SimpleDateFormat("EEEE dd MMM - kk:mm", this.context.getResources().getConfiguration().locale); 
        weekNumber = pWeekNumber;
    }

    @Override
    public void refresh() {
        // Rebinds the visible rows, which is how a change to isEditingPrediction reaches the
        // screen.
        notifyDataSetChanged();
    }

    /**
     * Returns a new ARGB bitmap of the shirt cut to the mask's shape: both drawables are decoded
     * small, scaled to the same square and combined with DST_IN, which keeps shirt pixels only
     * where the mask is opaque, scaled by the mask's alpha.
     */
    private Bitmap maskTeamImage(int tshirtImage, int maskImage){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // BitmapFactory rounds a sample size down to a power of two, so 7 acts as 4: a drawable
        // 400px wide decodes about 100px wide before scaling.
        opt.inSampleSize = 7;   
        Bitmap teamShirtBitmap = BitmapFactory.decodeResource(context.getResources(), tshirtImage, opt);
        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskImage, opt);

        // 40dp as whole pixels; at density 2.0 this is 80, so the result is 80 by 80.
        int teamImageWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics())); 

        // Both bitmaps are scaled to the same square so the mask lines up pixel for pixel with the
        // shirt when both are drawn at 0,0.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, teamImageWidth, teamImageWidth, true);
        teamShirtBitmap = Bitmap.createScaledBitmap(teamShirtBitmap, teamImageWidth, teamImageWidth, true);
        PorterDuffXfermode xferModeDstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        Canvas canvas = new Canvas();
        Bitmap result = Bitmap.createBitmap(teamShirtBitmap.getWidth(), teamShirtBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // The shirt is drawn first as the destination; DST_IN then takes its alpha from the mask
        // drawn on top.
        canvas.drawBitmap(teamShirtBitmap, 0, 0, paint);
        paint.setXfermode(xferModeDstIn);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return result;
    }

    /**
     * Empty placeholder drawable put on an ImageView while its shirt is built; it carries the
     * task, so a later bind can find, compare and cancel it.
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished or dropped task alive.
         */
        private final WeakReference<MaskImageTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             MaskImageTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<MaskImageTask>(bitmapWorkerTask);
        }

        public MaskImageTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns the task named by the view's current drawable, or null when the view is null or
     * shows anything else, such as a finished bitmap.
     */
    private static MaskImageTask getBitmapWorkerTask(ImageView imageView) {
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
     * Returns true when a new task should start: the view has no pending task, or its pending task
     * was for a different shirt or for id 0 and has just been cancelled. Returns false only when a
     * task for the same nonzero shirt is still pending, so rebinding a row to the same shirt does
     * not restart it. Example: pending for shirt A and rebound to B gives cancel and true; rebound
     * to A gives false.
     */
    public static boolean cancelPotentialWork(int tshirtImage, ImageView imageView) {
        final MaskImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.tshirtImage;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == 0 || bitmapData != tshirtImage) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // canceled
        return true;
    }

    /**
     * Builds one masked shirt off the UI thread. onPostExecute sets it only while the view still
     * holds this task, so a row rebound to another shirt does not get this one.
     */
    private class MaskImageTask extends AsyncTask<ViewHolder, Void, Bitmap> {
        /**
         * Drawable id of the shirt, or 0 when the team's lookup failed; cancelPotentialWork
         * compares against it.
         */
        private final int tshirtImage;
        private final WeakReference<ImageView> imageViewReference;

        public MaskImageTask(int tshirtimage, ImageView imageView) {
            tshirtImage = tshirtimage;
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... holders) {
            Bitmap masked = null;
            if(masked == null){
                int shirtImage;
                // Id 0 falls back to the placeholder drawable, which is then masked like any shirt
                // and cached under the placeholder's id.
                if(tshirtImage == 0){
                    shirtImage = R.drawable.placeholder;
                }else {
                    shirtImage =  tshirtImage;
                }

                masked = maskTeamImage(shirtImage , R.drawable.team_tshirt_mask);
                // Cached under the shirt's drawable id, as the other adapters do, for "See more".
                ((MainActivityDagger) context).addBitmapToMemoryCache(String.valueOf(shirtImage), masked);

            }
            return masked;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A rebind to another shirt puts another task on the view; the result is then
            // dropped.
            if (imageViewReference != null && getBitmapWorkerTask(imageViewReference.get()) == this) {
                if (bitmap != null) {
                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }

        }
    }

    /**
     * Picks the home or away sticker view, then starts a MaskImageTask unless the same shirt is
     * already pending. The AsyncDrawable is set before execute so the task can recognise itself in
     * onPostExecute; until then the view shows an empty drawable.
     */
    private void loadBitmap(int tshirtImage, ViewHolder holder, boolean isHomeTeam) {
        ImageView imageView;
        if(isHomeTeam){
            imageView = holder.homeTeamNameSticker;
        }else {
            imageView = holder.awayTeamNameSticker;
        }

        if (cancelPotentialWork(tshirtImage, imageView)) {
            final MaskImageTask task = new MaskImageTask(tshirtImage, imageView);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), null, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(holder);
        }
    }

    /**
     * Populate new items in the list.
     */
    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FAPredict faPredict = getItem(position);
        // Stored in the static field, so the badge and friends-list lookups later in this call use
        // this row; a newly inflated view replaces it below.
        view = convertView;

        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is built only when none is recycled; all findViewById lookups and listeners
        // happen here, once per row view.
        if (view == null) {
            // The layout depends only on the adapter's week, so every recycled view has the same
            // holder shape.
            int resource = weekNumber == THIS_WEEK_NUMBER ? R.layout.play_btb_pred_item : R.layout.play_btb_pred_item_last_week;
            view = inflater.inflate(resource, parent, false);

            // well set up the ViewHolder
            holder = new ViewHolder();
            holder.homeTeamName = (TextView) view.findViewById(R.id.homeTeamName);
            holder.awayTeamName = (TextView) view.findViewById(R.id.awayTeamName);

            holder.homeTeamNameSticker = (ImageView) view.findViewById(R.id.homeTeamSticker);
            holder.awayTeamNameSticker = (ImageView) view.findViewById(R.id.awayTeamSticker);

            holder.myHomeTeamScore = (TextView) view.findViewById(R.id.tvHomeTeamScore);
            holder.myAwayTeamScore = (TextView) view.findViewById(R.id.tvAwayTeamScore);

            // In the past-week layout the holder's steppers, seeMore and seeMoreLayout stay null;
            // every later use of them sits behind the same week test.
            if(weekNumber == THIS_WEEK_NUMBER){
                holder.homeTeamUp = (ImageButton) view.findViewById(R.id.ibHomeTeamUp);
                holder.homeTeamDown = (ImageButton) view.findViewById(R.id.ibHomeTeamDown);
                holder.awayTeamUp = (ImageButton) view.findViewById(R.id.ibAwayTeamUp);
                holder.awayTeamDown = (ImageButton) view.findViewById(R.id.ibAwayTeamDown);
            }

            if (weekNumber == THIS_WEEK_NUMBER) {
                holder.seeMore = (Button) view.findViewById(R.id.btSeeFriendsPred);
            }
            holder.weekNumber = (TextView) view.findViewById(R.id.tvWeekNumber);
            if (weekNumber == THIS_WEEK_NUMBER) {
                holder.seeMoreLayout = (RelativeLayout) view.findViewById(R.id.play_see_more_button_layout);
            }
            holder.matchDate = (TextView) view.findViewById(R.id.play_match_date);

            if(weekNumber == THIS_WEEK_NUMBER){ // region current week
                // Final copy for the listeners; it belongs to this row view, which is the view
                // holding the clicked button, so it stays correct after recycling.
                final ViewHolder holder1 = holder;
                holder.homeTeamUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // An unset score (-1) is shown as 0, so + counts from 0.
                       getItem(((Integer)v.getTag())).getMyEntry().setHomeScore(Math.max(getItem(((Integer)v.getTag())).getMyEntry().getHomeScore(), 0) + 1);
                       holder1.myHomeTeamScore.setText(String.valueOf(getItem(((Integer)v.getTag())).getMyEntry().getHomeScore()));
                    }
                });
                // Decreases only from above 0, so the score never goes below 0 and an unset -1 is
                // left unchanged, while the display already shows 0.
                holder.homeTeamDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getItem(((Integer)v.getTag())).getMyEntry().getHomeScore() > 0){
                            getItem(((Integer)v.getTag())).getMyEntry().setHomeScore(getItem(((Integer)v.getTag())).getMyEntry().getHomeScore() - 1);
                            holder1.myHomeTeamScore.setText(String.valueOf(getItem(((Integer)v.getTag())).getMyEntry().getHomeScore()));
                        }
                    }
                });

                // Counts like the home + button: -1 becomes 1 and 2 becomes 3.
                holder.awayTeamUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getItem(((Integer)v.getTag())).getMyEntry().setAwayScore(Math.max(getItem(((Integer)v.getTag())).getMyEntry().getAwayScore(), 0) + 1);
                        holder1.myAwayTeamScore.setText(String.valueOf(getItem(((Integer)v.getTag())).getMyEntry().getAwayScore()));
                    }
                });

                holder.awayTeamDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getItem(((Integer)v.getTag())).getMyEntry().getAwayScore() > 0){
                            getItem(((Integer)v.getTag())).getMyEntry().setAwayScore(getItem(((Integer)v.getTag())).getMyEntry().getAwayScore() - 1);
                            holder1.myAwayTeamScore.setText(String.valueOf(getItem(((Integer)v.getTag())).getMyEntry().getAwayScore()));
                        }
                    }
                });
            }//end region current week

            if (weekNumber == THIS_WEEK_NUMBER) {
                holder.seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row may have been recycled, so take the prediction bound to the button
                        final FAPredict boundPredict = v.getTag() instanceof FAPredict ? (FAPredict) v.getTag() : faPredict;
                        Intent intent = new Intent(context, BTBPredFriendListAct.class);
                        Gson gson = new Gson();
                        String jsonMessage = gson.toJson(boundPredict);
                        intent.putExtra(context.getResources().getString(R.string.play_see_more), jsonMessage);
                        // Looked up by String.valueOf of AbstractAdapter.tshirtOrPlaceholder, so a
                        // bitmap is found only if that equals the id cached in doInBackground; the
                        // extra carries whatever the cache returns for that key.
                        intent.putExtra(context.getResources().getString(R.string.home_team_sticker), ((MainActivityDagger) context).getBitmapFromMemCache(String.valueOf(AbstractAdapter.tshirtOrPlaceholder(boundPredict.getHomeTeamId()))));
                        intent.putExtra(context.getResources().getString(R.string.away_team_sticker), ((MainActivityDagger) context).getBitmapFromMemCache(String.valueOf(AbstractAdapter.tshirtOrPlaceholder(boundPredict.getAwayTeamId()))));
                        context.startActivity(intent);
                    }
                });
            }

            // Set only when the row view is created, not on later rebinds.
            holder.predictObject = faPredict;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The scores below read the row's item through it.
        holder.position = position;
        // Tags are refreshed on every bind, so the listeners made when the view was new read this
        // row's position and prediction.
        if(weekNumber == THIS_WEEK_NUMBER){
            holder.seeMore.setTag(faPredict);
            holder.homeTeamUp.setTag(position);
            holder.homeTeamDown.setTag(position);
            holder.awayTeamUp.setTag(position);
            holder.awayTeamDown.setTag(position);
        }

        // 0 remains when the lookup throws, and MaskImageTask then masks the placeholder instead.
        int homeTeamResourceId = 0;
        int awayTeamResourceId = 0;

        try{
            homeTeamResourceId = Team.tshirtResourceId(faPredict.getHomeTeamId());
        }catch (Exception e){}
        try{
            awayTeamResourceId = Team.tshirtResourceId(faPredict.getAwayTeamId());
        }catch (Exception e){}

        // Each call cancels any pending task for a different shirt on that view before starting
        // its own.
        loadBitmap(homeTeamResourceId, holder, true);
        loadBitmap(awayTeamResourceId, holder, false);

        holder.homeTeamName.setText(faPredict.getHomeTeam());
        holder.awayTeamName.setText(faPredict.getAwayTeam());

        // -1 marks an unset score and is shown as 0, matching the + buttons counting from 0.
        if (faPredict.getMyEntry().getHomeScore() == -1) {
            holder.myHomeTeamScore.setText("0");
        } else {
            // holder.position was just set to position, so this reads the same item as faPredict.
            holder.myHomeTeamScore.setText(String.valueOf(getItem(holder.position).getMyEntry().getHomeScore()));
        }

        if (faPredict.getMyEntry().getAwayScore() == -1) {
            holder.myAwayTeamScore.setText("0");
        } else {
            holder.myAwayTeamScore.setText(String.valueOf(getItem(holder.position).getMyEntry().getAwayScore()));
        }

        holder.matchDate.setText(MATCH_DATE_FORMAT.format(faPredict.getMatchDate()));
        if (weekNumber == THIS_WEEK_NUMBER) {
            // The steppers hide once both scores are set (not -1), unless editing is on; one unset
            // score keeps all four visible. Example: 2 and -1 stay visible; 2 and 1 with editing
            // off are hidden.
            if (getItem(holder.position).getMyEntry().getHomeScore() != -1 && getItem(holder.position).getMyEntry().getAwayScore() != -1 && isEditingPrediction != true) {
                holder.homeTeamUp.setVisibility(View.INVISIBLE);
                holder.homeTeamDown.setVisibility(View.INVISIBLE);
                holder.awayTeamUp.setVisibility(View.INVISIBLE);
                holder.awayTeamDown.setVisibility(View.INVISIBLE);
            } else {
                holder.homeTeamUp.setVisibility(View.VISIBLE);
                holder.homeTeamDown.setVisibility(View.VISIBLE);
                holder.awayTeamUp.setVisibility(View.VISIBLE);
                holder.awayTeamDown.setVisibility(View.VISIBLE);
            }
        }
        if (weekNumber == THIS_WEEK_NUMBER) {
            // "See more" shows only when friends are left out of the inline list.
            if (faPredict.getFriendEntries().size() > MAX_FRIENDS_PREDICTIONS) {
                holder.seeMoreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.seeMoreLayout.setVisibility(View.GONE);
            }
        }

        if (weekNumber != THIS_WEEK_NUMBER) {
            // Taken from the static view set at the start of this call. The background is reset
            // first so every bind starts from a fresh rounded drawable that can be cast to
            // GradientDrawable; mutate() gives it its own colour, not shared with other badges.
            TextView bonusPoints = (TextView) view.findViewById(R.id.play_bonus_point_text);
            bonusPoints.setBackgroundResource(R.drawable.round_corners_points);
            GradientDrawable bonusPointBackground = (GradientDrawable) bonusPoints.getBackground().mutate();
            // Points 0 and 1 tint the rounded badge; 2 to 4 replace the background with a plain
            // colour drawable without the rounded shape; any other value keeps the drawable's own
            // colour.
            switch (faPredict.getPoints()) {
                case 0:
                    bonusPointBackground.setColor(context.getResources().getColor(R.color.grey_text_color));
                    break;
                case 1:
                    bonusPointBackground.setColor(context.getResources().getColor(R.color.player_name));
                    break;
                case 2:
                    bonusPoints.setBackgroundColor(Color.WHITE);
                    break;
                case 3:
                    bonusPoints.setBackgroundColor(context.getResources().getColor(R.color.live_color));
                    break;
                case 4:
                    bonusPoints.setBackgroundColor(context.getResources().getColor(R.color.live_color));
                    break;
            }
            // Shown as the number, a space, then the localized points label.
            bonusPoints.setText(faPredict.getPoints() + " " + context.getString(R.string.play_tablepoints));
        }

        // These two values are computed but not read.
        float marginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, context.getResources().getDisplayMetrics());
        float friendNextPredHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, context.getResources().getDisplayMetrics());

        // The smaller of the entry count and MAX_FRIENDS_PREDICTIONS: 2 entries give 2 rows; 5
        // entries give 3 rows, with "See more" showing.
        int max_predictions;
        if(faPredict.getFriendEntries().size() <= MAX_FRIENDS_PREDICTIONS){
            max_predictions = faPredict.getFriendEntries().size();
        }else{
            max_predictions = MAX_FRIENDS_PREDICTIONS;
        }

        if(weekNumber == THIS_WEEK_NUMBER){
            LinearLayout pFriendList = (LinearLayout) view.findViewById(R.id.llFriendsPrediction);
            // Cleared first because a recycled row still holds the previous item's friend rows.
            pFriendList.removeAllViews();
            for(int pFriendCount = 0; pFriendCount < max_predictions; pFriendCount++){
                // Inflated without a parent, so the child's root layout params are dropped and the
                // LinearLayout gives it defaults.
                View friend_pred = inflater.inflate(R.layout.play_btb_friends_prediction, null);
                // Ids run from 0 to max_predictions - 1 within this list.
                friend_pred.setId(pFriendCount);
                // The holder's friend fields end up pointing at the last friend row added.
                holder.tvFriendHomePred = (TextView)friend_pred.findViewById(R.id.tvHomePrediction);
                holder.tvFriendAwayPred = (TextView)friend_pred.findViewById(R.id.tvAwayPrediction);
                holder.tvFriendName = (TextView)friend_pred.findViewById(R.id.tvFriendName);
                holder.tvFriendHomePred.setText(String.valueOf(faPredict.getFriendEntries().get(pFriendCount).getHomeScore()));
                holder.tvFriendAwayPred.setText(String.valueOf(faPredict.getFriendEntries().get(pFriendCount).getAwayScore()));
                holder.tvFriendName.setText(faPredict.getFriendEntries().get(pFriendCount).getUsername());
                pFriendList.addView(friend_pred);
            }
        }

        return view;
    }

    /**
     * Static, so it applies to every instance and shows on rows bound after this call, for example
     * after refresh.
     */
    public static void setIsEditingPrediction(boolean pIsEditingPrediction){
        isEditingPrediction = pIsEditingPrediction;
    }

    /**
     * Uses HH, so midnight shows as 00:00, unlike the kk in MATCH_DATE_FORMAT.
     */
    private String getFormattedFixtureDate(Date matchDate) {
        // Format the date using the device's current time zone.
        SimpleDateFormat format = new SimpleDateFormat(
                "EEEE dd MMM - HH:mm", context.getResources().getConfiguration().locale);
        return format.format(matchDate);
    }

    /**
     * One per inflated row view, stored as its tag; fields for views the past-week layout lacks
     * stay null.
     */
    public static class ViewHolder {
        /**
         * Position of the item currently bound, updated on every bind.
         */
        int position;
        TextView homeTeamName;
        TextView awayTeamName;
        ImageView homeTeamNameSticker;
        ImageView awayTeamNameSticker;
        public ImageButton homeTeamUp;
        public ImageButton homeTeamDown;
        public ImageButton awayTeamUp;
        public ImageButton awayTeamDown;
        public TextView myHomeTeamScore;
        public TextView myAwayTeamScore;
        public Button seeMore;
        public TextView weekNumber;
        /**
         * Item bound when the view was created; not updated on rebind.
         */
        FAPredict predictObject;
        RelativeLayout seeMoreLayout;
        TextView matchDate;
        TextView tvFriendHomePred;
        TextView tvFriendAwayPred;
        TextView tvFriendName;
    }
}

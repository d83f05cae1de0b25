/*
 * Lists match results for one competition, live or finished, and opens the match statistics screen
 * for a tapped fixture. Pages come from WebServiceClient.getResults through loadItems. getView
 * shows each row's date, score and team names, with penalty counts when a shoot-out is present.
 * Each row also gets a period label: penalties, the running minute, half time or full time. Shirt
 * images follow the same path as the goals list: loadBitmap checks the view's AsyncDrawable with
 * cancelPotentialWork, starts a MaskImageTask when needed, and that task reads and fills the
 * bitmap cache held by the MainActivityDagger host.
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
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.app.stats.MatchStatsActivity;
import net.peldanix.model.Fixture;
import net.peldanix.model.Team;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LatestAdapter extends AbstractAdapter<Fixture> implements AdapterView.OnItemClickListener {

    /**
     * Must be a MainActivityDagger, since MaskImageTask casts it to reach the bitmap cache.
     */
    private final Context context;
    private final String competitionId;
    /**
     * Chooses the date format for each row and is also passed to getResults, so one adapter shows
     * either live or finished fixtures, never both.
     */
    private boolean isLive;

    public LatestAdapter(WebServiceClient client, @NotNull FragmentActivity context, boolean isLive, String competitionId, @Nullable LoadListener listener){
        super(10, client, context, listener);
        this.isLive = isLive;
        this.context = context;
        this.competitionId = competitionId;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, Fixture item){
        Intent intent = new Intent(getContext(), MatchStatsActivity.class);
        intent.putExtra(getContext().getString(R.string.match_id), item.getMatchId());
        intent.putExtra(context.getResources().getString(R.string.is_goal), false);
        intent.putExtra(context.getResources().getString(R.string.tab_number),
                (item.getResult().equals(context.getResources().getString(R.string.full_time))?1:3));
        intent.putExtra(context.getResources().getString(R.string.home_team_sticker), getTeamTshirtForResource(item.getHomeTeamID()));
        intent.putExtra(context.getResources().getString(R.string.away_team_sticker), getTeamTshirtForResource(item.getAwayTeamID()));
        intent.putExtra(getContext().getString(R.string.fixture), new Gson().toJson(item));
        getContext().startActivity(intent);
    }

    @Override
    protected void loadItems(int page, int pageSize, @Nullable Fixture lastItemOnPage, Object tag,
                             WebServiceListener<List<Fixture>> listener) {
        // Only lastItemOnPage and pageSize drive paging; the page number and tag are not
        // forwarded, and lastItemOnPage is null for the first request.
        getClient().getResults(competitionId, pageSize, lastItemOnPage, this, isLive, listener);
    }

    /**
     * Null unless the view's current drawable is an AsyncDrawable whose weakly held task still
     * exists.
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
     * Keeps a pending load only when it is for the same nonzero resource, and then returns false.
     * Any other pending task is cancelled and true is returned. For example, a view loading shirt
     * 3 that is rebound to shirt 5 has its task cancelled.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final MaskImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.tshirtImage;
            if (bitmapData == 0 || bitmapData != data) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Putting the AsyncDrawable on the view before execute is what lets a quick rebinding find and
     * cancel this task.
     */
    private void loadBitmap(int tshirtImage, ViewHolder holder, boolean homeTeam) {

        ImageView thumbNail;
        if(homeTeam) thumbNail = holder.homeTeamNameSticker;
        else thumbNail = holder.awayTeamNameSticker;
        if (cancelPotentialWork(tshirtImage, thumbNail)) {
            final MaskImageTask task = new MaskImageTask(tshirtImage, thumbNail);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), null, task);
            thumbNail.setImageDrawable(asyncDrawable);
            task.execute(holder);
        }
    }

    /**
     * Empty drawable that marks a view as waiting and points weakly to its task, so a finished or
     * cancelled task can be collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<MaskImageTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, MaskImageTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<MaskImageTask>(bitmapWorkerTask);
        }

        public MaskImageTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }

    }

    /**
     * tshirtImage is what cancelPotentialWork compares against the next requested shirt.
     */
    private class MaskImageTask extends AsyncTask<ViewHolder, Void, Bitmap> {
        private final int tshirtImage;
        private final WeakReference<ImageView> imageViewReference;

        public MaskImageTask(int tshirt, ImageView imageView) {
            tshirtImage = tshirt;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... object) {
            int tshirt = R.drawable.placeholder;
            final String imageKey = String.valueOf(tshirtImage != 0 ? tshirtImage : R.drawable.placeholder);

            Bitmap bitmap = ((MainActivityDagger)LatestAdapter.this.context).getBitmapFromMemCache(imageKey);
            if(bitmap == null) {
                if(tshirtImage != 0) tshirt = tshirtImage;
                bitmap = LatestAdapter.this.maskTeamImage(tshirt, R.drawable.team_tshirt_mask);
                ((MainActivityDagger)LatestAdapter.this.context).addBitmapToMemoryCache(String.valueOf(tshirt), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // If the row was rebound to another shirt meanwhile, its view holds another task and
            // the bitmap is discarded.
            if (getBitmapWorkerTask(imageViewReference.get()) != this) return;
            // Nothing is set for a null bitmap or a collected view, so the empty AsyncDrawable
            // remains.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }


    @Override
    @Nullable
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row and caches its views only when no recycled view is given.
        super.getView(position, convertView, parent);

        Fixture fixture = this.getItem(position);

        ViewHolder holder;

        if(convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.stats_latest_list_item, parent, false);
            holder = new ViewHolder();
            holder.matchDate = (TextView)convertView.findViewById(R.id.matchDate);
            holder.homeTeamName = (TextView)convertView.findViewById(R.id.homeTeamName);
            holder.awayTeamName = (TextView)convertView.findViewById(R.id.awayTeamName);
            holder.homeTeamScore = (TextView)convertView.findViewById(R.id.homeTeamMatchScore);
            holder.awayTeamScore = (TextView)convertView.findViewById(R.id.awayTeamMatchScore);
            holder.period = (TextView)convertView.findViewById(R.id.periodTextView);
            holder.homeTeamNameSticker = (ImageView)convertView.findViewById(R.id.homeTeamShirt);
            holder.awayTeamNameSticker = (ImageView)convertView.findViewById(R.id.awayTeamShirt);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Live rows go through getFormattedDate, and finished rows through the shared DATE_FORMAT.
        holder.matchDate.setText((isLive?getFormattedDate(fixture.getMatchDate()):DATE_FORMAT.format(fixture.getMatchDate())));
        holder.homeTeamScore.setText(String.valueOf(fixture.getHomeScore()));
        holder.awayTeamScore.setText(String.valueOf(fixture.getAwayScore()));
        // Only the home penalty list decides whether counts are shown; the away count is then read
        // from the away list. The last three characters are bolded, so a one-digit count such as
        // "ABC (4)", of length 7, bolds "(4)" at positions 4 to 7.
        if(fixture.getHomePenalties().size()>0){
            SpannableString homeSpannableString = new SpannableString(fixture.getHomeTeamInfo().getShortTeamName() + " (" + fixture.getHomePenalties().size() + ")");
            SpannableString awaySpannableString = new SpannableString(fixture.getAwayTeamInfo().getShortTeamName() + " (" + fixture.getAwayPenalties().size() + ")");
            homeSpannableString.setSpan(new StyleSpan(Typeface.BOLD), homeSpannableString.length()-3, homeSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            awaySpannableString.setSpan(new StyleSpan(Typeface.BOLD), awaySpannableString.length()-3, awaySpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.homeTeamName.setText(homeSpannableString);
            holder.awayTeamName.setText(awaySpannableString);
        }else{
            holder.homeTeamName.setText(fixture.getHomeTeamInfo().getShortTeamName());
            holder.awayTeamName.setText(fixture.getAwayTeamInfo().getShortTeamName());
        }

        // A shoot-out overrides the period label. Otherwise the period string is compared with
        // resource strings, so getPeriod must be non-null. During either half the label is the
        // minute in green, for example 67 giving "67'". Half time gets its short form, and any
        // other value falls to the full-time short form.
        if(fixture.getHomePenalties().size()>0){
            holder.period.setText(getContext().getString(R.string.penalties));
        }else {
            if (fixture.getPeriod().equals(getContext().getResources().getString(R.string.first_half)) ||
                    fixture.getPeriod().equals(getContext().getResources().getString(R.string.second_half))) {
                SpannableString spannableString = new SpannableString(String.valueOf(fixture.getMatchDuration()) + "'");
                spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.period.setText(spannableString);
            } else if (fixture.getPeriod().equals(getContext().getResources().getString(R.string.half_time))) {
                holder.period.setText(getContext().getResources().getString(R.string.half_time_short));
            } else {
                holder.period.setText(getContext().getResources().getString(R.string.full_time_short));
            }
        }

        // A lookup exception leaves 0, which the task maps to the placeholder shirt.
        int homeTshirtResource = 0;
        int awayTshirtResource = 0;
        try {
            homeTshirtResource = Team.tshirtResourceId(fixture.getHomeTeamID());
        } catch (Exception e) {
        }

        try {
            awayTshirtResource = Team.tshirtResourceId(fixture.getAwayTeamID());
        } catch (Exception e) {
        }
        // Home and away use separate views, so each has its own task and its own cancellation
        // check.
        loadBitmap(homeTshirtResource, holder, true);
        loadBitmap(awayTshirtResource, holder, false);


        return convertView;
    }

    /**
     * Row views found once at inflation and stored as the row's tag.
     */
    static class ViewHolder {
        TextView matchDate;
        TextView homeTeamName;
        TextView awayTeamName;
        TextView homeTeamScore;
        TextView awayTeamScore;
        TextView period;
        ImageView homeTeamNameSticker;
        ImageView awayTeamNameSticker;
    }
}

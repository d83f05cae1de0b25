/*
 * Shows a paged list of one competition's goals and opens the match statistics screen for a tapped
 * row. AbstractAdapter asks for pages through loadItems. getView binds each row's text and then
 * calls loadBitmap once per team. loadBitmap uses cancelPotentialWork to decide whether to start a
 * MaskImageTask. The task's masked shirt bitmap is shared through the hosting activity's memory
 * cache. The AsyncDrawable placed in each shirt view is how a later binding finds, cancels or
 * rejects that view's running task.
 */
package net.peldanix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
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
import net.peldanix.model.Goal;
import net.peldanix.model.Team;
import net.peldanix.model.TeamInfo;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoalsAdapter extends AbstractAdapter<Goal> implements AdapterView.OnItemClickListener {

    /**
     * Kept besides the superclass copy because MaskImageTask casts it to MainActivityDagger to
     * reach the bitmap cache, so the constructor's activity must be of that type.
     */
    private Context context;

    public GoalsAdapter(WebServiceClient client, @NotNull FragmentActivity context, @Nullable LoadListener listener){
        super(10,client, context, listener);
        this.context = context;
    }

    /**
     * Every extra key comes from a string resource, so MatchStatsActivity must read them the same
     * way. The goal flag is true and the tab is fixed at 2. The whole Goal travels as Gson JSON so
     * the next screen can rebuild it without a request.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, Goal item){
        Intent intent = new Intent(getContext(), MatchStatsActivity.class);
        intent.putExtra(getContext().getString(R.string.match_id), item.getMatchId());
        intent.putExtra(context.getResources().getString(R.string.is_goal), true);
        intent.putExtra(context.getResources().getString(R.string.tab_number), 2);
        intent.putExtra(context.getResources().getString(R.string.home_team_sticker), getTeamTshirtForResource(item.getHomeTeamID()));
        intent.putExtra(context.getResources().getString(R.string.away_team_sticker), getTeamTshirtForResource(item.getAwayTeamID()));
        intent.putExtra(getContext().getString(R.string.goal), new Gson().toJson(item));
        getContext().startActivity(intent);
    }

    /**
     * The page number and tag are ignored; the client gets the page size and lastItemOnPage, so
     * the request is keyed on the last goal already held, for the competition id read from a
     * string resource.
     */
    @Override
    protected void loadItems(int page, int pageSize, Goal lastItemOnPage, Object tag,
                             WebServiceListener<List<Goal>> listener) {
        getClient().getCompetitionGoals(getContext().getResources().getString(R.string.competition_id),
                pageSize,
                lastItemOnPage,
                this, listener);
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable (as after the
     * finished bitmap replaced it), or once the weakly held task is collected.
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
     * Returns false only when the view already runs a task for the same nonzero resource, leaving
     * that load to finish. A task for resource 0 or for another resource is cancelled first.
     * Example: pending shirt 7 rebound to 7 gives false; rebound to 9 cancels and gives true.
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
     * The AsyncDrawable is set before execute so that the next binding and the task's
     * onPostExecute both see which task owns the view. The holder passed to execute is not read by
     * doInBackground.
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

    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<MaskImageTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, MaskImageTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        public MaskImageTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }

    }

    /**
     * The ImageView is held weakly so a discarded row is not kept alive by a running task.
     */
    private class MaskImageTask extends AsyncTask<ViewHolder, Void, Bitmap> {
        private final int tshirtImage;
        private final WeakReference<ImageView> imageViewReference;

        public MaskImageTask(int tshirt, ImageView imageView) {
            tshirtImage = tshirt;
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... object) {
            int tshirt = R.drawable.placeholder;
            final String imageKey = String.valueOf(tshirtImage != 0 ? tshirtImage : R.drawable.placeholder);

            Bitmap bitmap = ((MainActivityDagger)GoalsAdapter.this.context).getBitmapFromMemCache(imageKey);
            if(bitmap == null) {
                if(tshirtImage != 0) tshirt = tshirtImage;
                bitmap = GoalsAdapter.this.maskTeamImage(tshirt, R.drawable.team_tshirt_mask);
                ((MainActivityDagger)GoalsAdapter.this.context).addBitmapToMemoryCache(String.valueOf(tshirt), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The row may have been rebound to another shirt while the task ran; its view then
            // holds another task and the result is dropped, so the wrong shirt is never shown.
            if (getBitmapWorkerTask(imageViewReference.get()) != this) return;
            // A null bitmap or a view already collected leaves the empty AsyncDrawable showing.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);

        Goal goal = this.getItem(position);

        ViewHolder holder = null;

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

        holder.matchDate.setText(getFormattedDate(goal.getTimeStamp()));
        // The scoring side's score is white with black text, the other transparent with white
        // text; if the team id matches neither side, a recycled row keeps its previous colours.
        if(goal.getTeamId() == goal.getHomeTeamID()){
            holder.homeTeamScore.setBackgroundColor(Color.WHITE);
            holder.homeTeamScore.setTextColor(Color.BLACK);
            holder.awayTeamScore.setBackgroundColor(Color.TRANSPARENT);
            holder.awayTeamScore.setTextColor(Color.WHITE);
        }else if(goal.getTeamId() == goal.getAwayTeamID()){
            holder.awayTeamScore.setBackgroundColor(Color.WHITE);
            holder.awayTeamScore.setTextColor(Color.BLACK);
            holder.homeTeamScore.setBackgroundColor(Color.TRANSPARENT);
            holder.homeTeamScore.setTextColor(Color.WHITE);
        }
        holder.homeTeamScore.setText(String.valueOf(goal.getHomeScore()));
        holder.awayTeamScore.setText(String.valueOf(goal.getAwayScore()));

        TeamInfo homeTeam = goal.getHomeTeamInfo();
        TeamInfo awayTeam = goal.getAwayTeamInfo();
        holder.homeTeamName.setText(homeTeam.getTeamName());
        holder.awayTeamName.setText(awayTeam.getTeamName());

        holder.period.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.goal_icon));

        // Any exception from the lookup leaves 0, which the task turns into the placeholder.
        int homeTshirtResource = 0;
        int awayTshirtResource = 0;
        try {
            homeTshirtResource = Team.tshirtResourceId(goal.getHomeTeamID());
        } catch (Exception e) {
        }

        try {
            awayTshirtResource = Team.tshirtResourceId(goal.getAwayTeamID());
        } catch (Exception e) {
        }
        // A view showing a finished bitmap no longer holds an AsyncDrawable, so each rebinding
        // starts a new task that is normally served from the cache.
        loadBitmap(homeTshirtResource, holder, true);
        loadBitmap(awayTshirtResource, holder, false);


        return convertView;
    }

    /**
     * Views looked up once at inflation and kept as the row's tag, so recycled rows skip
     * findViewById.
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

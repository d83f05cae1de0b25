/*
 * Supplies one list row per team of a league competition, each showing the team name and a shirt
 * image cut to a shared shirt outline. getView binds a recycled row through its ViewHolder and
 * hands the shirt resource id to loadBitmap. loadBitmap starts a MaskImageTask in the background
 * unless the same image is already loading into that ImageView. The task masks the shirt via
 * maskTeamImage and uses the hosting activity's bitmap memory cache for both the mask and the
 * finished image, so the Context passed in must be a CreateStickerActivityDagger. An AsyncDrawable
 * placed in the ImageView links it to its newest task, so stale tasks can be cancelled or ignored.
 */
package net.peldanix.app.sticker.create.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.peldanix.R;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.model.LeagueCompetition;
import net.peldanix.model.Team;
import net.peldanix.net.WebServiceClient;

import org.jetbrains.annotations.NotNull;

public class TeamsListAdapter extends BaseAdapter {

    private WebServiceClient client;

    @NotNull
    private final Context context;

    /**
     * Source of every row: count, items and ids all index into its team list, and an item id is
     * simply its position.
     */
    private final LeagueCompetition leagueCompetition;

    public TeamsListAdapter(@NotNull final Context context, final LeagueCompetition leagueCompetition, WebServiceClient client) {
        this.client = client;
        this.leagueCompetition = leagueCompetition;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.leagueCompetition.getTeams().size();
    }

    @Override
    public Team getItem(int position) {
        return this.leagueCompetition.getTeams().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Team team = getItem(position);

        // A row is inflated only when no recycled view is offered; the holder spares repeated
        // findViewById lookups on later binds.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sticker_team_item_renderer, null, false);

            ViewHolder holder = new ViewHolder();
            holder.shirtImage = ((ImageView) convertView.findViewById(R.id.team_item_preview));
            holder.teamName = ((TextView) convertView.findViewById(R.id.team_item_label));
            convertView.setTag(holder);
        }

        ViewHolder holder = ((ViewHolder) convertView.getTag());
        // Recording the position lets a finishing task check whether this recycled row still shows
        // the team it was started for.
        holder.position = position;
        // Zero stands for no shirt resource; if the lookup throws, the id stays zero and the task
        // loads the placeholder drawable instead.
        int tshirtResId = 0;
        try {
            tshirtResId = Team.tshirtResourceId(team.getTeamID());
        } catch (Exception e) {
        }
        this.loadBitmap(tshirtResId, holder, position);
        holder.teamName.setText(team.getTeamName());

        return convertView;
    }

    /**
     * Decodes the shirt and mask resources, scales both to a 40 dp square and draws the mask over
     * the shirt with DST_IN, so only shirt pixels under opaque mask pixels remain. Example: at
     * display density 2.0 the square is 80 by 80 pixels. The scaled mask is cached in the activity
     * under its resource id, so later calls skip decoding it. It runs on the background task's
     * thread.
     */
    private Bitmap maskTeamImage(final int tshirtImage, final int maskImage) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inSampleSize = 7;

        Bitmap shirtBitmap = BitmapFactory.decodeResource(this.context.getResources(), tshirtImage, opt);
        final int teamImageWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.context.getResources().getDisplayMetrics()));

        Bitmap maskBitmap = ((CreateStickerActivityDagger) this.context).getBitmapFromMemCache(String.valueOf(maskImage));

        if (maskBitmap == null) {
            final Bitmap bmMask = BitmapFactory.decodeResource(this.context.getResources(), maskImage, opt);
            maskBitmap = Bitmap.createScaledBitmap(bmMask, teamImageWidth, teamImageWidth, true);
            ((CreateStickerActivityDagger) this.context).addBitmapToMemoryCache(String.valueOf(maskImage), maskBitmap);
        }

        shirtBitmap = Bitmap.createScaledBitmap(shirtBitmap, teamImageWidth, teamImageWidth, true);

        // Now draw the mask on top of the shirt
        Canvas canvas = new Canvas();

        // A fresh ARGB_8888 bitmap keeps an alpha channel, which the DST_IN pass needs to make
        // everything outside the mask transparent.
        Bitmap result = Bitmap.createBitmap(shirtBitmap.getWidth(), shirtBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);

        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(shirtBitmap, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        paint.setXfermode(null);

        return result;
    }

    static class ViewHolder {
        int position;
        ImageView shirtImage;
        TextView teamName;
    }

    /**
     * Drawable set on an ImageView while its image loads; it holds the loading task weakly, so the
     * ImageView can find its current task without keeping that task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<MaskImageTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, MaskImageTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<MaskImageTask>(bitmapWorkerTask);
        }

        public MaskImageTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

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
     * Returns true when a new load should start for resource id data. Example: if the view's task
     * is loading id 5 and data is 5, it returns false and that task is kept; if data is 7, the old
     * task is cancelled and true is returned. A task loading id 0 is always cancelled, so
     * placeholder rows restart their load on every bind.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final MaskImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.tshirtImage;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == 0 || bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * The AsyncDrawable is set before execute, so the next bind of this ImageView, and the task's
     * own completion check, find this task as the current one.
     */
    private void loadBitmap(int tshirtResId, ViewHolder holder, int position) {
        if (cancelPotentialWork(tshirtResId, holder.shirtImage)) {
            final MaskImageTask task = new MaskImageTask(tshirtResId, position, holder.shirtImage);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(this.context.getResources(), null, task);
            holder.shirtImage.setImageDrawable(asyncDrawable);
            task.execute(holder);
        }
    }

    /**
     * Loads one masked shirt off the main thread and posts it to the ImageView only if the view
     * still belongs to this task and row.
     */
    private class MaskImageTask extends AsyncTask<ViewHolder, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;

        public MaskImageTask(final int tshirtImage, final int position, final ImageView imageView) {
            this.tshirtImage = tshirtImage;
            this.position = position;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        private final int tshirtImage;
        private final int position;
        private ViewHolder holder;

        @Override
        protected Bitmap doInBackground(ViewHolder... params) {
            this.holder = params[0];
            // Cache keys are resource ids as strings; id 0 is looked up and stored under the
            // placeholder's id, so every row without a shirt shares one cached image.
            Bitmap result = ((CreateStickerActivityDagger) context).getBitmapFromMemCache
                    (this.tshirtImage != 0 ? String.valueOf(this.tshirtImage) : String.valueOf(R.drawable.placeholder));

            if (result == null) {
                final int resourceId = this.tshirtImage == 0 ? R.drawable.placeholder : this.tshirtImage;
                result = maskTeamImage(resourceId, R.drawable.team_tshirt_mask);
                ((CreateStickerActivityDagger) context).addBitmapToMemoryCache(String.valueOf(resourceId), result);
            }

            return result;
        }

        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped even if loading finished.
            if (isCancelled()) {
                bitmap = null;
            }
            // The position check drops results for a row since rebound to another team; the
            // identity check drops results from a task no longer attached to the ImageView.
            if (this.holder.position == this.position &&
                    imageViewReference != null &&
                    bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final MaskImageTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}

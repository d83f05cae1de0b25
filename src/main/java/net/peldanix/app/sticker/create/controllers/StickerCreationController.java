/*
 * Composes a sticker bitmap by painting a photo and layered assets onto one canvas, then saves a
 * JPEG scaled to 75%, all driven by a StickerModel. Work arrives as Handler messages. One message
 * starts CreatePhotoAsync on the thread pool: it clears the model's sticker, composes and saves in
 * the background, then stores the bitmap and runs the caller's Runnable on the UI thread. Another
 * message stores a generated file name. The saved file's location is written back to the
 * StickerCreationModel as a file URI, or set to null when creating or writing the file fails.
 */
package net.peldanix.app.sticker.create.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.UUID;

import net.peldanix.R;
import net.peldanix.app.Config;
import net.peldanix.app.FileManager;
import net.peldanix.app.sticker.create.StickerModel;
import net.peldanix.model.StickerCreationModel;
import net.peldanix.support.Disposable;
import net.peldanix.support.LayoutUtil;
import net.peldanix.support.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StickerCreationController implements Handler.Callback, Disposable {
    private static String TAG = StickerCreationController.class.getSimpleName();
    private static final String STICKER_FILE_EXT = "jpg";

    @NotNull
    private final StickerModel stickerModel;
    @NotNull
    private final Context context;

    /**
     * Created on first use. Messages whose ids handleMessage does not act on are kept here by id,
     * and a later message replaces an earlier one with the same id.
     */
    private SparseArray<Message> unhandledMessages;

    public StickerCreationController(@NotNull StickerModel stickerModel, @NotNull final Context context) {
        this.context = context;
        this.stickerModel = stickerModel;
    }

    @NotNull
    private Context getContext() {
        return context;
    }

    @NotNull
    private StickerModel getModel() {
        return stickerModel;
    }

    @Nullable
    private StickerCreationModel getStickerCreationModel() {
        return stickerModel.getStickerCreationModel();
    }

    public Bitmap createSticker() {
        long startTime = System.currentTimeMillis();
        int stickerWidth = Config.getStickerWidth(getContext());
        int stickerHeight = Config.getStickerHeight(getContext());

        // The full configured width is kept for scaling the overlay, which spans the sticker
        // including its border.
        int stickerWidthWithBorder = stickerWidth;

        int thickness = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_border_asset_thickness);
        // The bitmap is smaller than the configured size by one border on each side; for example,
        // a width of 1000 with thickness 30 gives 940.
        stickerHeight = stickerHeight - 2 * thickness;
        stickerWidth = stickerWidth - 2 * thickness;

        Matrix borderShift = new Matrix();
        // With this matrix, every layer drawn at (0,0) lands at (-thickness, -thickness), so the
        // outer band of each full-size asset falls outside the bitmap.
        borderShift.preTranslate(-thickness, -thickness);

        Bitmap sticker = Bitmap.createBitmap(stickerWidth, stickerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sticker);
        Rect clip = new Rect(0, 0, stickerWidth, stickerHeight);
        canvas.clipRect(clip);

        canvas.setMatrix(borderShift);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Resources resources = getContext().getResources();

        Paint photoPaint = new Paint();
        photoPaint.setColorFilter(new ColorMatrixColorFilter(getStickerCreationModel().getPhotoColorTransform()));

        Bitmap photo = getStickerCreationModel().getPhoto();
        Matrix backdropMatrix = new Matrix();
        // Scales the photo so its width fills the inner width; for example, a 470-pixel photo at
        // 940 gets a scale of 2.0. This copy is a backdrop, and the user-transformed copy is drawn
        // over it, both through the color filter.
        float scale = ((float) stickerWidth) / photo.getWidth();
        backdropMatrix.preScale(scale, scale);

        canvas.drawBitmap(photo, backdropMatrix, photoPaint);
        // draw transformed
        canvas.drawBitmap(photo, getStickerCreationModel().getPhotoTransformation(), photoPaint);

        options.inJustDecodeBounds = true;
        // This bounds-only pass reads the asset's size so that a same-sized mutable bitmap can be
        // allocated for the next decode to reuse.
        BitmapFactory.decodeResource(resources, R.drawable.empty_sticker_no_border, options);
        Bitmap bitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inMutable = true;
        options.inBitmap = bitmap.isMutable() ? bitmap : null;

        Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.empty_sticker_no_border, options);
        canvas.drawBitmap(bmp, 0, 0, null);

        // The head asset is decoded into the previous bitmap's memory where that memory can be
        // reused.
        options.inBitmap = bmp.isMutable() ? bmp : null;
        options.inMutable = true;
        options.inSampleSize = 1;
        bmp = BitmapFactory.decodeResource(resources, getStickerCreationModel().getHeadResourceId(), options);
        canvas.drawBitmap(bmp, 0, 0, null);

        options.inBitmap = bmp.isMutable() ? bmp : null;
        options.inMutable = true;
        options.inSampleSize = 1;
        // The t-shirt is scaled to a fixed 875 by 1192 and then padded by 68 pixels at left and
        // top, so it is drawn at (68, 68) before the border shift.
        Bitmap scaledTshirt = Bitmap.createScaledBitmap(getModel().getStickerCreationModel().getStickerTshirt(), 875, 1192, true);

        bmp = addOffsets(scaledTshirt, scaledTshirt.getWidth(), scaledTshirt.getHeight(), 68, 68);
        canvas.drawBitmap(bmp, 0, 0, null);

        options.inBitmap = bmp.isMutable() ? bmp : null;
        options.inMutable = true;
        options.inSampleSize = 1;

        View overlay = getStickerCreationModel().getOverlay();
        Point overlaySize =LayoutUtil.getSize(overlay);

        Matrix overlayMatrix = new Matrix();
        // After the -90 degree turn, the overlay's y extent runs across, so this scale makes it
        // span the bordered width; for example, a y extent of 100 at width 1000 gives a scale of
        // 10.
        float overlayScale = ((float) stickerWidthWithBorder) / overlaySize.y;

        overlayMatrix.preRotate(-90);
        // The turn puts the view above the origin; shifting it down by the x extent brings it back
        // into positive coordinates.
        overlayMatrix.postTranslate(0, overlaySize.x);

        overlayMatrix.postScale(overlayScale, overlayScale);

        // draw the overlay on top of the current canvas transformation
        canvas.save();
        Matrix canvasMatrix = new Matrix();
        canvas.getMatrix(canvasMatrix);

        // Concatenating the canvas matrix keeps the border shift beneath the overlay's own
        // transform; restore then returns the canvas to the shift alone.
        overlayMatrix.postConcat(canvasMatrix);
        canvas.setMatrix(overlayMatrix);
        overlay.draw(canvas);
        canvas.restore();

        options.inBitmap = bmp.isMutable() ? bmp : null;
        options.inMutable = true;
        options.inSampleSize = 1;

        BitmapFactory.Options borderOptions = new BitmapFactory.Options();
        borderOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The border is decoded with fresh options rather than into a reused bitmap, and it is
        // drawn last, over every layer.
        bmp = BitmapFactory.decodeResource(resources, R.drawable.sticker_border, borderOptions);

        canvas.drawBitmap(bmp, 0, 0, null);

        long endTime = System.currentTimeMillis();
        System.out.println("sticker time = " + (endTime - startTime));

        return sticker;
    }

    public Bitmap addOffsets (Bitmap bmp, int width, int height, int xoffset, int yoffset)
    {
        // The result grows by the offsets, and the source is drawn at (xoffset, yoffset), leaving
        // a band at the top and left. For example, 875 by 1192 with offsets of 68 becomes 943 by
        // 1260.
        Bitmap bmOffsets = Bitmap.createBitmap(width + xoffset, height + yoffset, bmp.getConfig());

        Canvas canvas = new Canvas(bmOffsets);
        canvas.drawBitmap(bmp, xoffset, yoffset, null);


        return bmOffsets;
    }

    private void saveSticker(@NotNull Bitmap sticker) {
        String filePath = getStickerCreationModel().getStickerFilePath();
        // Saves at three quarters of each side; for example, 940 becomes 705.
        Bitmap scaledSticker = Bitmap.createScaledBitmap(sticker,
                Math.round(sticker.getWidth() * 0.75f),
                Math.round(sticker.getHeight() * 0.75f), true);

        File f;
        // Without a stored path, a new file is made in the stickers directory, named from the
        // model or generated, and its file URI is stored before writing. Otherwise the stored URI
        // is reused and its file is overwritten.
        if (filePath == null) {
            File path = FileManager.getStickersDir(getContext());
            String stickerFileName = getModel().getStickerCreationModel().getStickerFileName();
            if (stickerFileName == null) {
                stickerFileName = getStickerFileName();
            }
            f = new File(path, stickerFileName + "." + STICKER_FILE_EXT);

            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "can't create sticker file");
                e.printStackTrace();
                getStickerCreationModel().setStickerFilePath(null);
                return;
            }
            String filePathString = f.getAbsolutePath();

            try {
                getStickerCreationModel().setStickerFilePath(new URI("file", filePathString, null).toString());
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
            getModel().getStickerCreationModel().setStickerFileName(stickerFileName);
        } else {
            URI uri = URI.create(filePath);
            f = new File(uri);
        }

        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 70 keeps the saved file smaller than the in-memory sticker. A sticker that
            // cannot be encoded leaves no file path, as a write error does.
            if (!scaledSticker.compress(Bitmap.CompressFormat.JPEG, 70, out))
                getStickerCreationModel().setStickerFilePath(null);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "error sticker file");
            e.printStackTrace();
            getStickerCreationModel().setStickerFilePath(null);
        }
    }

    @Nullable
    private String getStickerFileName() {
        String fileName = null;
        String stickerFilenameFormat = "{U_ID}_{EmailAddresses}";
        // An own sticker uses the user's stored sticker name, or else a random UUID. Any trailing
        // ".jpg" is removed so that saving does not double it; for example, "me.jpg" becomes "me".
        if (Config.isOwnStickerCreation(context)) {
            if (getModel().getMe() != null) {
                fileName = getModel().getMe().getStickerName();
            }
            if (fileName == null) {
                fileName = UUID.randomUUID().toString();
            }
            if (fileName.endsWith("." + STICKER_FILE_EXT)) {
                fileName = fileName.substring(0, fileName.length() - (STICKER_FILE_EXT.length() + 1));
            }
        } else {
            // Otherwise the name is built from the user id and email through the template, which
            // requires getMe() to be non-null. If either value is null, the name falls back to a
            // random UUID.
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("EmailAddresses", getModel().getUserEmail());
            args.put("U_ID", getModel().getMe().getUserId());

            boolean isAvailable = !args.containsValue(null);
            if (!isAvailable) {
                fileName = UUID.randomUUID().toString();
            } else {
                fileName = StringUtil.replaceParams(stickerFilenameFormat, args);
            }

        }

        return fileName;
    }

    @Override
    public boolean handleMessage(@NotNull final Message msg) {
        boolean handled = false;

        switch (msg.what) {
            case R.id.login_message_create_sticker:
                // msg.obj must be a Runnable or null; it runs on the UI thread after the sticker
                // is stored.
                new CreatePhotoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Runnable) msg.obj);
                handled = true;
                break;
            case R.id.login_message_generate_sticker_filename:
                getModel().getStickerCreationModel().setStickerFileName(getStickerFileName());
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            if (unhandledMessages == null) {
                unhandledMessages = new SparseArray<>();
            }
            unhandledMessages.put(msg.what, msg);
        }

        // Returning false lets Handler fall back to its own handleMessage for the message.
        return handled;
    }

    @Override
    public void dispose() {
    }

    private class CreatePhotoAsync extends AsyncTask<Runnable, Void, Bitmap> {

        @Nullable
        private Runnable onFinishRunnable;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and clears the old sticker, so nothing stale is read while the
            // new one is built.
            getStickerCreationModel().setSticker(null);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(final Runnable... params) {
            onFinishRunnable = params[0];
            Bitmap sticker = createSticker();
            // A failed save only clears the stored file path; the composed bitmap is still
            // returned.
            saveSticker(sticker);

            return sticker;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            getStickerCreationModel().setSticker(result);
            if (onFinishRunnable != null) {
                onFinishRunnable.run();
                // The Runnable runs at most once, and the reference is dropped after it runs.
                onFinishRunnable = null;
            }
            super.onPostExecute(result);
        }
    }
}

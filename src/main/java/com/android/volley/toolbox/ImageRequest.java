package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Decodes the response into a Bitmap, scaled down (keeping its aspect ratio) to fit maxWidth and
 * maxHeight; 0 leaves that side unbounded.
 */
public class ImageRequest extends Request<Bitmap> {
    /** Decodes one image at a time, to bound the memory they take. */
    private static final Object DECODE_LOCK = new Object();

    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Bitmap.Config config, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        synchronized (DECODE_LOCK) {
            byte[] data = response.data;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass: reads width and height without allocating pixels.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // Example: 1000x500 into 200x200: width gives 0.2; height 500 * 0.2 = 100 fits, so 0.2
            // stays.
            float scale = 1;
            if (maxWidth > 0 && width > maxWidth) {
                scale = (float) maxWidth / width;
            }
            // Checked after width's scale, so the tighter bound wins: 400x1000 into 200x200 gives
            // 0.5, then 0.2.
            if (maxHeight > 0 && height * scale > maxHeight) {
                scale = (float) maxHeight / height;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            options.inSampleSize = 1;
            // Largest power of two with sampleSize * scale <= 1, so the decode is never below
            // target. Scale 0.2 gives 4: 1000x500 decodes near 250x125, then resizes to 200x100.
            while (options.inSampleSize * 2 * scale <= 1) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                return Response.error(new ParseError(new IllegalArgumentException("Undecodable image from " + getUrl())));
            }
            // At least one pixel per side, so extreme aspect ratios never give 0.
            int targetWidth = Math.max(1, Math.round(width * scale));
            int targetHeight = Math.max(1, Math.round(height * scale));
            // Resized only when shrinking and the sampled size differs from the target.
            if (scale < 1 && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                // createScaledBitmap may return its input; recycling it then would free the
                // result.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            // The raw bytes are cached, not the bitmap; a cache hit is decoded again.
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        listener.onResponse(response);
    }
}

package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * ImageView that loads its URL through an ImageLoader once it has a size. In the URL, %w and %h
 * stand for the view's width and height. The default image shows until the bitmap arrives, the
 * error image if the load fails.
 */
public class NetworkImageView extends ImageView {

    /**
     * Told of each load: onLoadStart when it begins, then onLoadEnd once, with null if it failed.
     * A load replaced or canceled before it ends gets no onLoadEnd.
     */
    public interface OnLoadListener {
        void onLoadStart(String uri);

        void onLoadEnd(Bitmap loadedImage);
    }

    private String url;
    private ImageLoader imageLoader;
    private int defaultImageId;
    private int errorImageId;
    private OnLoadListener onLoadListener;
    private ImageLoader.ImageContainer imageContainer;
    /** Counts loads, so answers to a load that was replaced are ignored. */
    private int loadCount;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null or empty url clears the view to the default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        // Wrap-content on both sides loads before the view has a size; %w and %h then become 0,
        // which leaves the decode unbounded.
        boolean wrapContent = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT
                && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        if (TextUtils.isEmpty(url) || imageLoader == null || ((width == 0 || height == 0) && !wrapContent)) {
            // Until it can load, the view shows the default image.
            if (!isInLayoutPass) {
                // Only outside a layout pass; during layout the current load and image are left as
                // they are.
                cancelLoad();
                showDefaultImage();
            }
            return;
        }
        String requestUrl = url.replace("%w", String.valueOf(width)).replace("%h", String.valueOf(height));
        if (imageContainer != null) {
            // Same resolved URL: the current load stands, so repeated layouts do not restart it.
            if (requestUrl.equals(imageContainer.getRequestUrl())) {
                return;
            }
            // A different URL or size replaces the old load; its late answers fail the loadCount
            // check.
            cancelLoad();
            showDefaultImage();
        }
        // Each callback compares this number to loadCount, which cancelLoad also bumps.
        final int load = ++loadCount;
        if (onLoadListener != null) {
            // Called before get, since get answers the listener at once.
            onLoadListener.onLoadStart(requestUrl);
        }
        imageContainer = imageLoader.get(requestUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (load != loadCount) {
                    return;
                }
                // 0 means no error image, so the current image stays.
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
                endLoad(null);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (load != loadCount) {
                    return;
                }
                if (isImmediate && isInLayoutPass) {
                    // Setting an image here would ask for another layout from inside this one.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Replayed as not immediate after the layout pass; the loadCount check
                            // runs again then.
                            onResponse(response, false);
                        }
                    });
                } else if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    endLoad(response.getBitmap());
                } else {
                    // An immediate null means still loading: the default shows, and onLoadEnd
                    // waits for the answer.
                    showDefaultImage();
                }
            }
        }, width, height);
    }

    private void cancelLoad() {
        // Bumped first, so callbacks of the dropped load go stale, even ones already posted.
        loadCount++;
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    private void endLoad(Bitmap bitmap) {
        if (onLoadListener != null) {
            onLoadListener.onLoadEnd(bitmap);
        }
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on each layout, so the load starts once the view has a size.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the load and the bitmap when leaving the window; with no load, the image stays.
        if (imageContainer != null) {
            cancelLoad();
            setImageBitmap(null);
        }
        super.onDetachedFromWindow();
    }
}

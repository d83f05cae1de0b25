/*
 * Wraps a bitmap so that, with filter caching on, the color-filtered image is rendered once into a
 * private bitmap and later draws copy that bitmap instead of filtering again. setColorFilter marks
 * the cache stale, and draw refills it only when it is stale. The cached path is taken only after
 * setFilterCachingEnabled(true), which creates the caching canvas. After dispose, draw paints
 * nothing.
 */
package net.peldanix.app.sticker.create.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;

import net.peldanix.support.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bitmap drawable with the ability to cache the
 * result of calculations performed with setColorFilter
 */
public class BitmapCachingDrawable extends android.graphics.drawable.BitmapDrawable implements Disposable {
    private boolean filterCachingEnabled = false;
    /**
     * Set by every setColorFilter call and cleared once draw has rendered the filter into the
     * cache.
     */
    private boolean filterDirty = false;
    private boolean hasFilter = false;
    private @Nullable
    Canvas cachingCanvas;
    private @Nullable Bitmap cachedBitmap;
    boolean disposed = false;

    public BitmapCachingDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        super.setColorFilter(cf);
        filterDirty = true;
        hasFilter = cf!=null;
    }

    public boolean isFilterCachingEnabled() {
        return filterCachingEnabled;
    }

    public void setFilterCachingEnabled(boolean filterCachingEnabled) {
        this.filterCachingEnabled = filterCachingEnabled;
        // The canvas is made only on the first enable; turning caching off keeps it, and enabling
        // again reuses it.
        if(filterCachingEnabled && cachingCanvas==null) {
            // we are turning caching on, create the cached bitmap
            Bitmap bm=getBitmap();
            if(!bm.isMutable()) {
                bm=bm.copy(Bitmap.Config.RGB_565,true);
            }
            cachedBitmap=Bitmap.createBitmap(bm);
            cachingCanvas=new Canvas(cachedBitmap);
        }
    }

    public void draw(@NotNull Canvas canvas) {
        if(!disposed) {
            if (filterCachingEnabled && hasFilter) {
                if (filterDirty) {
                    super.draw(cachingCanvas);
                    filterDirty = false;
                }
                // The cached pixels already carry the filter, so they are drawn with no paint at
                // the origin.
                canvas.drawBitmap(cachedBitmap, 0f, 0f, null);
            } else {
                super.draw(canvas);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the cached pixels when the object is collected, even if dispose never ran.
        if(cachedBitmap!=null) {
            cachedBitmap.recycle();
            cachedBitmap=null;
            cachingCanvas=null;
        }
        super.finalize();
    }

    @Override
    public void dispose() {
        if(!disposed) {
            disposed=true;
            // only recycle the cached bitmap when it is not the drawable's own bitmap
            if(cachedBitmap!=null&&!getBitmap().equals(cachedBitmap)) {
                cachingCanvas=null;
                cachedBitmap.recycle();
                cachedBitmap=null;
            }
        }
    }
}

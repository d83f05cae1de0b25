/*
 * An ImageView that clips its drawing to a rectangle given as fractions of its size. The clip is
 * recomputed whenever the frame changes or new fractions are set. The view keeps its own copy of
 * the image matrix, which getImageMatrix returns. It wraps bitmaps in BitmapCachingDrawable so
 * filter caching can be switched through the view.
 */
package net.peldanix.app.sticker.create.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.peldanix.app.sticker.create.drawable.BitmapCachingDrawable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageView extends android.widget.ImageView {
    private Rect clipRect;
    private RectF clipRectPercentage;
    @Nullable
    private Matrix imageMatrix;


    public ImageView(@NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
        imageMatrix = new Matrix();
    }

    @Override
    public void setImageMatrix(@Nullable Matrix imageMatrix) {
        // Copies the values into the view's own Matrix, so later changes to the caller's matrix do
        // not change what getImageMatrix returns.
        this.imageMatrix.set(imageMatrix);
        super.setImageMatrix(imageMatrix);
    }

    @Override
    @Nullable
    public Matrix getImageMatrix() {
        // Returns the view's own copy rather than the base class matrix. Changing it does not
        // change the drawing until setImageMatrix is called again.
        return imageMatrix;
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        // Save and restore keep the clip from leaking into later drawing on the same canvas.
        int saveCount = canvas.save();
        canvas.clipRect(clipRect);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // setFrame reports true when the frame changed, and only then is the clip recomputed for
        // the new size.
        boolean result = super.setFrame(l, t, r, b);
        if(result)
            computeClipRect();
        return result;
    }

    public RectF getClipRectPercentage() {
        return clipRectPercentage;
    }

    public void setClipRectPercentage(RectF clipRectPercentage) {
        this.clipRectPercentage = clipRectPercentage;
        computeClipRect();
    }

    private void computeClipRect() {
        if(clipRect == null)
            clipRect = new Rect();

        // The rect is in the view's own coordinates, as onDraw's canvas is. Each fraction is an
        // offset added to the matching edge, so right and bottom need values of 0 or below to
        // shrink the area; with width 200, right = -0.1 moves the right edge in by 20.
        if(clipRectPercentage != null)
            clipRect.set((int)(clipRectPercentage.left * getWidth()),
                    (int)(clipRectPercentage.top * getHeight()),
                    getWidth() + (int)(clipRectPercentage.right * getWidth()),
                    getHeight() + (int)(clipRectPercentage.bottom * getHeight()));
        else
            clipRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The BitmapCachingDrawable wrapper is what lets the filter-caching methods below act on
        // bitmaps.
        setImageDrawable(new BitmapCachingDrawable(getContext().getResources(), bm));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if(getDrawable() != null && getDrawable() instanceof BitmapCachingDrawable);
        super.setImageDrawable(drawable);
    }

    /**
     * Other drawables report false, and setFilterCachingEnabled does nothing for them.
     */
    public boolean isFilterCachingEnabled() {
        return getDrawable() instanceof BitmapCachingDrawable ? ((BitmapCachingDrawable)getDrawable()).isFilterCachingEnabled() : false;
    }

    public void setFilterCachingEnabled(boolean enabled) {
        if(getDrawable() instanceof BitmapCachingDrawable)
            ((BitmapCachingDrawable)getDrawable()).setFilterCachingEnabled(enabled);
    }
}

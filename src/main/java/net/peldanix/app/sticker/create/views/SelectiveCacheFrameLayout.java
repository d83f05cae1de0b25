/*
 * A FrameLayout that paints chosen children, picked by view id, into two offscreen bitmaps and
 * then hides those children, so later frames draw the cached pixels instead. The back bitmap
 * serves as the background and the front bitmap as the foreground, so cached children appear
 * beneath or above the live ones. onLayout creates the bitmaps and setChildrenCacheGroups names
 * the ids and flags a repaint. The first draw after both have happened fills the caches.
 */
package net.peldanix.app.sticker.create.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import net.peldanix.support.ArrayUtil;

import org.jetbrains.annotations.NotNull;

public class SelectiveCacheFrameLayout extends android.widget.FrameLayout {
    private Canvas frontCanvas, backCanvas;
    private Bitmap frontBitmap, backBitmap;
    private int[] frontGroup, backGroup;
    private Transformation childTransformation;
    /**
     * Set by setChildrenCacheGroups and cleared after a repaint. The caches are redrawn only when
     * groups are set again, not when a cached child changes.
     */
    private boolean cacheGroupdChanged = false;

    public SelectiveCacheFrameLayout(@NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        int h = bottom - top;

        // The bitmaps are made once, at the first layout with a non-zero size; a later size change
        // keeps the first size.
        if(w != 0 && h != 0) {
            if(frontBitmap == null) {
                // ARGB_8888 keeps transparency, so the foreground covers only the pixels the front
                // children painted.
                frontBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                frontCanvas = new Canvas(frontBitmap);
                setForeground(new BitmapDrawable(frontBitmap));
            }

            if(backBitmap == null) {
                // RGB_565 has no alpha channel, so the background bitmap is opaque.
                backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                backCanvas = new Canvas(backBitmap);
                setBackgroundDrawable(new BitmapDrawable(backBitmap));
            }
        }
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        // Any call throws, whatever the argument.
        throw new UnsupportedOperationException();
    }

    public void setChildrenCacheGroups(int[] frontGroup, int[] backGroup) {
        this.frontGroup = frontGroup;
        this.backGroup = backGroup;
        this.cacheGroupdChanged = true;
        invalidate();
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        // Waits for onLayout to create both canvases; until then the groups stay pending.
        if(cacheGroupdChanged && backCanvas != null) {
            // Both caches are wiped before repainting, so a child removed from a group also
            // disappears from that group's bitmap.
            backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            frontCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (int i = 0, c = getChildCount(); i < c; i++) {
                View view = getChildAt(i);
                int id = view.getId();
                // Views without an id are left untouched.
                if(id != NO_ID) {
                    // The back group is checked first, so an id listed in both arrays is cached
                    // only in the back bitmap.
                    if (ArrayUtil.indexOf(backGroup, id) != -1) {
                        // GONE keeps the parent from drawing the child itself; view.draw below
                        // still paints it into the cache.
                        view.setVisibility(GONE);
                        // Drawn at the child's place, as the layout itself would draw it.
                        backCanvas.save();
                        backCanvas.translate(view.getLeft(), view.getTop());
                        // For a running animation, the matrix at the current drawing time is
                        // applied, so the cache holds the child at that frame. Other parts of the
                        // transformation, such as alpha, are not applied.
                        if(view.getAnimation() != null) {
                            if(childTransformation == null)
                                childTransformation = new Transformation();

                            childTransformation.clear();
                            view.getAnimation().getTransformation(getDrawingTime(), childTransformation);
                            backCanvas.save();
                            backCanvas.concat(childTransformation.getMatrix());
                            view.draw(backCanvas);
                            backCanvas.restore();
                        } else {
                            view.draw(backCanvas);
                        }
                        backCanvas.restore();
                    } else if (ArrayUtil.indexOf(frontGroup, id) != -1) {
                        view.setVisibility(GONE);
                        frontCanvas.save();
                        frontCanvas.translate(view.getLeft(), view.getTop());
                        if (view.getAnimation() != null) {
                            if (childTransformation == null)
                                childTransformation = new Transformation();

                            childTransformation.clear();
                            view.getAnimation().getTransformation(getDrawingTime(), childTransformation);
                            frontCanvas.save();
                            frontCanvas.concat(childTransformation.getMatrix());
                            view.draw(frontCanvas);
                            frontCanvas.restore();
                        } else {
                            view.draw(frontCanvas);
                        }
                        frontCanvas.restore();
                    } else {
                        // Children in neither group are shown again, which undoes any earlier
                        // caching of them.
                        view.setVisibility(VISIBLE);
                    }
                }
            }
            cacheGroupdChanged = false;
        }
        // The base draw paints the background cache, then the visible children, then the
        // foreground cache.
        super.draw(canvas);
    }
}

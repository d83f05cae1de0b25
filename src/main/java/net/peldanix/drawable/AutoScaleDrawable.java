/*
 * Wraps another drawable so it is drawn at a fixed unscaled size but stretched to whatever bounds
 * this drawable is given. The constructor sets the wrapped drawable's bounds to that size once.
 * onBoundsChange turns each new bound into x and y scale factors, and draw applies them through a
 * canvas matrix. Padding is scaled by the same factors, while alpha, color filter and opacity pass
 * straight through.
 */
package net.peldanix.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

/**
 * Scales a wrapped drawable to its bounds.<br/>
 */
public class AutoScaleDrawable extends Drawable {
    private final int unscaledWidth;
    private final int unscaledHeight;

    private float scaleX = 1;
    private float scaleY = 1;

    private Drawable drawable;

    /**
     * Shared by all instances; draw resets it before each use, and canvas.concat folds it into the
     * canvas matrix.
     */
    private static final Matrix s_temp = new Matrix();

    /**
     * @param drawable  The drawable to auto scale.
     * @param unscaledWidth The unscaled width of the drawable.
     * @param unscaledHeight  The unscaled height of the drawable.
     */
    public AutoScaleDrawable(Drawable drawable, int unscaledWidth, int unscaledHeight) {
        this.unscaledWidth = unscaledWidth;
        this.unscaledHeight = unscaledHeight;

        this.drawable = drawable;
        drawable.setBounds(0, 0, unscaledWidth, unscaledHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        s_temp.reset();
        // Scale first, then shift to the bounds' corner: 100x50 unscaled in bounds
        // (10,20)-(210,120) gives scale 2 on both axes and an origin at (10,20).
        s_temp.preScale(scaleX, scaleY);
        s_temp.postTranslate(getBounds().left, getBounds().top);
        canvas.concat(s_temp);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Float division, so a zero unscaled size gives infinity or NaN rather than an exception.
        scaleX = (float) bounds.width() / unscaledWidth;
        scaleY = (float) bounds.height() / unscaledHeight;
    }

    @Override
    public boolean getPadding(Rect padding) {
        boolean hasPadding = drawable.getPadding(padding);
        if (hasPadding) {
            // Rounds down, so padding 3 at scale 1.5 becomes 4.
            padding.left = (int) FloatMath.floor(scaleX * padding.left);
            padding.right = (int) FloatMath.floor(scaleX * padding.right);
            padding.top = (int) FloatMath.floor(scaleY * padding.top);
            padding.bottom = (int) FloatMath.floor(scaleY * padding.bottom);
        }
        return hasPadding;
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

}

package net.peldanix.support;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.jetbrains.annotations.NotNull;

public class BitmapUtil {
    /**
     * Returns the part of src from (x, y) to its bottom right corner, rotated by degrees and
     * scaled; src itself is returned when nothing changes.
     */
    @NotNull
    public static Bitmap getTransformedBitmap(@NotNull Bitmap src, int x, int y, int degrees, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        // Scaling comes before rotation; with unequal scales, swapping the two gives a different
        // result.
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(degrees);
        // x must be below the width and y below the height, or createBitmap throws.
        return Bitmap.createBitmap(src, x, y, src.getWidth() - x, src.getHeight() - y, matrix, true);
    }
}

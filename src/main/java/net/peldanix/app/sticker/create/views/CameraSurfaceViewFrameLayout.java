/*
 * Draws every child rotated 90 degrees about its own center. The constructor turns on static
 * transformations, so the framework asks getChildStaticTransformation for each child's matrix
 * before drawing it. Only the drawing turns; each child keeps its laid-out bounds.
 */
package net.peldanix.app.sticker.create.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public class CameraSurfaceViewFrameLayout extends android.widget.FrameLayout {

    public CameraSurfaceViewFrameLayout(@NotNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(@NotNull View child, @NotNull Transformation t) {
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        // The matrix is reset first so nothing already in t carries over; a 400 by 300 child turns
        // about (200, 150).
        matrix.reset();
        matrix.postRotate(90, child.getWidth() / 2.0F, child.getHeight() / 2.0F);

        return true;
    }
}

/*
 * Turns any FloatFunction into an Android Interpolator by sampling it between x0 and x1 and
 * rescaling the result, so input 0 gives 0 and input 1 gives 1.
 */
package net.peldanix.app.sticker.create.interpolator;

import android.view.animation.Interpolator;

import org.jetbrains.annotations.NotNull;

public class CustomInterpolator implements Interpolator {
    private FloatFunction function;
    private float x0;
    private float y0;
    private float x1;
    private float y1;

    public CustomInterpolator(@NotNull FloatFunction function, float x0, float x1) {
        this.function = function;
        this.x0 = x0;
        y0 = function.map(x0);
        this.x1 = x1;
        y1 = function.map(x1);
    }

    @Override
    public float getInterpolation(float input) {
        // For Gallery's -x*x on -1..0, input 0.5 gives (-0.25 + 1) / 1 = 0.75.
        return (function.map(x0 + (x1 - x0) * input) - y0) / (y1 - y0);
    }
}

/*
 * A float-to-float curve that CustomInterpolator samples to shape animation timing.
 */
package net.peldanix.app.sticker.create.interpolator;

public interface FloatFunction {
    float map(float input);
}

/*
 * Immutable value holder that bundles four float adjustment settings, brightness, contrast,
 * saturation and gamma, each fixed once the constructor assigns it.
 */
package com.zenritia.videobrightnessenhancer.BuyPremiumEncourager;

public class BrightParams {
    public final float brightness;
    public final float contrast;
    public final float saturation;
    public final float gamma;

    public BrightParams(float brightness, float contrast, float saturation, float gamma) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.gamma = gamma;
    }
}

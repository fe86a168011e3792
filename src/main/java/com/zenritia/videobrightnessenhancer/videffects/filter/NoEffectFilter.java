/*
 * Pairs the default vertex shader, with no turn and no mirror, with NoEffect's passthrough
 * fragment shader.
 */
package com.zenritia.videobrightnessenhancer.videffects.filter;

import com.zenritia.videobrightnessenhancer.VertexShaderHelper;
import com.zenritia.videobrightnessenhancer.videffects.NoEffect;
import com.zenritia.videobrightnessenhancer.videffects.interfaces.Filter;

/**
 * Shows the video as it is, neither rotated nor flipped.
 */
public class NoEffectFilter implements Filter {

    @Override
    public String getVertexShader(float xScale, float yScale) {
        // A sine of 0 and cosine of 1 give a zero angle, so only the scales act.
        return VertexShaderHelper.getDefaultVertexShader(xScale, yScale, 0f, 1f, false);
    }

    @Override
    public String getFragmentShader() {
        return new NoEffect().getShader(null);
    }
}

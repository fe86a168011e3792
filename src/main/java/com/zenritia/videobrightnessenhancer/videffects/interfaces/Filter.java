package com.zenritia.videobrightnessenhancer.videffects.interfaces;

/**
 * A filter: both shaders that draw the external OES video texture, the vertex shader fitting the
 * video into the view by the given scales.
 */
public interface Filter {
    String getVertexShader(float xScale, float yScale);

    String getFragmentShader();
}

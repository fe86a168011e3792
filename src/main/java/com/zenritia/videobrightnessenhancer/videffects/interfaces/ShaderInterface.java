package com.zenritia.videobrightnessenhancer.videffects.interfaces;

import android.opengl.GLSurfaceView;

/**
 * An effect: the fragment shader that colours each pixel of the external OES video texture.
 */
public interface ShaderInterface {
    String getShader(GLSurfaceView mGlSurfaceView);
}

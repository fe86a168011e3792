/*
 * A passthrough effect: its fragment shader samples the external OES video texture at the
 * interpolated coordinate and writes that colour unchanged.
 */
package com.zenritia.videobrightnessenhancer.videffects;

import android.opengl.GLSurfaceView;

import com.zenritia.videobrightnessenhancer.videffects.interfaces.ShaderInterface;

/**
 * Shows the video as it is.
 */
public class NoEffect implements ShaderInterface {

    @Override
    public String getShader(GLSurfaceView mGlSurfaceView) {
        // The view argument is unused, so callers may pass null.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n";
    }
}

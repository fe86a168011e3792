package com.zenritia.videobrightnessenhancer.videffects.model;

import android.opengl.GLES20;
import android.util.Log;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Compiles a shader of the given type (GLES20.GL_VERTEX_SHADER or GL_FRAGMENT_SHADER). On a
     * compile error it logs the info log and returns 0.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}

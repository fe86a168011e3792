package com.zenritia.videobrightnessenhancer.videffects.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.zenritia.videobrightnessenhancer.filters.RotateFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Draws the external OES video texture on a quad that fills the view before its vertex shader
 * scales, turns and zooms it. Subclasses give the shaders, which are built anew on each draw.
 */
public abstract class BaseRenderer {
    private static final String TAG = "BaseRenderer";
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int INT_SIZE_BYTES = 4;
    private static final int VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int VERTICES_DATA_UV_OFFSET_BYTES = 3 * FLOAT_SIZE_BYTES;
    // X, Y, Z, U, V of each corner.
    private static final float[] VERTICES_DATA = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
    };
    private static final int[] INDICES_DATA = {0, 1, 2, 2, 1, 3};

    private final float[] mSTMatrix = new float[16];
    // The touch zoom in view pixels (android.graphics.Matrix values), and the uniform made of it.
    private final float[] mZoomValues = new float[9];
    protected final float[] mZoomMatrix = new float[16];
    private final int[] mBuffers = new int[2];
    private int mTextureID;
    private int mProgram;
    private int mVideoWidth;
    private int mVideoHeight;
    public int mContainerWidth;
    public int mContainerHeight;
    public RotateFilter _rotateFilter;

    protected BaseRenderer() {
        new android.graphics.Matrix().getValues(mZoomValues);
    }

    /**
     * Creates the video texture and the quad's vertex and element buffers in the current GL
     * context.
     */
    protected void init() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        FloatBuffer vertices = ByteBuffer.allocateDirect(VERTICES_DATA.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(VERTICES_DATA).position(0);
        IntBuffer indices = ByteBuffer.allocateDirect(INDICES_DATA.length * INT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asIntBuffer();
        indices.put(INDICES_DATA).position(0);

        GLES20.glGenBuffers(2, mBuffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, VERTICES_DATA.length * FLOAT_SIZE_BYTES, vertices, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, INDICES_DATA.length * INT_SIZE_BYTES, indices, GLES20.GL_STATIC_DRAW);
        // A new context holds no program of the old one.
        mProgram = 0;
    }

    protected int getTexture() {
        return mTextureID;
    }

    protected float[] getTransformMatrix() {
        return mSTMatrix;
    }

    /**
     * Links the subclass's shaders and sets up everything for drawing the quad's six indices.
     */
    protected void draw() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, getVertexShader());
        GLES20.glAttachShader(program, getFragmentShader());
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = program;
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers[0]);
        int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        int textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, VERTICES_DATA_UV_OFFSET_BYTES);
        GLES20.glEnableVertexAttribArray(textureHandle);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers[1]);

        updateZoomMatrix();
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, mSTMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uZoomMatrix"), 1, false, mZoomMatrix, 0);
    }

    public void setVideoDimensions(int videoWidth, int videoHeight, int containerWidth, int containerHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
    }

    /**
     * Takes the touch zoom: view pixels, y downwards, origin at the view's centre, before the
     * video is turned or flipped.
     */
    public void setFloatZoomMatrix(android.graphics.Matrix matrix) {
        matrix.getValues(mZoomValues);
    }

    /**
     * Turns the touch zoom into the uniform: the picture's own units (its half width and half
     * height as shown, y upwards), column-major.
     */
    private void updateZoomMatrix() {
        boolean turned = isTurnedSideways();
        float halfWidth = (turned ? calculateYScale() * mContainerHeight : calculateXScale() * mContainerWidth) / 2f;
        float halfHeight = (turned ? calculateXScale() * mContainerWidth : calculateYScale() * mContainerHeight) / 2f;
        android.opengl.Matrix.setIdentityM(mZoomMatrix, 0);
        mZoomMatrix[0] = mZoomValues[android.graphics.Matrix.MSCALE_X];
        mZoomMatrix[5] = mZoomValues[android.graphics.Matrix.MSCALE_Y];
        if (halfWidth > 0 && halfHeight > 0) {
            mZoomMatrix[12] = mZoomValues[android.graphics.Matrix.MTRANS_X] / halfWidth;
            mZoomMatrix[13] = -mZoomValues[android.graphics.Matrix.MTRANS_Y] / halfHeight;
        }
    }

    private boolean isTurnedSideways() {
        return _rotateFilter != null && (_rotateFilter.getRotation() == 90 || _rotateFilter.getRotation() == 270);
    }

    /**
     * The part of the view's width that the video takes: 1 where the video, turned as it is
     * shown, is relatively wider than the view, less where it is relatively taller.
     */
    protected float calculateXScale() {
        float videoAspect = shownVideoAspect();
        float containerAspect = (float) mContainerWidth / mContainerHeight;
        if (videoAspect <= 0 || mContainerHeight <= 0 || videoAspect >= containerAspect) {
            return 1.0f;
        }
        return videoAspect / containerAspect;
    }

    /**
     * The part of the view's height that the video takes.
     */
    protected float calculateYScale() {
        float videoAspect = shownVideoAspect();
        float containerAspect = (float) mContainerWidth / mContainerHeight;
        if (videoAspect <= 0 || mContainerHeight <= 0 || videoAspect <= containerAspect) {
            return 1.0f;
        }
        return containerAspect / videoAspect;
    }

    // Width over height of the video as shown; 0 while its size is unknown.
    private float shownVideoAspect() {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            return 0;
        }
        return isTurnedSideways() ? (float) mVideoHeight / mVideoWidth : (float) mVideoWidth / mVideoHeight;
    }

    protected abstract int getVertexShader();

    protected abstract int getFragmentShader();
}

/*
 * Plays a MediaPlayer's video through an OpenGL ES 2 renderer and lets the user pan it with one
 * finger and pinch-zoom it with two. The caller builds the view, calls one of the public init
 * overloads to attach the player, container size and a shader source, and sets the rotate and flip
 * filters before frames are drawn or dragged. The shader source is either a ShaderInterface effect
 * or a Filter. Each touch event rebuilds a graphics Matrix and pushes it to the renderer. The
 * inner renderer creates a SurfaceTexture when the GL surface is created, hands it to the player
 * as its output, and picks up new frames on the GL thread when onFrameAvailable flags them.
 */
package com.zenritia.videobrightnessenhancer.videffects.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.zenritia.videobrightnessenhancer.VertexShaderHelper;
import com.zenritia.videobrightnessenhancer.filters.FlipFilter;
import com.zenritia.videobrightnessenhancer.filters.RotateFilter;
import com.zenritia.videobrightnessenhancer.videffects.NoEffect;
import com.zenritia.videobrightnessenhancer.videffects.filter.NoEffectFilter;
import com.zenritia.videobrightnessenhancer.videffects.interfaces.Filter;
import com.zenritia.videobrightnessenhancer.videffects.interfaces.ShaderInterface;
import com.zenritia.videobrightnessenhancer.videffects.model.BaseRenderer;
import com.zenritia.videobrightnessenhancer.videffects.model.Utils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurfaceView extends GLSurfaceView implements View.OnTouchListener {
    private static final String TAG = "VideoSurfaceView";
    private MediaPlayer mMediaPlayer = null;
    public VideoRender _videoRender;
    /**
     * Both are set by the constructors. setShader and setFilter each null the other one. The
     * renderer's shader getters test effect first, so effect wins whenever both are non-null.
     */
    private Filter filter;
    private ShaderInterface effect;

    // Matrices used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts. Each MOVE rebuilds matrix from it, so
     * offsets and scales are measured from the start of the gesture instead of adding up event by
     * event.
     */
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down. The zoom scale is the current spacing
     * divided by this.
     */
    float oldDist = 1f;

    public VideoSurfaceView(Context context) {
        super(context);
        this.filter = new NoEffectFilter();
        this.effect = new NoEffect();
        init();
    }

    public VideoSurfaceView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        this.filter = new NoEffectFilter();
        this.effect = new NoEffect();
        init();
    }

    private void init() {
        _videoRender = new VideoRender();
        // The client version must be set before setRenderer, because GLSurfaceView rejects the
        // call once a renderer exists.
        this.setEGLContextClientVersion(2);
        this.setRenderer(_videoRender);

        this.setOnTouchListener(this);

    }
    @Deprecated
    public void init(MediaPlayer mMediaPlayer, ShaderInterface effect, int mContainerWidth, int mContainerHeight) {
        setupMediaPlayer(mMediaPlayer, mContainerWidth, mContainerHeight);
        setShader(effect);
    }

    public void init(MediaPlayer mMediaPlayer, Filter filter, int mContainerWidth, int mContainerHeight) {
        setupMediaPlayer(mMediaPlayer, mContainerWidth, mContainerHeight);
        setFilter(filter);
    }

    private void setupMediaPlayer(MediaPlayer mMediaPlayer,
                                  final int mContainerWidth, final int mContainerHeight){
        // A null player is only logged and mMediaPlayer stays as it was, so onResume keeps
        // refusing to resume. The container size is captured by the listener and reused on every
        // size change.
        if(mMediaPlayer == null) {
            Log.e(TAG, "Set MediaPlayer before continuing");
        } else {
            this.mMediaPlayer = mMediaPlayer;
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, final int mVideoWidth,
                                               final int mVideoHeight) {
                    doOnVideoSizeChangedStuff(mVideoWidth, mVideoHeight,
                            mContainerWidth, mContainerHeight);
                }
            });
        }
    }

    public void doOnVideoSizeChangedStuff(int mVideoWidth, int mVideoHeight, int mContainerWidth, int mContainerHeight) {
        // passes the new dimensions to the renderer and resets any zoom/pan
        _videoRender.setVideoDimensions(mVideoWidth, mVideoHeight,
                mContainerWidth, mContainerHeight);

        // Runs after the renderer has the new dimensions, so pan and zoom from the previous layout
        // are not applied to the new one.
        resetScaleMatrix();

    }

    @Deprecated
    public void setShader(ShaderInterface effect) {
        // Nulling filter forces the renderer onto the effect branch. A null effect becomes
        // NoEffect, so the IllegalStateException branches in the renderer cannot be reached
        // through these setters.
        this.filter = null;
        if(effect == null)
            this.effect = new NoEffect();
        else
            this.effect = effect;
    }

    public void setFilter(Filter filter) {
        this.effect = null;
        if(filter == null)
            this.filter = new NoEffectFilter();
        else
            this.filter = filter;
    }

    public ShaderInterface getShader() {
        return this.effect;
    }

    public Filter getFilter() {
        return this.filter;
    }


    @Override
    public void onResume() {
        // The super call is skipped, so the GL rendering thread is not resumed without a player.
        if(mMediaPlayer == null) {
            Log.e(TAG, "Call init() before Continuing");
            return;
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The player is paused together with the GL thread, because no frames would be drawn while
        // paused.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Saves the current transform and the touch origin that drag offsets are measured
                // from.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. Moving the remaining finger does nothing until
            // a new ACTION_DOWN arrives.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // Spacing of 5 px or less never enters ZOOM, which keeps oldDist, the divisor of
                // the scale, away from zero. The mode then stays DRAG.
                if (oldDist > 5f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    float xRaw = event.getX() - start.x;
                    float yRaw = event.getY() - start.y;

                    // Rotates the finger delta by the rotate filter's angle in degrees. At 90°,
                    // cos is 0 and sin is 1, so a 10 px drag right (xRaw=10, yRaw=0) gives x=0,
                    // y=10.
                    float angle = _rotateFilter.getRotation();
                    double angleToRad = Math.toRadians(angle);
                    float angleCos = (float)Math.cos(angleToRad);
                    float angleSin = (float)Math.sin(angleToRad);

                    float x = (xRaw * angleCos) - (yRaw * angleSin);
                    float y = (xRaw * angleSin) + (yRaw * angleCos);

                    // When flipped, xRaw is negated before the rotation. At 0°, a 10 px drag right
                    // becomes x=-10.
                    if(_flipFilter.getIsFlipped()) {
                        x = (-xRaw * angleCos) - (yRaw * angleSin);
                        y = (-xRaw * angleSin) + (yRaw * angleCos);
                    }

                    matrix.postTranslate(x, y);

                } else if (mode == ZOOM) {

                    final float moveDist = spacing(event);
                    Log.d(TAG, "newDist=" + moveDist);
                    if (moveDist > 5f) {
                        matrix.set(savedMatrix);
                        // Example: oldDist 100 and moveDist 150 give scale 1.5. The scale is about
                        // (0,0). With the pinch midpoint 100 px right of the container centre, the
                        // translate adds 100*(1-1.5) = -50 on x.
                        final float scale = (moveDist / oldDist);
                        matrix.postScale(scale, scale, 0,
                                0);
                        final float centerOffX = (mid.x - (_videoRender.mContainerWidth / 2f));
                        final float centerOffY = (mid.y - (_videoRender.mContainerHeight / 2f));
                        matrix.postTranslate(centerOffX * (1f - scale),
                                centerOffY * (1f - scale));
                    }
                }
                break;


        }
        // Pushed after every event, including DOWN and UP, so the renderer always holds the latest
        // matrix.
        _videoRender.setFloatZoomMatrix(matrix);
        return true;
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it needs two pointers down. It is only called on POINTER_DOWN
        // and in ZOOM mode, which POINTER_UP ends.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Clears both matrices, so the next gesture and the renderer both start from identity.
     */
    public void resetScaleMatrix() {
        savedMatrix.reset();
        matrix.reset();
        _videoRender.setFloatZoomMatrix(matrix);
    }

    public RotateFilter _rotateFilter;
    public void setRotationFilter(RotateFilter rotateFilter)
    {
        // The filter is shared with the renderer's own field, which the effect branch reads when
        // building the vertex shader. The drag code reads the outer copy.
        this._rotateFilter = rotateFilter;
        this._videoRender._rotateFilter=rotateFilter;
    }

    public FlipFilter _flipFilter;
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 1f;

    public void setFlipFilter(FlipFilter flipFilter)
    {
        // Only the view holds this. The renderer reads it through the enclosing instance when
        // building the effect vertex shader.
        this._flipFilter = flipFilter;
    }

    /***
     * This Renderer (an implementation of GLSurfaceView.Renderer) does the following:
     * 1. Creates a SurfaceTexture and a Surface out of it
     * 2. Hands the Surface[1] to the MediaPlayer to be rendered on to.
     * 3. Defines the Vertex and Fragment Shaders used to render the video properly
     * 4. Passes the rotation and flip state to the vertex shader.
     */
    public class VideoRender extends BaseRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        /**
         * -1 means no shader has been compiled yet, so there is nothing to delete.
         */
        private int _lastVertexShader = -1;
        private int _lastFragmentShader = -1;

        private SurfaceTexture mSurface;
        /**
         * Written on the frame-callback thread and read on the GL thread. Both sides lock the
         * renderer instance.
         */
        private boolean updateSurface = false;

        VideoRender(){
            // Identity keeps texture coordinates untransformed until the first frame supplies the
            // SurfaceTexture's matrix.
            android.opengl.Matrix.setIdentityM(getTransformMatrix(), 0);
        }
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            super.init();
            // This is cleared before the player gets the surface, so no frame is drawn from the
            // new texture until one arrives, and a first frame signalled at once is kept.
            updateSurface = false;
            // Wraps the texture id from getTexture(), so super.init() must run first.
            mSurface = new SurfaceTexture(getTexture());
            mSurface.setOnFrameAvailableListener(this);
            Surface s = new Surface(mSurface);
            mMediaPlayer.setSurface(s);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Only the local Surface wrapper is released once it has been handed to the player.
            s.release();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        // Called when a new video frame is available
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            updateSurface = true;
        }

        // Called every frame by the system
        @Override
        public void onDrawFrame(GL10 gl) {
            // Uses the same lock as onFrameAvailable, so a frame flagged between the check and the
            // clear is not lost. updateTexImage runs here because it needs the GL thread's
            // context.
            synchronized(this) {
                if (updateSurface) {
                    mSurface.updateTexImage();
                    // Copies the SurfaceTexture's texture-coordinate transform into the matrix the
                    // shaders use.
                    mSurface.getTransformMatrix(getTransformMatrix());
                    updateSurface = false;
                }
            }

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            draw();
        }

        @Override
        protected void draw() {
            super.draw();
            // Six unsigned-int indices draw two triangles, one quad. glFinish blocks until the GPU
            // has completed the draw.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_INT, 0);
            GLES20.glFinish();
        }


        @Override
        protected int getVertexShader() {
            String vertexShader;
            // The effect branch builds the default vertex shader from the scales, the sine and
            // cosine of the rotation, and the flip flag. The filter branch passes only the scales
            // and leaves rotation and flip to the filter.
            if(effect != null)
                vertexShader = VertexShaderHelper.getDefaultVertexShader(calculateXScale(),
                        calculateYScale(), (float)Math.sin(Math.toRadians(_rotateFilter.getRotation())), (float)Math.cos(Math.toRadians(_rotateFilter.getRotation())),
                        _flipFilter.getIsFlipped());
            else if(filter != null)
                vertexShader = filter.getVertexShader(calculateXScale(), calculateYScale());
            else
                throw new IllegalStateException("Effect is not applied");
            int vShader =  Utils.loadShader(GLES20.GL_VERTEX_SHADER,
                    vertexShader);
            // Each compile deletes the previous shader object. GL defers the actual deletion while
            // a program still has it attached.
            if (_lastVertexShader != -1) {
                GLES20.glDeleteShader(_lastVertexShader);
            }
            _lastVertexShader = vShader;
            return vShader;
        }

        @Override
        protected int getFragmentShader() {
            String fragmentShader;
            if(effect != null)
                fragmentShader = effect.getShader(VideoSurfaceView.this);
            else if(filter != null)
                fragmentShader = filter.getFragmentShader();
            else
                throw new IllegalStateException("Effect is not applied");
            // Compiled the same way as the vertex shader, and the previous fragment shader is
            // deleted in the same way.
            int fShader =  Utils.loadShader(GLES20.GL_FRAGMENT_SHADER,
                    fragmentShader);
            if (_lastFragmentShader != -1) {
                GLES20.glDeleteShader(_lastFragmentShader);
            }
            _lastFragmentShader = fShader;
            return fShader;

        }

    }

}

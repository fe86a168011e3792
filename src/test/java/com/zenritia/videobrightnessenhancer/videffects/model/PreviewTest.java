/*
 * Drives MainActivity as a user would, by tapping filter choosers, setting rulers and sending
 * touch events to the video view, then checks what the renderer would draw. Every test starts from
 * a 64x32 clip picked through PickedVideos, so the undistorted picture is twice as wide as it is
 * tall. Shaders are read as strings and either matched against expected lines or compiled with
 * glslangValidator. The zoom uniform is read only after a draw, and the vertex shader is rebuilt
 * from the view's current rotate and flip state.
 */
package com.zenritia.videobrightnessenhancer.videffects.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.zenritia.videobrightnessenhancer.MainActivity;
import com.zenritia.videobrightnessenhancer.PickedVideos;
import com.zenritia.videobrightnessenhancer.R;
import com.zenritia.videobrightnessenhancer.VertexShaderHelper;
import com.zenritia.videobrightnessenhancer.filters.BrightnessContrastFilter;
import com.zenritia.videobrightnessenhancer.filters.GammaFilter;
import com.zenritia.videobrightnessenhancer.filters.HueFilter;
import com.zenritia.videobrightnessenhancer.filters.SaturationFilter;
import com.zenritia.videobrightnessenhancer.videffects.view.VideoSurfaceView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

/**
 * The live preview, read where the renderer reads it: the effect's fragment shader, the vertex
 * shader for the current rotation and flip, the fit scales and the zoom uniform.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private VideoSurfaceView view;
    private BaseRenderer renderer;

    @Before
    public void openA64x32Video() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work posted during setup so the Open button is ready before the
        // pick.
        shadowOf(Looper.getMainLooper()).idle();
        // The player that pick returns is not kept; the tests reach the video only through the
        // view and its renderer.
        PickedVideos.pick(activity, PickedVideos.makeClip(folder.getRoot(), 64, 32));
        view = activity.findViewById(R.id.video_surface_view);
        renderer = view._videoRender;
    }

    private String fragmentShader() {
        return view.getShader().getShader(view);
    }

    /**
     * Rotation is in degrees and converted to radians, so one rotate tap gives 90 degrees, with
     * sin 1 and cos nearly 0; the scales come from the renderer at call time, so the result
     * follows the latest rotation.
     */
    private String vertexShader() {
        double angle = Math.toRadians(view._rotateFilter.getRotation());
        return VertexShaderHelper.getDefaultVertexShader(renderer.calculateXScale(), renderer.calculateYScale(),
                (float) Math.sin(angle), (float) Math.cos(angle), view._flipFilter.getIsFlipped());
    }

    /**
     * The chooser is tapped first so that its panel is the one shown when the ruler value is set.
     */
    private void setRuler(int chooser, int ruler, int value) {
        activity.findViewById(chooser).performClick();
        ((RulerValuePicker) activity.findViewById(ruler)).selectValue(value);
    }

    private float[] zoomUniform() {
        // draw() is called first so that mZoomMatrix reflects the touches sent so far; the tests
        // read it as a column-major 4x4, with [0] and [5] as the scales and [12] and [13] as the x
        // and y shifts.
        renderer.draw();
        return renderer.mZoomMatrix;
    }

    /**
     * xy holds x,y pairs, one pointer per pair with its id equal to its index; the event goes
     * straight to the view's onTouch rather than through dispatch.
     */
    private void touch(int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.onTouch(view, MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void brightnessAndContrastChangeThePreview() {
        setRuler(R.id.layout_brightness_chooser, R.id.brightness_ruler, 20);
        assertTrue(activity.findViewById(R.id.brightness_filter_include_layout).isShown());
        // Ruler 20 gives brightness 1.0 while contrast stays at its default of 1.0, and the shader
        // adds the brightness after scaling around 0.5.
        assertTrue(fragmentShader().contains("y = 1.0 * (y - 0.5) + 0.5 + 1.0;"));

        setRuler(R.id.layout_contrast_chooser, R.id.contrast_ruler, -20);
        // Contrast -20 maps to -4, and brightness keeps the 1.0 set above, because each ruler
        // holds its own value.
        assertTrue(fragmentShader().contains("y = -4.0 * (y - 0.5) + 0.5 + 1.0;"));
    }

    @Test
    public void saturationChangesThePreview() {
        setRuler(R.id.layout_saturation_chooser, R.id.saturation_ruler, -20);
        // Saturation -20 maps to 0, which zeroes the chroma term.
        assertTrue(fragmentShader().contains("u = 0.0 * (u - 0.0) + 0.0 ;"));
    }

    @Test
    public void gammaChangesThePreview() {
        setRuler(R.id.layout_gamma_chooser, R.id.gamma_ruler, 20);
        assertTrue(fragmentShader().contains("y = pow(y, 1.0/1.9);"));
    }

    @Test
    public void hueChangesThePreview() {
        setRuler(R.id.layout_hue_chooser, R.id.hue_ruler, 18);
        // Ruler 18 leaves hue at 18, and the shader adds 0.05, which matches 18/360.
        assertTrue(fragmentShader().contains("hsv[0] = hsv[0] + 0.05;"));
    }

    @Test
    public void rotateTurnsThePreviewAndKeepsItInTheView() {
        float width = view.getWidth();
        float height = view.getHeight();
        // For the 64x32 clip, the shown width over the shown height is 64/32 = 2, whatever the
        // view's own size.
        assertEquals(2f, renderer.calculateXScale() * width / (renderer.calculateYScale() * height), 1e-4f);

        activity.findViewById(R.id.layout_rotate_chooser).performClick();

        assertEquals("transpose=2", view._rotateFilter.getFfmpegFilter());
        // After a quarter turn the picture stands 32 wide by 64 tall, so the ratio becomes 0.5.
        assertEquals(0.5f, renderer.calculateXScale() * width / (renderer.calculateYScale() * height), 1e-4f);
        // A larger scale of exactly 1 means the turned picture reaches the view's edges on one
        // axis without spilling over.
        assertEquals(1f, Math.max(renderer.calculateXScale(), renderer.calculateYScale()), 0f);
        // Turned counter-clockwise: x' = cos * x - sin * y with sin 1.
        assertTrue(vertexShader().contains("- (1.0) * zoomed.y"));
    }

    @Test
    public void rotationCyclesBackToNoneThroughThreeTransposes() {
        // Each tap appends one more transpose=2, and the fourth tap clears the chain to the empty
        // string rather than giving four transposes.
        String[] expected = {"transpose=2", "transpose=2,transpose=2", "transpose=2,transpose=2,transpose=2", ""};
        for (String filter : expected) {
            activity.findViewById(R.id.layout_rotate_chooser).performClick();
            assertEquals(filter, view._rotateFilter.getFfmpegFilter());
        }
        assertEquals(0f, view._rotateFilter.getRotation(), 0f);
    }

    @Test
    public void flipMirrorsThePreviewAndASecondTapUndoesIt() {
        activity.findViewById(R.id.layout_flip_chooser).performClick();
        assertEquals("hflip", view._flipFilter.getFfmpegFilter());
        // The mirror is applied after the turn, as a sign on turned.x in the final position.
        assertTrue(vertexShader().contains("gl_Position = vec4((-1.0) * turned.x"));

        activity.findViewById(R.id.layout_flip_chooser).performClick();
        assertEquals("", view._flipFilter.getFfmpegFilter());
        assertTrue(vertexShader().contains("gl_Position = vec4((1.0) * turned.x"));
    }

    @Test
    public void aChooserTapHighlightsOnlyItselfAndShowsOnlyItsPanel() {
        activity.findViewById(R.id.layout_brightness_chooser).performClick();
        activity.findViewById(R.id.layout_gamma_chooser).performClick();

        assertEquals(1f, activity.findViewById(R.id.layout_gamma_chooser).getAlpha(), 0f);
        assertEquals(Typeface.BOLD, ((TextView) activity.findViewById(R.id.gamma_chooser_text)).getTypeface().getStyle());
        assertTrue(activity.findViewById(R.id.gamma_filter_include_layout).isShown());
        // The chooser that was tapped earlier is dimmed to 0.65 and set back to normal weight, and
        // its panel is made INVISIBLE rather than GONE.
        assertEquals(0.65f, activity.findViewById(R.id.layout_brightness_chooser).getAlpha(), 0f);
        assertEquals(Typeface.NORMAL, ((TextView) activity.findViewById(R.id.brightness_chooser_text)).getTypeface().getStyle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.brightness_filter_include_layout).getVisibility());
    }

    @Test
    public void valueMappingsAtBothEndsAndTheMiddle() {
        // These filters are built before any ruler is moved, yet their getters follow the rulers,
        // so each getter reads the current setting when it is called.
        BrightnessContrastFilter brightnessContrast = new BrightnessContrastFilter(activity);
        SaturationFilter saturation = new SaturationFilter(activity);
        GammaFilter gamma = new GammaFilter(activity);
        HueFilter hue = new HueFilter(activity);
        int[] rulers = {R.id.brightness_ruler, R.id.contrast_ruler, R.id.saturation_ruler, R.id.gamma_ruler, R.id.hue_ruler};
        // Columns are the ruler value, then brightness, contrast, saturation, gamma and hue; for
        // example, contrast goes from -4 through 1 to 6, and gamma from 0.1 through 1 to 1.9.
        float[][] expected = {
                {-20, -1, -4, 0, 0.1f, -20},
                {0, 0, 1, 1, 1, 0},
                {20, 1, 6, 3, 1.9f, 20}};
        for (float[] row : expected) {
            // Every ruler gets the same value in each row, so one row checks all five mappings at
            // that point.
            for (int ruler : rulers) {
                ((RulerValuePicker) activity.findViewById(ruler)).selectValue((int) row[0]);
            }
            assertEquals(row[1], brightnessContrast.getBrightness(), 1e-6f);
            assertEquals(row[2], brightnessContrast.getContrast(), 1e-6f);
            assertEquals(row[3], saturation.getSaturation(), 1e-6f);
            assertEquals(row[4], gamma.getGamma(), 1e-6f);
            assertEquals(row[5], hue.getHue(), 0f);
        }
    }

    @Test
    public void dragMovesAndPinchZoomsAboutItsMidpoint() {
        // Half of the shown picture in pixels; dividing a pixel shift by it turns that shift into
        // GL clip units.
        float halfWidth = renderer.calculateXScale() * view.getWidth() / 2f;
        float halfHeight = renderer.calculateYScale() * view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 140, 110);
        touch(MotionEvent.ACTION_UP, 140, 110);
        float[] zoom = zoomUniform();
        // A 40 px drag to the right shifts x by 40/halfWidth; the 10 px downward drag becomes
        // -10/halfHeight because GL's y axis points up.
        assertEquals(40 / halfWidth, zoom[12], 1e-5f);
        assertEquals(-10 / halfHeight, zoom[13], 1e-5f);

        // Clears the drag so the pinch below starts from identity.
        view.resetScaleMatrix();
        float midX = view.getWidth() / 2f + 30;
        float midY = view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, midX - 20, midY);
        // POINTER_DOWN with index 1 in the action's index bits says that the second finger has
        // landed.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), midX - 20, midY, midX + 20, midY);
        // The fingers go from 40 px apart to 80 px apart, so the scale doubles.
        touch(MotionEvent.ACTION_MOVE, midX - 40, midY, midX + 40, midY);
        zoom = zoomUniform();
        assertEquals(2f, zoom[0], 1e-5f);
        assertEquals(2f, zoom[5], 1e-5f);
        // The midpoint, 30 px right of the centre, stays put: 2 * 30 + shift = 30.
        assertEquals(-30 / halfWidth, zoom[12], 1e-5f);
    }

    @Test
    public void aDragWhileTurnedAndFlippedStillFollowsTheFinger() {
        // One quarter turn, then a mirror, so the drag has to pass through both before it reaches
        // the picture.
        activity.findViewById(R.id.layout_rotate_chooser).performClick();
        activity.findViewById(R.id.layout_flip_chooser).performClick();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A purely horizontal 40 px drag in view pixels.
        touch(MotionEvent.ACTION_MOVE, 140, 100);
        float[] zoom = zoomUniform();

        // Where the picture's centre lands on the view, as the vertex shader places it: turned
        // a quarter counter-clockwise (x, y) -> (-y, x), mirrored, scaled, then in pixels.
        float shownX = -(-zoom[13]) * renderer.calculateXScale() * view.getWidth() / 2f;
        // GL's y points up and view pixels point down, hence the minus; in shownX the outer minus
        // undoes the mirror and the inner one the turn, so a correct drag gives 40 and 0.
        float shownY = -zoom[12] * renderer.calculateYScale() * view.getHeight() / 2f;
        assertEquals(40f, shownX, 1e-3f);
        assertEquals(0f, shownY, 1e-3f);
    }

    /** Counts the frames that the renderer latches from its SurfaceTexture. */
    @Implements(SurfaceTexture.class)
    public static class LatchedFrames {
        /**
         * Static because Robolectric makes one shadow per SurfaceTexture; the test resets it
         * before the frame it measures.
         */
        static int count;

        @Implementation
        protected void updateTexImage() {
            count++;
        }
    }

    @Test
    @Config(shadows = LatchedFrames.class)
    public void aFrameSignalledAsThePlayerGetsTheSurfaceIsDrawn() {
        VideoSurfaceView.VideoRender render = view._videoRender;
        // The override signals a frame from inside setSurface, before the renderer's call to it
        // returns, so the test checks that a frame arriving that early still gets drawn.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void setSurface(Surface surface) {
                super.setSurface(surface);
                render.onFrameAvailable(null);
            }
        };
        view.init(player, view.getShader(), view.getWidth(), view.getHeight());
        // Reset after init so that anything init itself latches is not counted; exactly one latch
        // must come from the create and draw below.
        LatchedFrames.count = 0;
        render.onSurfaceCreated(null, null);
        render.onDrawFrame(null);
        assertEquals(1, LatchedFrames.count);
    }

    @Test
    public void everyShaderCompilesAsGlslEs100AtTheRulersEnds() throws Exception {
        // One turn and a mirror give the vertex shader a non-zero sine and a -1 flip, so the less
        // common branches are compiled too.
        activity.findViewById(R.id.layout_rotate_chooser).performClick();
        activity.findViewById(R.id.layout_flip_chooser).performClick();
        for (int value : new int[]{-20, 20}) {
            for (int ruler : new int[]{R.id.brightness_ruler, R.id.contrast_ruler, R.id.saturation_ruler,
                    R.id.gamma_ruler, R.id.hue_ruler}) {
                ((RulerValuePicker) activity.findViewById(ruler)).selectValue(value);
            }
            assertCompiles("frag", fragmentShader());
            assertCompiles("vert", vertexShader());
        }
    }

    private void assertCompiles(String stage, String shader) throws Exception {
        File file = new File(folder.getRoot(), "shader." + stage);
        // glslangValidator picks the stage from the .frag or .vert extension, and the #version 100
        // line makes it check GLSL ES 1.00.
        Files.writeString(file.toPath(), "#version 100\n" + shader);
        Process process = new ProcessBuilder("glslangValidator", file.getPath()).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes());
        // The validator's output is the failure message, so a shader error shows its log.
        assertEquals(log, 0, process.waitFor());
    }
}

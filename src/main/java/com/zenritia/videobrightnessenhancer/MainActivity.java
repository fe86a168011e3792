/*
 * Lets the user pick a video, copies it into the cache and plays that copy on a loop in a
 * VideoSurfaceView. The view's colour shader is assembled from snippets supplied by the colour
 * filters. Saving runs ffmpeg on a background thread with an equivalent -vf chain and writes an
 * enhanced copy. The same filter objects feed both paths: the preview reads their GLSL snippets
 * through _effect, and the save reads their ffmpeg values. _boughtNoAdsProduct is set by the
 * purchase manager's callbacks and decides whether the encourager is prompted once a save
 * finishes.
 */
package com.zenritia.videobrightnessenhancer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.zenritia.videobrightnessenhancer.BuyPremiumEncourager.BrightParams;
import com.zenritia.videobrightnessenhancer.BuyPremiumEncourager.BuyPremiumEncourager;
import com.zenritia.videobrightnessenhancer.filters.BrightnessContrastFilter;
import com.zenritia.videobrightnessenhancer.filters.FlipFilter;
import com.zenritia.videobrightnessenhancer.filters.GammaFilter;
import com.zenritia.videobrightnessenhancer.filters.HueFilter;
import com.zenritia.videobrightnessenhancer.filters.RotateFilter;
import com.zenritia.videobrightnessenhancer.filters.SaturationFilter;
import com.zenritia.videobrightnessenhancer.videffects.interfaces.ShaderInterface;
import com.zenritia.videobrightnessenhancer.videffects.view.VideoSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements BuyableActivity {
	/**
	 * Matched in onActivityResult so that results of any other request are ignored.
	 */
	private static final int PICK_VIDEO_REQUEST = 1;

	/**
	 * Package-private so the tests can read it; it stays false until a purchase callback sets it.
	 */
	boolean _boughtNoAdsProduct = false;

	private VideoSurfaceView _videoSurfaceView;
	private BrightnessContrastFilter _brightnessContrastFilter;
	private SaturationFilter _saturationFilter;
	private GammaFilter _gammaFilter;
	private HueFilter _hueFilter;
	private RotateFilter _rotateFilter;
	private FlipFilter _flipFilter;
	private ShaderInterface _effect;
	private InAppPurchaseManager _inAppPurchaseManager;
	private BuyPremiumEncourager _buyPremiumEncourager;
	private MediaPlayer _mediaPlayer;
	/**
	 * The cache copy now playing, and the input ffmpeg reads on save; it is null until the first
	 * open succeeds.
	 */
	private File _videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		_videoSurfaceView = findViewById(R.id.video_surface_view);
		// The GL thread waits until a video is open, as onSurfaceCreated hands its surface to the
		// MediaPlayer.
		_videoSurfaceView.onPause();

		_brightnessContrastFilter = new BrightnessContrastFilter(this);
		_saturationFilter = new SaturationFilter(this);
		_gammaFilter = new GammaFilter(this);
		_hueFilter = new HueFilter(this);
		_rotateFilter = new RotateFilter(this);
		_flipFilter = new FlipFilter(this);
		_brightnessContrastFilter.hideAllFilters();
		// Rotation and flip are left out of getEffectShader and handed to the view instead.
		_videoSurfaceView.setRotationFilter(_rotateFilter);
		_videoSurfaceView.setFlipFilter(_flipFilter);
		// The lambda ignores its view argument and rebuilds the shader text on every call, so the
		// text carries the filters' settings as they are at that call.
		_effect = glSurfaceView -> getEffectShader();

		_inAppPurchaseManager = new InAppPurchaseManager(this);
		_buyPremiumEncourager = new BuyPremiumEncourager(this, this, _inAppPurchaseManager);
		_buyPremiumEncourager.setOnBuyPremiumClickListener(
				() -> _inAppPurchaseManager.purchaseItem(InAppPurchaseManager.NO_ADS_FEATURE_NAME));
		// "Not now" needs no action here.
		_buyPremiumEncourager.setOnNotNowClickListener(() -> { });

		findViewById(R.id.open_button).setOnClickListener(v -> pickVideo());
		findViewById(R.id.save_button).setOnClickListener(v -> saveVideo());
		findViewById(R.id.remove_ads_button).setOnClickListener(v -> _buyPremiumEncourager.askToBuy());
	}

	@Override
	protected void onPause() {
		super.onPause();
		_videoSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_videoSurfaceView.onResume();
		// Playback restarts only if a video has been opened.
		if (_mediaPlayer != null) {
			_mediaPlayer.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_mediaPlayer != null) {
			_mediaPlayer.release();
		}
	}

	/**
	 * Each pixel goes to YUV for the brightness, contrast, gamma and saturation filters, back to
	 * RGB, then to HSV for the hue filter and back.
	 */
	private String getEffectShader() {
		// The YUV snippets must be GLSL statements that rewrite y, u and v in place, and the HSV
		// snippet rewrites hsv; their order (brightness and contrast, then gamma, then saturation)
		// shapes the result. rgb is clamped to 0..1 before rgb2hsv because the YUV edits can push
		// channels out of range. Example: pure red (1,0,0) gives maxC 1, d 1, h 0, so hsv (0,1,1).
		// hsv2rgb then gives p (3,1,1), clamp(p-1) (1,0,0), and red again. Pure green gives h 2,
		// so a hue of fract(2/6) = 0.333.
		return "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "uniform samplerExternalOES sTexture;\n"
				+ "vec3 rgb2hsv(vec3 c) {\n"
				+ "  float maxC = max(c.r, max(c.g, c.b));\n"
				+ "  float d = maxC - min(c.r, min(c.g, c.b));\n"
				+ "  float h = 0.0;\n"
				+ "  if (d > 0.0) {\n"
				+ "    if (maxC == c.r) { h = (c.g - c.b) / d; }\n"
				+ "    else if (maxC == c.g) { h = 2.0 + (c.b - c.r) / d; }\n"
				+ "    else { h = 4.0 + (c.r - c.g) / d; }\n"
				+ "  }\n"
				+ "  return vec3(fract(h / 6.0), maxC > 0.0 ? d / maxC : 0.0, maxC);\n"
				+ "}\n"
				+ "vec3 hsv2rgb(vec3 c) {\n"
				+ "  vec3 p = abs(fract(c.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0);\n"
				+ "  return c.z * mix(vec3(1.0), clamp(p - 1.0, 0.0, 1.0), c.y);\n"
				+ "}\n"
				+ "void main() {\n"
				+ "  vec4 color = texture2D(sTexture, vTextureCoord);\n"
				+ "  float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
				+ "  float u = dot(color.rgb, vec3(-0.14713, -0.28886, 0.436));\n"
				+ "  float v = dot(color.rgb, vec3(0.615, -0.51499, -0.10001));\n"
				+ _brightnessContrastFilter.getYuvManipulation() + "\n"
				+ _gammaFilter.getYuvManipulation() + "\n"
				+ _saturationFilter.getYuvManipulation() + "\n"
				+ "  vec3 rgb = vec3(y + 1.13983 * v, y - 0.39465 * u - 0.5806 * v, y + 2.03211 * u);\n"
				+ "  vec3 hsv = rgb2hsv(clamp(rgb, 0.0, 1.0));\n"
				+ _hueFilter.getHSVManipulation() + "\n"
				+ "  gl_FragColor = vec4(hsv2rgb(hsv), color.a);\n"
				+ "}\n";
	}

	private void pickVideo() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		// CATEGORY_OPENABLE asks only for content that openInputStream can read, which openVideo
		// needs.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, PICK_VIDEO_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other requests and empty results return silently, with no toast.
		if (requestCode != PICK_VIDEO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			openVideo(data.getData());
		} catch (BadFileException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the picked video into the cache, where ffmpeg can read it too, and plays the copy in
	 * the video view.
	 */
	private void openVideo(Uri uri) throws BadFileException {
		// The timestamp gives each open its own file, so a new copy never overwrites the one still
		// playing.
		File copy = new File(getCacheDir(), "video" + System.currentTimeMillis());
		// The new player is prepared before the current one is touched, so a failed open leaves
		// the old video playing.
		MediaPlayer player = new MediaPlayer();
		try {
			try (InputStream in = getContentResolver().openInputStream(uri);
				 OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[64 * 1024];
				// read returns -1 at end of stream, which ends the loop.
				for (int read; (read = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, read);
				}
			}
			player.setDataSource(copy.getPath());
			player.setLooping(true);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			player.release();
			copy.delete();
			throw new BadFileException(getString(R.string.bad_file));
		}

		// The old video is torn down only after the new one is ready. The GL thread is paused
		// first, then the old player is released and its copy deleted, and only then are the
		// fields swapped.
		if (_mediaPlayer != null) {
			_videoSurfaceView.onPause();
			_mediaPlayer.release();
			_videoFile.delete();
		}
		_mediaPlayer = player;
		_videoFile = copy;
		_videoSurfaceView.init(player, _effect, _videoSurfaceView.getWidth(), _videoSurfaceView.getHeight());
		// Resuming the GL thread here ends the pause set in onCreate, now that a player exists.
		_videoSurfaceView.onResume();
		player.start();
	}

	private void saveVideo() {
		if (_videoFile == null) {
			Toast.makeText(this, R.string.open_video_first, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog stays up until the worker thread's result reaches the UI thread.
		final AdProgressDialog progressDialog = new AdProgressDialog(this);
		progressDialog.show();
		progressDialog.setMessage(getString(R.string.saving_video));

		// Timestamped names keep each save from overwriting an earlier one.
		final File output = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
				"enhanced_" + System.currentTimeMillis() + ".mp4");
		// The filter chain and input path are captured now on the UI thread, so slider changes
		// during the encode do not reach this save. -y lets ffmpeg overwrite without asking.
		final String[] arguments = {"-y", "-i", _videoFile.getPath(), "-vf", getFfmpegFilters(), output.getPath()};
		new Thread(() -> {
			// execute blocks this worker thread until ffmpeg finishes; 0 means success.
			final int returnCode = FFmpeg.execute(arguments);
			runOnUiThread(() -> {
				progressDialog.dismiss();
				Toast.makeText(this, returnCode == 0 ? getString(R.string.saved_to, output.getPath())
						: getString(R.string.save_failed), Toast.LENGTH_LONG).show();
				// Only users without the no-ads product are counted toward a purchase prompt.
				if (!_boughtNoAdsProduct) {
					_buyPremiumEncourager.encourageToBuyAfterKTimes(3);
				}
			});
		}).start();
	}

	/**
	 * The -vf chain of the saved video: the same filters as the preview, empty ones left out.
	 */
	private String getFfmpegFilters() {
		// The colour values pass through BrightParams before they reach ffmpeg's eq filter.
		BrightParams params = new BrightParams(_brightnessContrastFilter.getBrightness(),
				_brightnessContrastFilter.getContrast(), _saturationFilter.getSaturation(), _gammaFilter.getGamma());
		String[] filters = {
				"eq=brightness=" + params.brightness + ":contrast=" + params.contrast
						+ ":saturation=" + params.saturation + ":gamma=" + params.gamma,
				_hueFilter.getFfmpegManipulation(),
				_rotateFilter.getFfmpegFilter(),
				_flipFilter.getFfmpegFilter()};
		StringBuilder chain = new StringBuilder();
		// Empty entries are skipped, and commas go only between kept ones. Example: with hue and
		// rotate empty, the chain is "eq=...,<flip>". The eq entry always has text, so the chain
		// is never empty.
		for (String filter : filters) {
			if (!filter.isEmpty()) {
				chain.append(chain.length() > 0 ? "," : "").append(filter);
			}
		}
		return chain.toString();
	}

	@Override
	public void startPurchasedItem(String productName) {
		// Any other product name leaves the flag unchanged.
		if (InAppPurchaseManager.NO_ADS_FEATURE_NAME.equals(productName)) {
			_boughtNoAdsProduct = true;
		}
	}

	@Override
	public void methodsDoToWhenInAppPurchaseManagerIsLoaded() {
		// The flag is re-read from the manager, so it can turn false as well as true.
		_boughtNoAdsProduct = _inAppPurchaseManager.isItemPurchased(InAppPurchaseManager.NO_ADS_FEATURE_NAME);
	}
}

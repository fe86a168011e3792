package com.zenritia.videobrightnessenhancer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Picks a video for MainActivity as the system's picker would. ffprobe plays the device's decoder:
 * MediaPlayer refuses a file that it can't read, and reports the size that it reads.
 */
public final class PickedVideos {
    private static MediaPlayer lastPlayer;

    /** A short clip of the given size, made by ffmpeg. */
    public static File makeClip(File folder, int width, int height) throws Exception {
        File clip = new File(folder, "clip.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10",
                "-t", "0.5", "-pix_fmt", "yuv420p", clip.getPath());
        return clip;
    }

    /** Picks the file through the Open button; returns the player that then plays it, or null. */
    public static MediaPlayer pick(Activity activity, File video) throws Exception {
        lastPlayer = null;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
        ShadowMediaPlayer.setMediaInfoProvider(source -> readsAsVideo(ReflectionHelpers.getField(source, "dataSource"))
                ? new ShadowMediaPlayer.MediaInfo(500, 0) : null);
        activity.findViewById(R.id.open_button).performClick();
        Intent picked = new Intent().setData(Uri.fromFile(video));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        if (lastPlayer == null || !lastPlayer.isPlaying()) {
            return null;
        }
        String[] size = size(video).split(",");
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(lastPlayer, "mOnVideoSizeChangedListener");
        listener.onVideoSizeChanged(lastPlayer, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        return lastPlayer;
    }

    /** The video's width and height, as "width,height". */
    static String size(File video) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", video.getPath()).trim();
    }

    static boolean readsAsVideo(String path) {
        try {
            return new ProcessBuilder("ffprobe", "-v", "error", path).start().waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + " failed: " + output);
        }
        return output;
    }
}

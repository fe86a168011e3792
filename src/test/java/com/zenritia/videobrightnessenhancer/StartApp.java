/*
 * Starts the app with MainActivity set up and the main looper idled, and optionally runs a pick.
 * It then writes the latest toast's text and a depth-first listing of the view tree to standard
 * output, one resource entry name per line, with the text added for a TextView.
 */
package com.zenritia.videobrightnessenhancer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The README's start command, left out of the test run: starts MainActivity under Robolectric,
 * hands it the video given with -Dvideo=FILE as the picked one, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String video = System.getProperty("video", "");
        // An unset or empty property skips the pick, so only the start screen is listed.
        if (!video.isEmpty()) {
            PickedVideos.pick(activity, new File(video).getAbsoluteFile());
        }

        if (ShadowToast.getLatestToast() != null) {
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so children of a
        // hidden panel are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package (0x7f) are named; framework containers such
        // as the decor view are walked but not printed.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

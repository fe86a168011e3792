/*
 * Robolectric tests that drive MainActivity through its buttons and read the outcome from toasts,
 * dialogs, the activity's flag and StoreAccount. Each test starts a fresh activity after resetting
 * StoreAccount, and idles the main looper after each action so posted work runs before the
 * assertions. The save test encodes with the real ffmpeg library, and meanLuma needs an ffmpeg
 * executable on the PATH.
 */
package com.zenritia.videobrightnessenhancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.StoreAccount;
import com.zenritia.videobrightnessenhancer.BuyPremiumEncourager.BuyPremiumEncourager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void emptyStoreAccount() {
        StoreAccount.reset();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets work posted during startup, such as loading purchases, finish before the
        // test looks.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Returns null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsDimmedChoosersNoPanelAndLoadsTheNoAdsPrice() {
        MainActivity activity = start();

        for (int chooser : new int[]{R.id.layout_brightness_chooser, R.id.layout_contrast_chooser,
                R.id.layout_saturation_chooser, R.id.layout_gamma_chooser, R.id.layout_hue_chooser,
                R.id.layout_rotate_chooser, R.id.layout_flip_chooser}) {
            assertEquals(View.VISIBLE, activity.findViewById(chooser).getVisibility());
            // Choosers are all shown from the start but dimmed to 0.65 alpha.
            assertEquals(0.65f, activity.findViewById(chooser).getAlpha(), 0f);
        }
        for (int panel : new int[]{R.id.brightness_filter_include_layout, R.id.contrast_filter_include_layout,
                R.id.saturation_filter_include_layout, R.id.gamma_filter_include_layout,
                R.id.hue_filter_include_layout, R.id.sharpen_filter_include_layout}) {
            assertFalse(activity.findViewById(panel).isShown());
        }
        assertFalse(activity._boughtNoAdsProduct);

        activity.findViewById(R.id.remove_ads_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is "Buy Premium", and its text includes the no-ads price, so the
        // price has loaded by the end of start().
        assertEquals("Buy Premium ($1.99)", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void openPlaysAPlayableVideoAndRefusesAnUnreadableOne() throws Exception {
        MainActivity activity = start();

        // pick returns non-null when the video opens and null when it is refused.
        assertNotNull(PickedVideos.pick(activity, PickedVideos.makeClip(folder.getRoot(), 64, 32)));
        assertNull(toast());

        // An empty file is refused despite its .mp4 name.
        File notAVideo = folder.newFile("notes.mp4");
        assertNull(PickedVideos.pick(activity, notAVideo));
        assertEquals(activity.getString(R.string.bad_file), toast());
    }

    @Test
    public void aCancelledPickDoesNothing() {
        MainActivity activity = start();
        activity.findViewById(R.id.open_button).performClick();
        // A cancelled result with null data takes onActivityResult's early return.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), MainActivity.RESULT_CANCELED, null);
        idle();

        assertNull(toast());
        // No video was opened, so save refuses.
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(activity.getString(R.string.open_video_first), toast());
    }

    @Test
    public void saveWritesTheEnhancedVideoUnderTheAdDialog() throws Exception {
        MainActivity activity = start();
        File clip = PickedVideos.makeClip(folder.getRoot(), 64, 32);
        PickedVideos.pick(activity, clip);
        // The clip is made with 64 and 32, and the saved file must report 32,64, so this one click
        // turns the video sideways.
        activity.findViewById(R.id.layout_rotate_chooser).performClick();
        ((com.kevalpatel2106.rulerpicker.RulerValuePicker) activity.findViewById(R.id.brightness_ruler)).selectValue(10);

        activity.findViewById(R.id.save_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows at once, before ffmpeg has run.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.saving_video),
                ((android.widget.TextView) dialog.findViewById(R.id.adProgressDialogMessage)).getText().toString());
        // The ad text is visible because the no-ads product is not owned.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.advertisementText).getVisibility());

        // Polls for up to 600 × 100 ms = 60 s. Each idle lets the posted UI callback run and
        // dismiss the dialog.
        for (int i = 0; i < 600 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(dialog.isShowing());
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(activity.getString(R.string.saved_to, saved[0].getPath()), toast());
        assertEquals("32,64", PickedVideos.size(saved[0]));
        // The first frame must come out more than 40 levels brighter on average.
        assertTrue(meanLuma(saved[0]) > meanLuma(clip) + 40);
        // The encourager keeps its count in shared preferences; one save counts once.
        assertEquals(1, activity.getSharedPreferences(activity.getPackageName() + "BoughtPremium", 0)
                .getInt("BoughtPremiumAskingCounter", 0));
    }

    // The average luma of the first frame, 0 to 255.
    private static int meanLuma(File video) throws Exception {
        // Scaling to 1×1 with area averaging leaves one pixel holding the frame's mean, and gray
        // output makes it a single byte.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-vf", "scale=1:1:flags=area", "-pix_fmt", "gray", "-f", "rawvideo", "-").start();
        // & 0xff turns the signed byte into 0..255.
        return process.getInputStream().readAllBytes()[0] & 0xff;
    }

    @Test
    public void buyingNoAdsBuysNothingFromTheStandIn() {
        MainActivity activity = start();
        activity.findViewById(R.id.remove_ads_button).performClick();
        // The neutral button is "Buy Premium"; clicking it opens the purchase dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(purchase).getMessage().toString().contains("remove all ads"));
        purchase.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The purchase ends in an error toast and the flag stays false.
        assertTrue(toast().startsWith("Error fetching in app products"));
        assertFalse(activity._boughtNoAdsProduct);
    }

    @Test
    public void notNowOnlyClosesTheDialog() {
        MainActivity activity = start();
        activity.findViewById(R.id.remove_ads_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the positive button is "not now"; it closes the dialog and opens no
        // other.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anOwnedNoAdsPurchaseHidesTheAdAndIsAcknowledged() {
        // Owned before start, so the manager finds the purchase when it loads.
        StoreAccount.own(InAppPurchaseManager.NO_ADS_FEATURE_NAME);
        MainActivity activity = start();

        assertTrue(activity._boughtNoAdsProduct);
        // Loading an owned purchase also acknowledges it.
        assertTrue(StoreAccount.isAcknowledged(InAppPurchaseManager.NO_ADS_FEATURE_NAME));
        AdProgressDialog dialog = new AdProgressDialog(activity);
        dialog.show();
        // With no-ads owned, the progress dialog hides its ad text.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.advertisementText).getVisibility());
    }

    @Test
    public void encouragerAsksOnCalls3_6_12_15_18Only() {
        MainActivity activity = start();
        BuyPremiumEncourager encourager = new BuyPremiumEncourager(activity, activity, new InAppPurchaseManager(activity));
        idle();

        List<Integer> asked = new ArrayList<>();
        // A call counts as an ask when it opens a new latest dialog. Of 30 calls, only calls 3, 6,
        // 12, 15 and 18 ask.
        for (int call = 1; call <= 30; call++) {
            Dialog before = ShadowDialog.getLatestDialog();
            encourager.encourageToBuyAfterKTimes(3);
            if (ShadowDialog.getLatestDialog() != before) {
                asked.add(call);
            }
        }
        assertEquals(Arrays.asList(3, 6, 12, 15, 18), asked);
    }

    @Test
    public void purchaseManagerErrorPaths() {
        MainActivity activity = start();
        InAppPurchaseManager manager = new InAppPurchaseManager(activity);
        idle();

        // An unknown item gives an error toast and a price of "N/A"; the no-ads currency is "USD".
        manager.purchaseItem("unknown_item");
        assertTrue(toast().startsWith("Error purchasing item"));
        assertEquals("N/A", manager.getItemPrice("unknown_item"));
        assertEquals("USD", manager.getItemCurrencyCode(InAppPurchaseManager.NO_ADS_FEATURE_NAME));

        manager.consumePurchase(InAppPurchaseManager.NO_ADS_FEATURE_NAME);
        assertEquals("Cannot consume item because it is not purchased", toast());

        // Once setup is refused, a new manager reports the fetch error and has no price.
        StoreAccount.refuseConnections();
        InAppPurchaseManager refused = new InAppPurchaseManager(activity);
        idle();
        assertTrue(toast().startsWith("Error fetching in app products"));
        assertEquals("N/A", refused.getItemPrice(InAppPurchaseManager.NO_ADS_FEATURE_NAME));
    }

    @Test
    public void consumingTheOwnedItemEndsNoAds() {
        StoreAccount.own(InAppPurchaseManager.NO_ADS_FEATURE_NAME);
        MainActivity activity = start();
        InAppPurchaseManager manager = new InAppPurchaseManager(activity);
        idle();

        // Consuming the owned item shows a toast and clears the activity's flag.
        manager.consumePurchase(InAppPurchaseManager.NO_ADS_FEATURE_NAME);
        idle();

        assertEquals("Consumed in app purchase", toast());
        assertFalse(activity._boughtNoAdsProduct);
    }
}

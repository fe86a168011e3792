/*
 * Shows a dialog urging the user to buy premium, either on demand through askToBuy or on a
 * throttled schedule driven by a counter kept in shared preferences. encourageToBuyAfterKTimes
 * bumps that counter and decides whether to call askToBuy, which looks up the price, builds the
 * dialog and routes its two buttons to the listeners stored by the setters. The button handlers
 * call those listeners without a null check, so both need setting before a dialog can be answered.
 */
package com.zenritia.videobrightnessenhancer.BuyPremiumEncourager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenritia.videobrightnessenhancer.BuyPremiumEncourager.Listeners.OnBuyPremiumClickListener;
import com.zenritia.videobrightnessenhancer.BuyPremiumEncourager.Listeners.OnNotNowClickListener;
import com.zenritia.videobrightnessenhancer.InAppPurchaseManager;
import com.zenritia.videobrightnessenhancer.R;

public class BuyPremiumEncourager {

    private OnNotNowClickListener _onNotNowClickListener;
    private OnBuyPremiumClickListener _onBuyPremiumClickListener;
    private final InAppPurchaseManager _inAppPurchaseManager;
    private String _premiumPrice;
    private Context _context;
    private Activity _activity;

    public BuyPremiumEncourager (Context context, Activity activity, InAppPurchaseManager inAppPurchaseManager) {
        _context = context;
        _activity = activity;
       _inAppPurchaseManager = inAppPurchaseManager;
    }

    /**
     * k must be positive, as zero makes the modulo throw ArithmeticException. With k = 3 the
     * dialog appears at counts 3, 6, 12, 15 and 18; 9 falls in the skipped band above 2k and below
     * 4k, and once the stored count reaches 19 every call returns early.
     */
    public void encourageToBuyAfterKTimes(int k){

        int thisAskingCounter = getAskingCounter();

        if(thisAskingCounter > k*6) {
            return;
        } else {
            thisAskingCounter++;
            setAskingCounter(thisAskingCounter);
        }

        if(thisAskingCounter > k*2 && thisAskingCounter < k*4) return;

        if(thisAskingCounter % k != 0){
            return;
        }

        askToBuy();
    }

    public void askToBuy(){

        // No prompt while the activity is finishing; the context must itself be an Activity for
        // this cast to succeed.
        if(((Activity)_context).isFinishing()) {
            return;
        }

        updatePrices();

        AlertDialog dialog = new AlertDialog.Builder(_activity)
                .setPositiveButton(String.format("Not Now", _premiumPrice), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        BuyPremiumEncourager.this._onNotNowClickListener.onNotNowClick();
                    }
                })
                .setNeutralButton(String.format("Buy Premium (%s)", _premiumPrice), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        BuyPremiumEncourager.this._onBuyPremiumClickListener.onBuyPremiumClick();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .create();

        View v = _activity.getLayoutInflater().inflate(R.layout.premium_encourager, null);

        dialog.setView(v);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // BadTokenException means the window can no longer host a dialog, so the prompt is dropped
        // quietly.
        try {
            dialog.show();
        } catch(android.view.WindowManager.BadTokenException e) {
            return;
        }

        // Buttons are looked up after show(), when the dialog has built them, and their labels are
        // set to 11sp.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {

                // Sizes the image to its laid-out width with a height that keeps the bitmap's
                // aspect ratio: a 300 px wide view and a 600x400 bitmap give 300x200.
                ImageView image = dialog.findViewById(R.id.premium_encourager_dialog_image);
                Bitmap bitmap= BitmapFactory.decodeResource(_context.getResources(), R.drawable.buy_premium_image);

                float imageWidthInPX = image.getWidth();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        Math.round(imageWidthInPX),
                        Math.round(imageWidthInPX * bitmap.getHeight() / bitmap.getWidth()));

                image.setLayoutParams(layoutParams);
            }
        });
    }

    private void updatePrices() {
        // Queries the purchase manager only while no real price is known, so one successful lookup
        // is reused by later dialogs.
        if(_premiumPrice == null || "N/A".equals(_premiumPrice)) {
            _premiumPrice = _inAppPurchaseManager.getItemPrice(InAppPurchaseManager.NO_ADS_FEATURE_NAME);
        }
    }

    private void setAskingCounter(int counter) {
        // commit() writes synchronously, so the next getAskingCounter read sees the new count.
        _context
                .getSharedPreferences(_context.getPackageName() + "BoughtPremium", Context.MODE_PRIVATE)
                .edit()
                .putInt("BoughtPremiumAskingCounter", counter)
                .commit();
    }

    private int getAskingCounter() {
        // Defaults to 0 before anything is stored, so counting starts at the first call.
        return _context
                .getSharedPreferences(_context.getPackageName() + "BoughtPremium", Context.MODE_PRIVATE)
                .getInt("BoughtPremiumAskingCounter", 0);
    }

    public void setOnNotNowClickListener(OnNotNowClickListener listener) {
        _onNotNowClickListener = listener;
    }

    public void setOnBuyPremiumClickListener(OnBuyPremiumClickListener listener) {
        _onBuyPremiumClickListener = listener;
    }
}

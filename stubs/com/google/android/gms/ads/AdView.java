/*
 * Stand-in for the ad service's banner view (com.google.android.gms:play-services-ads): a View
 * that a layout can hold. No ad service is reached, so its space stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}

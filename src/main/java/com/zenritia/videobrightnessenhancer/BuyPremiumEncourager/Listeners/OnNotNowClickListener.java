/*
 * Callback invoked when the user dismisses the premium prompt with its decline button.
 */
package com.zenritia.videobrightnessenhancer.BuyPremiumEncourager.Listeners;

public interface OnNotNowClickListener
{
    void onNotNowClick();
}

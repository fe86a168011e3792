/*
 * Callback invoked when the user picks the purchase button in the premium prompt.
 */
package com.zenritia.videobrightnessenhancer.BuyPremiumEncourager.Listeners;

public interface OnBuyPremiumClickListener
{
    void onBuyPremiumClick();
}

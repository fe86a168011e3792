/*
 * Callbacks that start a named purchased item and run once the in-app purchase manager loads.
 */
package com.zenritia.videobrightnessenhancer;

public interface BuyableActivity {
	public void startPurchasedItem(String productName);	
	public void methodsDoToWhenInAppPurchaseManagerIsLoaded();
}

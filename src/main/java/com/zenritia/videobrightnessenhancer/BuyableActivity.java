package com.zenritia.videobrightnessenhancer;

/**
 * Every implementer must supply both methods, since none has a default.
 */
public interface BuyableActivity {
	public void startPurchasedItem(String productName);	
	public void methodsDoToWhenInAppPurchaseManagerIsLoaded();
}

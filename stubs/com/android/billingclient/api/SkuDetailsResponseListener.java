/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: told of the products the store lists.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

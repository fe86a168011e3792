/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: told when a purchase is consumed.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

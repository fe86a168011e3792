/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: told when a purchase is acknowledged.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

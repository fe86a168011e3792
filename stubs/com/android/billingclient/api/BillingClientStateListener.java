/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: told when the connection to the store is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: told of a finished purchase flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

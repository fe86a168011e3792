/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: a purchase that the store holds.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String _sku;
    private final String _purchaseToken;
    boolean acknowledged;

    Purchase(String sku, String purchaseToken) {
        _sku = sku;
        _purchaseToken = purchaseToken;
    }

    public String getSku() {
        return _sku;
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    /** The store holds only finished purchases. */
    public int getPurchaseState() {
        // Fixed here; the library can also report a pending or unspecified state.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult _billingResult;
        private final List<Purchase> _purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            _billingResult = billingResult;
            _purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return _billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return _purchasesList;
        }
    }
}

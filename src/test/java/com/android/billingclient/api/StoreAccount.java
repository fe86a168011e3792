/*
 * Edits BillingClient's static state: purchases are keyed by "token-" plus the SKU, and
 * setupResponseCode sets the setup result.
 */
package com.android.billingclient.api;

/**
 * Test code alone: sets what the billing stand-in's store holds for this account.
 */
public final class StoreAccount {

    public static void own(String sku) {
        BillingClient.purchases.put("token-" + sku, new Purchase(sku, "token-" + sku));
    }

    public static void refuseConnections() {
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.ERROR;
    }

    public static boolean isAcknowledged(String sku) {
        // Throws NullPointerException for a SKU that was never owned.
        return BillingClient.purchases.get("token-" + sku).isAcknowledged();
    }

    /**
     * The state is static and outlives a test, so it must be reset before each one.
     */
    public static void reset() {
        BillingClient.purchases.clear();
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
    }
}

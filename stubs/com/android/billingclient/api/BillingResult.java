/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: the store's answer to a call.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int _responseCode;

    BillingResult(int responseCode) {
        _responseCode = responseCode;
    }

    public int getResponseCode() {
        return _responseCode;
    }
}

/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves, and for the store behind it. It lists the products in products.tsv beside this file and
 * holds the purchases of this process's account. Nothing can be bought through it: a purchase flow
 * ends with an error, so the app stays unpaid. Like the real service, it answers on the main thread
 * after the call has returned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** The account's purchases, by purchase token. */
    static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    /** How the store answers a connection. */
    static int setupResponseCode = BillingResponseCode.OK;

    private final PurchasesUpdatedListener _listener;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        BillingResult result = new BillingResult(setupResponseCode);
        _mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        int responseCode = BillingResponseCode.OK;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("products.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (!line.startsWith("#") && fields.length == 4 && params.skusList.contains(fields[0])) {
                    skuDetailsList.add(new SkuDetails(fields[0], fields[1], fields[2], fields[3]));
                }
            }
        } catch (IOException e) {
            responseCode = BillingResponseCode.ERROR;
        }
        BillingResult result = new BillingResult(responseCode);
        _mainHandler.post(() -> listener.onSkuDetailsResponse(result, skuDetailsList));
    }

    /**
     * The type is ignored and every held purchase is returned, whereas the library returns only
     * purchases of the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(purchases.values()));
    }

    /**
     * Always answers ERROR and posts a null purchase list, where the library would open the
     * store's purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.ERROR);
        _mainHandler.post(() -> _listener.onPurchasesUpdated(result, null));
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = new BillingResult(purchases.remove(params.purchaseToken) != null
                ? BillingResponseCode.OK : BillingResponseCode.ERROR);
        _mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = purchases.get(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        BillingResult result = new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ERROR);
        _mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static class Builder {
        private PurchasesUpdatedListener _listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without any check, unlike the library, whose build() throws when no listener is
         * set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }
}

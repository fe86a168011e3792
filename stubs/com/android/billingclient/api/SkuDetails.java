/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: a product as the store lists it.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String _sku;
    private final String _description;
    private final String _price;
    private final String _priceCurrencyCode;

    SkuDetails(String sku, String description, String price, String priceCurrencyCode) {
        _sku = sku;
        _description = description;
        _price = price;
        _priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return _sku;
    }

    public String getDescription() {
        return _description;
    }

    public String getPrice() {
        return _price;
    }

    public String getPriceCurrencyCode() {
        return _priceCurrencyCode;
    }
}

/*
 * Stand-in for the billing library (com.android.billingclient:billing), which no registry here
 * serves: which products to ask the store for.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> _skusList = new ArrayList<>();

        public Builder setSkusList(List<String> skusList) {
            _skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(_skusList);
        }
    }
}

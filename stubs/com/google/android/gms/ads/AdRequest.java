/*
 * Stand-in for the ad service's request (com.google.android.gms:play-services-ads).
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

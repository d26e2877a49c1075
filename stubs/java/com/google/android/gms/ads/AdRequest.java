/*
 * Stand-in for com.google.android.gms.ads.AdRequest (AdMob, not served; ads are not rebuilt).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

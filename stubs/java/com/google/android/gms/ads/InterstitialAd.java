/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (AdMob, not served; ads are not
 * rebuilt): a loaded ad shows once, as a plain dialog that says "Ad".
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
    }
}

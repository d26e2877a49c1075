/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability: the Google Play services app
 * is a program of the device, not rebuilt here, so it is taken as installed and up to date.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

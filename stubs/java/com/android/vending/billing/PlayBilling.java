/*
 * Stand-in for the Play Store's in-app billing (billing is not rebuilt here): nothing has been
 * bought and no purchase goes through, so every answer is unpaid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public final class PlayBilling {

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }

    private PlayBilling() {
    }

    public static boolean isPurchased(Context context, String productId) {
        return false;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(false);
    }
}

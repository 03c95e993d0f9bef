// Plain stand-in for the app-store billing service (Google Play Billing), which the app has no code for
// and which cannot be reached from this build. Nothing can be bought through it: every purchase answers
// "not paid". Only a test may make it answer "paid", through setPaidForTest, which nothing in the app calls.
package com.DalveFen.Screens.billing;

import android.os.Handler;
import android.os.Looper;

public final class StoreBilling {

    /** Answer of a purchase, given on the main thread. */
    public interface OnPurchaseListener {
        /**
         * @param sku           the product asked for
         * @param paid          whether the store took the payment
         * @param purchaseToken the store's proof of the purchase; null when not paid
         */
        void onPurchaseFinished(String sku, boolean paid, String purchaseToken);
    }

    private static StoreBilling instance;

    private volatile boolean paidForTest;

    private StoreBilling() {
    }

    public static synchronized StoreBilling getInstance() {
        if (instance == null) {
            instance = new StoreBilling();
        }
        return instance;
    }

    /** Asks the store to sell the product; the answer is "not paid" unless a test said otherwise. */
    public void purchase(final String sku, final OnPurchaseListener listener) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchaseFinished(sku, paid, paid ? "test-purchase-" + sku + "-" + System.currentTimeMillis() : null));
    }

    /** For tests only: makes the following purchases answer paid (true) or not paid (false). */
    public void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad server
 * here. Only the members this app calls, written from its callers.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}

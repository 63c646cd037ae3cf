/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad server
 * here. Only the members this app calls, written from its callers.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad server
 * here. Only the members this app calls, written from its callers.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener before returning; the SDK calls it once its setup finishes.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}

package com.dalnedor.smartbarcodescanner;

import android.content.Context;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * State shared between the screens.
 */
public class AppUtils {
    // Ads show by default, as PREF_SHOW_ADS's default in MyApplication says.
    public static boolean adsEnabled = true;
    // Application context that BarcodeTrackerFactory sends the "showresult" broadcast through.
    public static Context context;
    // The last barcode scanned, shown by Results when it is opened from "camera" or "imagereader".
    public static Barcode barcode;
}

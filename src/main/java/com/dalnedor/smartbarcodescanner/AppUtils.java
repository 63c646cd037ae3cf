package com.dalnedor.smartbarcodescanner;

import android.content.Context;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * State shared between the screens.
 */
public class AppUtils {
    // Application context that BarcodeTrackerFactory sends the "showresult" broadcast through.
    public static Context context;
    // The last barcode scanned, shown by Results when it is opened from "camera" or "imagereader".
    public static Barcode barcode;
}

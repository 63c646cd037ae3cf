/*
 * Stand-in for Play services' Vision API (com.google.android.gms.vision), which needs Google Play
 * services on the device: only the members this app calls, written from its callers.
 */
package com.google.android.gms.vision;

/**
 * Follows one item across frames; MultiProcessor calls it. Each callback does nothing by default.
 */
public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onDone() {
    }
}

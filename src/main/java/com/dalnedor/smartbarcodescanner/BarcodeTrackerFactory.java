/*
 * Called once for each newly seen barcode, create pairs it with its own BarcodeGraphic and a
 * tracker. The tracker adds that graphic on first sight, moves it on each update and removes it
 * when the barcode is lost.
 */
package com.dalnedor.smartbarcodescanner;

import android.content.Intent;

import com.dalnedor.smartbarcodescanner.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Gives each barcode the camera sees a tracker that keeps its graphic on the overlay while it is
 * in view. A new barcode is kept in AppUtils.barcode and announced with the "showresult"
 * broadcast, on which BarcodeCaptureActivity opens Results.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> overlay;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay) {
        this.overlay = overlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        final BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                graphic.updateItem(item);
                overlay.add(graphic);
                // Stored before the broadcast, so whatever the broadcast opens already finds this
                // barcode; AppUtils.context must be set by then, or this line fails.
                AppUtils.barcode = item;
                AppUtils.context.sendBroadcast(new Intent("showresult"));
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                // Updates only move the graphic and send no broadcast, so a barcode held in view
                // is announced once.
                graphic.updateItem(item);
            }

            @Override
            public void onDone() {
                overlay.remove(graphic);
            }
        };
    }
}

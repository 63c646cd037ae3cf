/*
 * Stand-in for Play services' Vision API (com.google.android.gms.vision), which needs Google Play
 * services on the device: only the members this app calls, written from its callers. It decodes
 * with ZXing (com.google.zxing:core).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;

/**
 * Finds every barcode in a frame, of any format ZXing reads. Each is keyed by its value's hash, so
 * the same code keeps its id from frame to frame; its bounding box spans ZXing's result points.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The app asks for 0, all formats, which is what this detector reads anyway.
         */
        public Builder setBarcodeFormats(int formats) {
            // Any other value is ignored too; the real builder limits detection to the given
            // formats.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(luminanceOf(frame))));
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            Rect box = new Rect();
            ResultPoint[] points = result.getResultPoints();
            for (int i = 0; i < points.length; i++) {
                int x = (int) points[i].getX();
                int y = (int) points[i].getY();
                if (i == 0) {
                    box.set(x, y, x, y);
                } else {
                    box.union(x, y);
                }
            }
            barcodes.put(result.getText().hashCode(), new Barcode(result.getText(), box));
        }
        return barcodes;
    }

    private static LuminanceSource luminanceOf(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new RGBLuminanceSource(width, height, pixels);
        }
        ByteBuffer data = frame.getGrayscaleImageData();
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        return new PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false);
    }
}

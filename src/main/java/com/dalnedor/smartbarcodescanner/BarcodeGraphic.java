/*
 * Draws one tracked barcode as a green box with its raw value, scaled from preview coordinates to
 * view coordinates by the overlay. The detector side writes the barcode through updateItem, which
 * asks for a redraw, and the UI thread reads it in draw; the volatile field carries the value
 * between the two threads.
 */
package com.dalnedor.smartbarcodescanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dalnedor.smartbarcodescanner.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws one tracked barcode's bounding box and value on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint rectPaint = new Paint();
    private final Paint textPaint = new Paint();
    /**
     * Null until the first updateItem; draw skips the graphic until then.
     */
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay<BarcodeGraphic> overlay) {
        super(overlay);
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(36.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so an updateItem arriving mid-draw can't mix two barcodes or
        // turn the value null after the check.
        Barcode barcode = this.barcode;
        if (barcode == null) {
            return;
        }
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);
        // The y given is the text's baseline, so the value sits inside the box along its bottom
        // edge.
        canvas.drawText(barcode.rawValue, rect.left, rect.bottom, textPaint);
    }
}

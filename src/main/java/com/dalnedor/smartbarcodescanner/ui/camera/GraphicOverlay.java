/*
 * Keeps a list of graphics that add and remove change from any thread under the list's own lock,
 * and draws a copy of it on each onDraw. Every change calls postInvalidate, which may be called
 * from a non-UI thread. Graphics scale their preview coordinates by the view-to-preview ratio set
 * through setPreviewSize.
 */
package com.dalnedor.smartbarcodescanner.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics over the camera preview. Graphics are given in preview coordinates and scaled to
 * the view. They may be added and removed from the detector's thread.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final List<T> graphics = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;

    public abstract static class Graphic {
        private final GraphicOverlay<?> overlay;

        public Graphic(GraphicOverlay<?> overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Only scales, with no offset or mirroring, so the preview and the overlay must share the
         * same origin.
         */
        public float translateX(float x) {
            return x * overlay.getWidthScaleFactor();
        }

        public float translateY(float y) {
            return y * overlay.getHeightScaleFactor();
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public List<T> getGraphics() {
        synchronized (graphics) {
            // A copy is returned so onDraw iterates without holding the lock while the detector
            // adds or removes graphics.
            return new ArrayList<>(graphics);
        }
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        postInvalidate();
    }

    public float getWidthScaleFactor() {
        // View size over preview size: a 640x480 preview in a 1280x960 view gives 2, so a box edge
        // at x = 100 is drawn at 200. Before setPreviewSize the width is 0 and the factor is 1,
        // leaving coordinates unscaled and avoiding a division by zero.
        return previewWidth == 0 ? 1f : (float) getWidth() / previewWidth;
    }

    public float getHeightScaleFactor() {
        return previewHeight == 0 ? 1f : (float) getHeight() / previewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (T graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }
}

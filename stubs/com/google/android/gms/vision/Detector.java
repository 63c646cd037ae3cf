/*
 * Stand-in for Play services' Vision API (com.google.android.gms.vision), which needs Google Play
 * services on the device: only the members this app calls, written from its callers.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items in a frame: detect() answers at once, receiveFrame() hands them to the processor.
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        // Always true here; the real detector can report false until its native library is ready.
        return true;
    }

    /**
     * Frees the detector. This stand-in holds no native resources, so only the processor goes.
     */
    public void release() {
        processor = null;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }

    /**
     * The items of one frame, keyed by their tracking id.
     */
    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}

/*
 * Runs detect on each frame and hands the result to the processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for the barcode API's Detector (stubs/): frames go in through receiveFrame, each
 * frame's detections go to the processor set with setProcessor; release() releases it.
 */
public abstract class Detector<T> {

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /** The items found in one frame. */
    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    private Processor<T> processor;

    /** the items found in an ARGB frame */
    protected abstract SparseArray<T> detect(int width, int height, int[] argb);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        Processor<T> released = processor;
        processor = null;
        if (released != null) {
            released.release();
        }
    }

    /** receive a frame from the camera */
    public void receiveFrame(int width, int height, int[] argb) {
        // With no processor the frame is dropped; the API's Detector throws instead.
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<>(detect(width, height, argb)));
        }
    }
}

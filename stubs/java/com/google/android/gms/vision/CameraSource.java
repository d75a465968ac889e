/*
 * Reads the image once in start and replays the same pixels to the detector from its own thread.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the barcode API's CameraSource (stubs/). The camera is a device, so this one
 * films the image file that the system property "camera.image" names: once started it hands that
 * image to the detector as a frame every 100 ms until it is stopped.
 */
public class CameraSource {

    public static final String IMAGE_SETTING = "camera.image";

    private final Detector<?> detector;
    private Thread feeder;

    CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** start filming into the preview */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        String path = System.getProperty(IMAGE_SETTING);
        BufferedImage image = path == null ? null : ImageIO.read(new File(path));
        if (image == null) {
            throw new IOException("no camera image: set " + IMAGE_SETTING);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] frame = image.getRGB(0, 0, width, height, null, 0, width);
        stop();
        feeder = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                detector.receiveFrame(width, height, frame);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stopped) {
                    return;
                }
            }
        }, "camera");
        feeder.start();
        return this;
    }

    public void stop() {
        if (feeder != null) {
            feeder.interrupt();
            feeder = null;
        }
    }

    /**
     * Autofocus and preview size are ignored here; the barcode API's builder applies them to the
     * camera.
     */
    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean autoFocus) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}

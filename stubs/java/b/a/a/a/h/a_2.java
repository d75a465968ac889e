package b.a.a.a.h;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the barcode API's CameraSource under its obfuscated name (stubs/). The camera is a
 * device, so this one films the image file that the system property "camera.image" names: once
 * started with a(holder) it hands that image to the detector as a frame every 100 ms until a()
 * stops it.
 */
public class a_2 {

    public static final String IMAGE_SETTING = "camera.image";

    private final b_2<?> detector;
    private Thread feeder;

    a_2(b_2<?> detector) {
        this.detector = detector;
    }

    /** start filming into the preview */
    public a_2 a(SurfaceHolder holder) throws IOException {
        String path = System.getProperty(IMAGE_SETTING);
        BufferedImage image = path == null ? null : ImageIO.read(new File(path));
        if (image == null) {
            throw new IOException("no camera image: set " + IMAGE_SETTING);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] frame = image.getRGB(0, 0, width, height, null, 0, width);
        a();
        feeder = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                detector.c(width, height, frame);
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

    /** stop */
    public void a() {
        if (feeder != null) {
            feeder.interrupt();
            feeder = null;
        }
    }

    public static class a_3 {
        private final b_2<?> detector;

        public a_3(Context context, b_2<?> detector) {
            this.detector = detector;
        }

        /** autofocus */
        public a_3 a(boolean autoFocus) {
            return this;
        }

        /** requested preview size */
        public a_3 a(int width, int height) {
            return this;
        }

        public a_2 a() {
            return new a_2(detector);
        }
    }
}

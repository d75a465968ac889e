package b.a.a.a.h;

import android.util.SparseArray;

/**
 * Stand-in for the barcode API's Detector under its obfuscated name (stubs/): frames go in through
 * c(frame), each frame's detections go to the processor set with a(processor); b() releases it.
 */
public abstract class b_2<T> {

    /** Processor: a() on release, a(detections) for each frame */
    public interface b_3<T> {
        void a();

        void a(a_2<T> detections);
    }

    /** Detections: a() holds the items found in one frame */
    public static class a_2<T> {
        private final SparseArray<T> items;

        a_2(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }

    private b_3<T> processor;

    /** the items found in an ARGB frame */
    protected abstract SparseArray<T> detect(int width, int height, int[] argb);

    public void a(b_3<T> processor) {
        this.processor = processor;
    }

    public void b() {
        b_3<T> released = processor;
        processor = null;
        if (released != null) {
            released.a();
        }
    }

    /** receive a frame from the camera */
    public void c(int width, int height, int[] argb) {
        b_3<T> current = processor;
        if (current != null) {
            current.a(new a_2<>(detect(width, height, argb)));
        }
    }
}

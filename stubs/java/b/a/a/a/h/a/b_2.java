package b.a.a.a.h.a;

import android.content.Context;
import android.util.SparseArray;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the barcode API's BarcodeDetector under its obfuscated name (stubs/), decoding
 * each frame with ZXing. The builder a_2(context).a(formats).a() takes the API's format mask, of
 * which QR code (256) is the one the app asks for.
 */
public class b_2 extends b.a.a.a.h.b_2<b.a.a.a.h.a.a_2> {

    private static final int QR_CODE = 256;

    private final MultiFormatReader reader = new MultiFormatReader();

    b_2(int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats == QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        reader.setHints(hints);
    }

    @Override
    protected SparseArray<b.a.a.a.h.a.a_2> detect(int width, int height, int[] argb) {
        SparseArray<b.a.a.a.h.a.a_2> found = new SparseArray<>();
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, argb))));
            found.append(0, new b.a.a.a.h.a.a_2(result.getText()));
        } catch (NotFoundException none) {
            // no barcode in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    public static class a_2 {
        private int formats;

        public a_2(Context context) {
        }

        public a_2 a(int formats) {
            this.formats = formats;
            return this;
        }

        public b_2 a() {
            return new b_2(formats);
        }
    }
}

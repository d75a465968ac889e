/*
 * Decodes each frame with a ZXing reader whose hints are set once from the format mask.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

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
 * Stand-in for the barcode API's BarcodeDetector (stubs/), decoding each frame with ZXing. The
 * builder takes the API's format mask, of which QR code is the one the app asks for.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private final MultiFormatReader reader = new MultiFormatReader();

    BarcodeDetector(int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only a mask equal to QR_CODE limits the formats; any other mask lets ZXing try them all.
        if (formats == Barcode.QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        reader.setHints(hints);
    }

    @Override
    protected SparseArray<Barcode> detect(int width, int height, int[] argb) {
        SparseArray<Barcode> found = new SparseArray<>();
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, argb))));
            found.append(0, new Barcode(result.getText()));
        } catch (NotFoundException none) {
            // no barcode in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}

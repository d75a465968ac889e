/*
 * Holds one decoded code's raw text.
 */
package com.google.android.gms.vision.barcode;

/**
 * Stand-in for the barcode API's Barcode (stubs/): the raw value of a code found in a frame.
 */
public class Barcode {

    /** the format mask for QR codes */
    public static final int QR_CODE = 256;

    public final String rawValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}

/*
 * Stand-in for Google Play services vision's Barcode (com.google.android.gms.vision.barcode),
 * which no registry serves: one decoded code.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
}

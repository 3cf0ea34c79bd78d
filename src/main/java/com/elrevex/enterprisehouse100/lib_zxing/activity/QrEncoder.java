/*
 * Wraps QrCodeHelper.createQrCode so that callers get either a Bitmap or null instead of handling
 * WriterException.
 */
package com.elrevex.enterprisehouse100.lib_zxing.activity;

import android.graphics.Bitmap;

import com.elrevex.enterprisehouse100.util.QrCodeHelper;
import com.google.zxing.WriterException;

/**
 * Builds a QR code picture in memory (QrCodeHelper writes the same picture to a file).
 */
public class QrEncoder {

    /**
     * @return the code of {@code content}, {@code logo} in its centre when given; null when the
     * content can't be encoded
     */
    public static Bitmap createQrCode(String content, int width, int height, Bitmap logo) {
        // Only WriterException is caught; any other exception from the helper reaches the caller.
        try {
            return QrCodeHelper.createQrCode(content, width, height, logo);
        } catch (WriterException e) {
            return null;
        }
    }
}

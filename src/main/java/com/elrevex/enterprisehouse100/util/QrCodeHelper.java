/*
 * Turns a text string into a QR code bitmap with ZXing and can save it as a JPEG. createQrCode
 * encodes with UTF-8 and error-correction level H, then paints each matrix cell opaque black or
 * white into an ARGB_8888 bitmap. When a logo is given, createQrCode hands it to overlayBitmap,
 * which draws it centered at one fifth of the code's width. saveQrCodeImage wraps that, writes the
 * result to a file path and turns the caught failures into false.
 */
package com.elrevex.enterprisehouse100.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeHelper {

    /**
     * 保存二维码到指定路径,保存图片大小为图片大小
     *
     * @param picUrl 二维码内容，如域名或其他
     */
    public static boolean saveQrCodeImage(String picUrl, final int QRC_WIDTH, final int QRC_HEIGHT, final Bitmap logoBitmap,
                                          String picName) {
        try {
            // Null or empty content returns false before any encoding.
            if (picUrl == null || "".equals(picUrl)) {
                return false;
            }
            Bitmap bitmap = createQrCode(picUrl, QRC_WIDTH, QRC_HEIGHT, logoBitmap);
            if (bitmap != null) {
                // picName is used directly as a file path; try-with-resources closes the stream
                // whether compress succeeds or fails.
                try (FileOutputStream out = new FileOutputStream(picName)) {
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } else {
                return false;
            }

        } catch (WriterException e) {
            // Only WriterException from encoding and IOException from the file are caught here;
            // both give false.
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 生成二维码图片，logoBitmap不为空时画在中间
     */
    public static Bitmap createQrCode(String picUrl, final int QRC_WIDTH, final int QRC_HEIGHT, final Bitmap logoBitmap)
            throws WriterException {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // H is the highest QR error-correction level, so the code can still be read with part
            // of it hidden, as under the centered logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            com.google.zxing.common.BitMatrix qrCode = new com.google.zxing.qrcode.QRCodeWriter().encode(picUrl,
                    BarcodeFormat.QR_CODE, QRC_WIDTH, QRC_HEIGHT, hints);

            // Row-major buffer: cell (x, y) goes to index y * width + x, e.g. width 200 puts (3,
            // 2) at 403.
            int[] pixels = new int[QRC_WIDTH * QRC_HEIGHT];
            for (int y = 0; y < QRC_HEIGHT; y++) {
                for (int x = 0; x < QRC_WIDTH; x++) {
                    if (qrCode.get(x, y)) {
                        pixels[y * QRC_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QRC_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QRC_WIDTH, QRC_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QRC_WIDTH, 0, 0, QRC_WIDTH, QRC_HEIGHT);
            // With a logo the result is a new bitmap. overlayBitmap can return null, which makes
            // saveQrCodeImage return false without writing anything.
            if (logoBitmap != null)
                bitmap = overlayBitmap(bitmap, logoBitmap);
            return bitmap;
    }

    private static Bitmap overlayBitmap(Bitmap bitmap, Bitmap addBitmap) {
        if (bitmap == null) {
            return null;
        }
        if (addBitmap == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = addBitmap.getWidth();
        int newHeight = addBitmap.getHeight();
        // A zero-size QR bitmap yields null, while a zero-size logo leaves the QR bitmap
        // unchanged.
        if (width == 0 || height == 0) {
            return null;
        }
        if (newWidth == 0 || newHeight == 0) {
            return bitmap;
        }
        // Scales the logo so its drawn width is one fifth of the QR width: a 500 px code and a 200
        // px logo give 500 / 5 / 200 = 0.5, drawing the logo 100 px wide. The height uses the same
        // factor, so the logo keeps its aspect ratio.
        float scaleWidth = width * 1.0f / 5.0f / newWidth;
        Bitmap newbmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        try {

            Canvas canvas = new Canvas(newbmp);
            // 在 0，0坐标开始画入白板bitmap
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The logo is drawn centered in unscaled coordinates and the scale pivots on the
            // bitmap center, so the logo's midpoint stays at (width/2, height/2) after scaling.
            canvas.scale(scaleWidth, scaleWidth, width / 2, height / 2);
            canvas.drawBitmap(addBitmap, (width - newWidth) / 2,
                    (height - newHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any exception while drawing makes the method return null.
            newbmp = null;
            e.getStackTrace();
        }
        return newbmp;
    }
}

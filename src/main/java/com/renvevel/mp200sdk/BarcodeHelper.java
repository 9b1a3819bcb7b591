package com.renvevel.mp200sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.renvevel.mp200sdk.Enums.NGXBarcodeCommands;

/**
 * Handles Barcode generation using ZXing library and converts it to Bitmap.
 */
class BarcodeHelper {
    /**
     * Static helpers only, so the class is never instantiated.
     */
    private BarcodeHelper() {
    }

    /**
     * Converts BitMatrix from ZXing to Bitmap.
     *
     * @param matrix BitMatrix of ZXing library.
     * @return Bitmap
     */
    private static Bitmap matrixToBitmap(BitMatrix matrix) {
        // ZXing treats the requested width and height as minimums, so the matrix can be larger
        // than the caller asked for.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row by row with a stride of width, so pixel (x, y) sits at y * width +
        // x. On a 100-wide matrix, (5, 2) is index 205.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                } else {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Generates Barcode and returns Bitmap of the Barcode
     *
     * @param contents  Contents of the Barcode, the data that you want to print under the Barcode
     * @param format    Barcode Command.
     * @param width     Width of the Barcode in pixels.
     * @param height    Height of the Barcode in pixels.
     * @param withLabel Not used; the contents text is always drawn under the Barcode.
     * @return Bitmap of the Barcode
     * @throws Exception    If something goes wrong
     */
    static Bitmap encodeBarcode(String contents, NGXBarcodeCommands format, int width,
                                int height, boolean withLabel)
            throws Exception {
        // Stays null only for a format the switch does not list. The method then returns null
        // instead of throwing, and printBarcode turns that null into an exception.
        BitMatrix bitMatrix = null;
        switch (format) {
            case CODE39:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_39,
                        width, height);
                break;
            case UPCA:
                // Only the length is checked here. Twelve digits include the check digit, while
                // with 11 digits the encoder adds it.
                if (contents.length() != 11 && contents.length() != 12) {
                    throw new Exception(
                            "Requested contents should be 11 or 12 digits long, but got " + contents.length());
                } else {
                    bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.UPC_A,
                            width, height);
                }
                break;
            case JAN13_EAN13:
                if (contents.length() != 13) {
                    throw new Exception("Requested contents should be 13 digits long, but got " +
                            contents.length());
                } else {
                    bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.EAN_13,
                            width, height);
                }
                break;
            case JAN8_EAN8:
                if (contents.length() != 8) {
                    throw new Exception("Requested contents should be 8 digits long, but got " +
                            contents.length());
                } else {
                    bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.EAN_8,
                            width, height);
                }
                break;
            case ITF:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.ITF, width,
                        height);
                break;
            case CODABAR:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODABAR,
                        width, height);
                break;
            case CODE128:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128,
                        width, height);
                break;
            case QRCode:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width,
                        height);
                break;
            case PDF417:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.PDF_417, width,
                        height);
                break;
            case AZTEC:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.AZTEC, width,
                        height);
                break;
            case DATAMATRIX:
                bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.DATA_MATRIX,
                        width, height);
                break;
        }
        if (bitMatrix != null) {
            // Image with Barcode
            Bitmap barcodeBitmap = matrixToBitmap(bitMatrix);
            /*
             * Here, we convert contents to Bitmap.
             */
            // Using textPaint to handle Typeface.
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(Typeface.SANS_SERIF);
            // The size of 18 is fixed and separate from the printer's own text paint. The layout
            // wraps to the barcode width, so long contents add lines and make the image taller.
            textPaint.setTextSize(18);
            // Instantiated StaticLayout which handles Text wrapping.
            StaticLayout staticLayout = new StaticLayout(contents, textPaint,
                    barcodeBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER,
                    1.0F, 1.0F, true);
            // Text as Bitmap
            Bitmap textBitmap = Bitmap.createBitmap(barcodeBitmap.getWidth(), staticLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // Canvas to create Bitmap from Text
            Canvas textCanvas = new Canvas(textBitmap);

            // A new ARGB_8888 bitmap starts fully transparent, so the white fill keeps the area
            // behind the text white.
            textCanvas.drawColor(Color.WHITE);

            // Draw text on textCanvas
            staticLayout.draw(textCanvas);

            // Bitmap with Barcode and Text
            Bitmap combinedBitmap = Bitmap.createBitmap(Math.max(barcodeBitmap.getWidth(),
                    textBitmap.getWidth()),
                    barcodeBitmap.getHeight() + textBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas combinedCanvas = new Canvas(combinedBitmap);

            // White fill for the same reason, covering any area that neither bitmap draws over.
            combinedCanvas.drawColor(Color.WHITE);
            combinedCanvas.drawBitmap(barcodeBitmap, 0, 0, null);

            // The text starts at y = barcode height. A 162-row barcode with 22 rows of text gives
            // a 184-row image.
            combinedCanvas.drawBitmap(textBitmap, 0, barcodeBitmap.getHeight(), null);

            // The intermediate bitmaps are freed here. Only combinedBitmap outlives the call, and
            // the caller owns it.
            barcodeBitmap.recycle();
            textBitmap.recycle();

            return combinedBitmap;
        } else {
            return null;
        }
    }
}

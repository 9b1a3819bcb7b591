/*
 * Rasterises content for the 384-dot print head. Text is laid out with StaticLayout onto a white
 * bitmap, image files are decoded and scaled to the full width, and any bitmap becomes 48 bytes
 * per pixel row through a luminance threshold. Every helper is static and keeps no state; callers
 * send the resulting byte arrays to the printer.
 */
package com.renvevel.mp200sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Turns text and images into raster bytes for the printer: 384 dots a line, 48 bytes, one bit a
 * dot with the leftmost dot in the high bit, 1 for black.
 */
class ImageUtils {
    private static final int MAX_PRINT_WIDTH = 384;
    /**
     * 384 / 8 = 48 bytes, one bit per dot.
     */
    private static final int BYTES_PER_LINE = MAX_PRINT_WIDTH / 8;

    private ImageUtils() {
    }

    static int getMaxPrintWidth() {
        return MAX_PRINT_WIDTH;
    }

    /**
     * Scales to the print width, keeping the aspect ratio.
     */
    static Bitmap scaleToPrintWidth(Bitmap bitmap) {
        // The float cast keeps the arithmetic out of int: 100x50 gives round(50 * 384 / 100) = 192
        // rows, and 8x8 gives 384. The max(1) keeps a very flat image from reaching zero height,
        // which Bitmap creation rejects.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * MAX_PRINT_WIDTH / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, MAX_PRINT_WIDTH, height, true);
    }

    /**
     * One 48-byte row for every pixel row. Wider images are cut at 384 dots, narrower ones padded
     * with white; transparent pixels count as white.
     */
    static byte[] toRasterBytes(Bitmap bitmap) {
        int width = Math.min(bitmap.getWidth(), MAX_PRINT_WIDTH);
        int height = bitmap.getHeight();
        int[] pixels = new int[width];
        // Java zero-fills the array, so every dot that is never set prints white; this is how
        // narrower images are padded.
        byte[] data = new byte[height * BYTES_PER_LINE];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = pixels[x];
                // An integer luminance with 299/587/114 weights: white gives 255 and black gives
                // 0.
                int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                // A pixel prints only when it is mostly opaque and dark. Mid grey (128,128,128)
                // gives luminance 128 and stays white; (127,127,127) prints black.
                if (Color.alpha(p) >= 128 && luminance < 128) {
                    // Byte x / 8 of the row, bit 7 - x % 8. For x = 9 that is byte 1, mask 0x40.
                    data[y * BYTES_PER_LINE + x / 8] |= (byte) (0x80 >>> (x % 8));
                }
            }
        }
        return data;
    }

    static byte[] bitmapToBytes(Bitmap bitmap) {
        return toRasterBytes(bitmap);
    }

    /**
     * Lays the text out at the print width and the given alignment on white.
     */
    static Bitmap textToBitmap(String text, Alignment alignment, TextPaint textPaint) {
        // Spacing multiplier 1.0, no extra spacing and no font padding; lines wrap at 384 pixels.
        StaticLayout layout = new StaticLayout(text, textPaint, MAX_PRINT_WIDTH, alignment,
                1.0F, 0.0F, false);
        Bitmap bitmap = Bitmap.createBitmap(MAX_PRINT_WIDTH, layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, so the white fill gives the text an opaque
        // background.
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Null when the file is missing or not an image.
     */
    static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    static byte[] pathToRasterBytes(String path) {
        // The path must point to a readable image; a null bitmap makes the scaling call throw.
        Bitmap bitmap = loadBitmap(path);
        Bitmap scaled = scaleToPrintWidth(bitmap);
        byte[] data = toRasterBytes(scaled);
        // Both bitmaps are freed once their bits are copied into data, which no longer depends on
        // them.
        bitmap.recycle();
        scaled.recycle();
        return data;
    }
}

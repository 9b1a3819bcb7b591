/*
 * Singleton driver for a serial-port printer that turns text, images and barcodes into raster
 * bytes and streams them as framed line commands. Content either goes straight to the port through
 * the print* methods, or is appended to pendingData by the add* methods and sent later in one
 * batch by print(). Every print path except the firmware query ends in sendRasterData, which
 * frames each raster line with a length header and writes the whole job in one call. initService
 * must run first: it supplies the Context for Toast messages, builds the default TextPaint and
 * opens the port; onActivityDestroy releases both.
 */
package com.renvevel.mp200sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.serialport.api.SerialPortHelper;
import android.text.Layout.Alignment;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.renvevel.mp200sdk.Enums.NGXBarcodeCommands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class NGXAshwaPrinter {
    /**
     * Built eagerly when the class loads, so the serial listener is registered before any caller
     * gets the instance.
     */
    private static final NGXAshwaPrinter INSTANCE = new NGXAshwaPrinter();
    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private final byte[] firmwareVersionCommand = new byte[]{0x1d, 0x28};
    /**
     * Raster bytes from addImage and addText, appended in call order and emptied by print()
     * whether or not the send succeeds.
     */
    List<Byte> pendingData = new ArrayList<>();
    /**
     * sendRasterData sizes its line buffer from this, and findDataEnd scans up to index
     * bytesPerLine + 3.
     */
    private int bytesPerLine = 48; // bytes per raster line
    @SuppressWarnings("FieldCanBeLocal")
    private PrinterContext contextHelper = new PrinterContext();
    private SerialPortHelper serialPort = new SerialPortHelper();
    private TextPaint textPaint;

    private NGXAshwaPrinter() {
        serialPort.mSerialPort.setOnserialportDataReceived(new SerialDataListener());
    }

    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 3];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = HEX_DIGITS[v >>> 4];
            hexChars[j * 3 + 1] = HEX_DIGITS[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }
        return new String(hexChars);
    }

    private void writeToPort(byte[] data) throws IOException, InterruptedException {
        Log.d("NGX", "Data length to write: " + data.length);
        serialPort.Write(data);
    }

    /**
     * Example: a line cut to 11 bytes holds 4 header bytes and 7 data bytes, so length 7 returns
     * {0x00, 0x07}; the high byte comes first and callers swap it into nL nH order.
     */
    private static byte[] buildLengthHeader(int dataLen) {
        // length = nL + nH×256 (number of bytes after nL nH)
        int length = dataLen - 4; // minus cmd(2) + nL + nH
        return new byte[]{(byte) (length >>> 8), (byte) length};
    }

    /**
     * Scans backward from the last data index while bytes are zero, stopping at index 4. With
     * 48-byte lines, data at indexes 4 to 10 and zeros after gives 11; an all-zero line stops at 3
     * and gives 4, so a blank line still sends its header with length 0.
     */
    private int findDataEnd(byte[] lineData) {
        // Send from start to last non-zero byte, only the header if the line is empty
        int end = bytesPerLine + 3;
        while (end >= 4 && lineData[end] == 0) end--;
        return end + 1; // +1 to include last non-zero byte
    }

    /**
     * Sends raster data line by line.
     * <p>
     * Each line of {@code bytesPerLine} bytes is sent as 0x1B 0x31 nL nH followed by the line data
     * without its trailing zero bytes; the whole data is closed with 0x1B 0x32.
     */
    private boolean sendRasterData(byte[] data) throws IOException, InterruptedException {
        // Four header bytes, 0x1B 0x31 nL nH, then one line of data; reused for every line, so
        // only bytes 2 onwards are rewritten each time.
        byte[] dataBuf = new byte[bytesPerLine + 4];
        int pageIndex = 0;

        ArrayList<Byte> buf = new ArrayList<>();

        // Line command
        dataBuf[0] = 0x1b;
        dataBuf[1] = 0x31;

        for (pageIndex = 0; pageIndex < data.length / bytesPerLine; pageIndex++) {
            System.arraycopy(data, pageIndex * bytesPerLine, dataBuf, 4, bytesPerLine);
            int writeLen = findDataEnd(dataBuf);
            byte[] lengthHeader = buildLengthHeader(writeLen);
            dataBuf[2] = lengthHeader[1]; // nL
            dataBuf[3] = lengthHeader[0]; // nH
            for (int j = 0; j < writeLen; j++) {
                buf.add(dataBuf[j]);
            }
        }

        if (data.length % bytesPerLine != 0) {
            // Zeros after the partial line, so none of the line before is sent again.
            Arrays.fill(dataBuf, 4, dataBuf.length, (byte) 0);
            System.arraycopy(data, pageIndex * bytesPerLine, dataBuf, 4, data.length % bytesPerLine);
            int writeLen = findDataEnd(dataBuf);
            byte[] lengthHeader = buildLengthHeader(writeLen);
            dataBuf[2] = lengthHeader[1];
            dataBuf[3] = lengthHeader[0];
            for (int j = 0; j < writeLen; j++) {
                buf.add(dataBuf[j]);
            }
        }

        // End of raster data
        buf.add((byte) 0x1b);
        buf.add((byte) 0x32);

        // Convert ArrayList<Byte> to byte[] and write in one go
        byte[] payload = new byte[buf.size()];
        // Unboxed into one array so the whole job goes out in a single serial write rather than
        // one per line.
        for (int i = 0; i < buf.size(); i++) {
            payload[i] = buf.get(i);
        }
        writeToPort(payload);

        // Reached only when the write returns; failures surface as exceptions, not as false.
        return true;
    }

    public static NGXAshwaPrinter getNgxPrinterInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is sent here; the bytes wait in pendingData until print(). addImage(String) passes
     * its loaded bitmap to toRasterBytes without the scaleToPrintWidth step used here.
     */
    public void addImage(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(contextHelper.getContext(), "Given bitmap is null", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Bitmap scaled = ImageUtils.scaleToPrintWidth(bitmap);
        byte[] data = ImageUtils.toRasterBytes(scaled);
        for (byte b : data) {
            pendingData.add(b);
        }
    }

    public void addImage(String imgPath) {
        if (imgPath == null || imgPath.length() == 0) {
            Toast.makeText(contextHelper.getContext(), "Image Path is not provided.", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // A null result is reported by Toast and leaves pendingData unchanged.
        Bitmap imageBitmap = ImageUtils.loadBitmap(imgPath);
        if (imageBitmap != null) {
            byte[] data = ImageUtils.toRasterBytes(imageBitmap);
            imageBitmap.recycle();
            for (byte b : data) {
                pendingData.add(b);
            }
        } else {
            Toast.makeText(contextHelper.getContext(),
                    "Image is not present in given path", Toast.LENGTH_LONG).show();
        }
    }

    public void addText(String text) {
        if (text == null || text.length() == 0) {
            Toast.makeText(contextHelper.getContext(), "Not text to add", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Uses the paint built by initService; the field stays null until that call.
        addText(text, Alignment.ALIGN_NORMAL, textPaint);
    }

    public void addText(String text, Alignment alignment, TextPaint textPaint) {
        if (text == null || text.length() == 0) {
            Toast.makeText(contextHelper.getContext(), "Not text to add", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Text goes through bitmapToBytes rather than toRasterBytes, then is buffered like any
        // other raster data.
        Bitmap bitmap = ImageUtils.textToBitmap(text, alignment, textPaint);

        byte[] data = ImageUtils.bitmapToBytes(bitmap);

        bitmap.recycle();

        for (byte b : data) {
            pendingData.add(b);
        }
    }

    public int getMaxImgPrintWidth() {
        return ImageUtils.getMaxPrintWidth();
    }

    /**
     * Must precede any call that shows a Toast or relies on the default paint; a failed port open
     * is only reported by Toast, not thrown.
     */
    public void initService(Context context) throws IOException {
        contextHelper.init(context);
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16);

        if (serialPort.OpenSerialPort()) {
            Toast.makeText(contextHelper.getContext(), "Serial port connected", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(contextHelper.getContext(), "Serial port not connected", Toast.LENGTH_SHORT).show();
        }
    }

    public void lineFeed() throws IOException, InterruptedException {
        printText("\n");
    }

    /**
     * All lines go out in one printText call; zero or negative counts pass an empty string.
     */
    public void lineFeed(int lines) throws IOException, InterruptedException {
        StringBuilder feed = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            feed.append("\n");
        }
        printText(feed.toString());
    }

    public void onActivityDestroy() {
        contextHelper.release();
        serialPort.CloseSerialPort();
    }

    /**
     * Sends any images or text yet to print.
     * <p>
     * The buffered data is cleared whether sending succeeds or fails.
     *
     * @return false if nothing was buffered, otherwise whether the data was sent.
     */
    public boolean print() throws IOException, InterruptedException {
        // An empty buffer returns false without touching the port.
        if (pendingData.size() <= 0) {
            return false;
        }

        try {
            byte[] data = new byte[pendingData.size()];
            int i = 0;
            for (byte b : pendingData) {
                data[i++] = b;
            }
            // Cleared before sending and again in the catch, so a failed job is dropped rather
            // than resent by the next print().
            pendingData.clear();
            return sendRasterData(data);
        } catch (Exception e) {
            pendingData.clear();
            throw e;
        }
    }

    public void printBarcode(String data) throws Exception {
        printBarcode(data, Alignment.ALIGN_NORMAL, NGXBarcodeCommands.CODE39, 162, 2, 3);
    }

    public void printBarcode(String data, Alignment alignment, NGXBarcodeCommands barCodeCommands,
                             int height,
                             int width) throws Exception {
        printBarcode(data, alignment, barCodeCommands, height, width, 3);
    }

    public void printBarcode(String data, Alignment alignment, NGXBarcodeCommands barCodeCommands,
                             int height,
                             int width, int hriPosition) throws Exception {
        // Both checks run before any encoding; the values are then passed to encodeBarcode as
        // pixel sizes.
        if (width > getMaxImgPrintWidth()) {
            throw new Exception("Barcode Width should be less than 385, but got " + width);
        }
        if (height <= 0 || height > 255) {
            throw new Exception("Barcode Height should be between 1 and 255, but got " + height);
        }

        // The resulting bitmap already carries the data text under the bars.
        Bitmap bitmap = BarcodeHelper.encodeBarcode(data, barCodeCommands, width, height, true);
        if (bitmap == null) {
            throw new Exception("Exception during Barcode generation.");
        }

        // Sent at once through printImage, bypassing pendingData; the bitmap is recycled only
        // after the send returns.
        printImage(bitmap);
        bitmap.recycle();
    }

    public void printBarcode(String data, NGXBarcodeCommands barCodeCommands, int height,
                             int width) throws Exception {
        printBarcode(data, Alignment.ALIGN_NORMAL, barCodeCommands, height, width, 3);
    }

    public void printImage(Bitmap bitmap) throws IOException, InterruptedException {
        Bitmap scaled = ImageUtils.scaleToPrintWidth(bitmap);
        byte[] data = ImageUtils.toRasterBytes(scaled);
        sendRasterData(data);
        scaled.recycle();
    }

    /**
     * Reads and converts the file in one ImageUtils call and sends it without the
     * scaleToPrintWidth call that printImage makes.
     */
    public boolean printLogo(String filePath) throws IOException, InterruptedException {
        byte[] data = ImageUtils.pathToRasterBytes(filePath);
        return sendRasterData(data);
    }

    public void printPrinterFirmwareVersion() throws IOException, InterruptedException {
        // Sends only the two bytes 0x1D 0x28, with no raster framing.
        writeToPort(firmwareVersionCommand);
    }

    public void printText(String text) throws IOException, InterruptedException {
        printText(text, Alignment.ALIGN_NORMAL, textPaint);
    }

    public void printText(String text, Alignment alignment) throws IOException, InterruptedException {
        printText(text, alignment, textPaint);
    }

    public boolean printText(String text, Alignment alignment, TextPaint textPaint)
            throws IOException, InterruptedException {
        // An exception from sendRasterData skips the recycle and propagates; otherwise true is
        // returned.
        Bitmap textBitmap = ImageUtils.textToBitmap(text, alignment, textPaint);
        byte[] data = ImageUtils.bitmapToBytes(textBitmap);
        sendRasterData(data);
        textBitmap.recycle();
        return true;
    }

    public boolean printTextImage(Bitmap textImg) throws IOException, InterruptedException {
        return printTextImage(textImg, 0);
    }

    /**
     * A height at or below zero means the whole image; a height taller than the image makes
     * Bitmap.createBitmap throw IllegalArgumentException before anything is sent.
     */
    public boolean printTextImage(Bitmap textImg, int height) throws IOException,
            InterruptedException {
        // Crop to the given height, whole image if not positive
        Bitmap croppedBitmap = Bitmap.createBitmap(textImg, 0, 0, textImg.getWidth(),
                height > 0 ? height : textImg.getHeight());
        byte[] textImgByte = ImageUtils.bitmapToBytes(croppedBitmap);
        return sendRasterData(textImgByte);
    }

    public void setDebugService(boolean isDebug) {
        DebugLog.setDebugMode(isDebug);
        // Logged through logTrace after the flag is set, so the ON message appears and the OFF
        // message never does.
        DebugLog.logTrace(isDebug ?
                "Bluetooth Printer Service Debug - ON" : "Bluetooth Printer Service Debug - OFF");
    }

    /**
     * Treats the exact string A1 as busy and any other reply as ready; both notes go through
     * logTrace and appear only in debug mode, while the raw reply is always logged.
     */
    class SerialDataListener implements SerialPortHelper.OnserialportDataReceived {
        @Override
        public void onDataReceiveed(String hex) {
            Log.d("NGXPrinterActivity", "onDataReceiveed: This is the print resonse " + hex);
            if (hex.equals("A1")) {
                DebugLog.logTrace("Printer is busy");
            } else {
                DebugLog.logTrace("Printer is Ready");
            }
        }
    }

}

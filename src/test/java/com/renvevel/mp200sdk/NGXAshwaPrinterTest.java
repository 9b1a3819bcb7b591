/*
 * Drives the NGXAshwaPrinter singleton against the shared pty printer and decodes what arrives
 * with PrinterDevice.rasterLines and blackDots. The tests cover opening and closing the port with
 * their toasts, text and added content going out as raster jobs, image files, barcode checks that
 * fail before any byte is sent, a firmware command whose busy reply reaches the log, and the
 * raster packing rules. Before each test the device is drained and the service started again.
 * Every assertion therefore sees only its own test's bytes, and a test that closes the singleton
 * leaves no closed port behind.
 */
package com.renvevel.mp200sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.serialport.api.SerialPortParam;
import android.text.Layout;

import com.renvevel.mp200sdk.Enums.NGXBarcodeCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import printer.SerialPortRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static printer.PrinterDevice.PRINTER;
import static printer.PrinterDevice.blackDots;
import static printer.PrinterDevice.rasterLines;

@RunWith(SerialPortRunner.class)
public class NGXAshwaPrinterTest {
    private final NGXAshwaPrinter printer = NGXAshwaPrinter.getNgxPrinterInstance();

    @Before
    public void start() throws Exception {
        // Drains bytes an earlier test left unread.
        PRINTER.take();
        printer.initService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initServiceOpensThePortAndOnActivityDestroyClosesIt() throws Exception {
        // Shows the toast from the initService call in start.
        assertEquals("Serial port connected", ShadowToast.getTextOfLatestToast());
        printer.onActivityDestroy();
        printer.printText("closed");
        // After onActivityDestroy, printing sends nothing at all.
        assertEquals(0, PRINTER.take().length);
        String device = SerialPortParam.Device;
        // A missing device makes initService fail. The finally block restores the path, and start
        // reopens the real device for the next test.
        SerialPortParam.Device = "target/no-such-tty";
        try {
            printer.initService(RuntimeEnvironment.getApplication());
        } finally {
            SerialPortParam.Device = device;
        }
        assertEquals("Serial port not connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printTextSendsRasterLinesAtOnce() throws Exception {
        printer.printText("NGX 200");
        printer.lineFeed(2);
        List<byte[]> lines = rasterLines(PRINTER.take());
        // rasterLines also asserts the job was closed; more than 50 black dots shows the text was
        // rendered.
        assertTrue(blackDots(lines) > 50);
    }

    @Test
    public void printSendsWhatWasAdded() throws Exception {
        printer.addText("");
        assertEquals("Not text to add", ShadowToast.getTextOfLatestToast());
        // Empty text is refused with a toast, so the queue stays empty and print returns false.
        assertFalse(printer.print());

        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        printer.addText("Added");
        printer.addImage(square);
        // Text and image go out in one job.
        assertTrue(printer.print());
        List<byte[]> lines = rasterLines(PRINTER.take());
        // The square is scaled to 384 dots, so its last 384 lines are black from edge to edge.
        byte[] last = lines.get(lines.size() - 1);
        // Trailing zero bytes are trimmed from each line, so a fully black line keeps all 48
        // bytes.
        assertEquals(48, last.length);
        // The 8x8 image scaled to 384x384 adds exactly 147456 dots to whatever the text before it
        // printed.
        assertEquals(384 * 384 + blackDots(lines.subList(0, lines.size() - 384)), blackDots(lines));
        // A successful print empties the queue, so a second print sends nothing and returns false.
        assertFalse(printer.print());
        assertEquals(0, PRINTER.take().length);
    }

    @Test
    public void imageFilesPrint() throws Exception {
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        File file = new File("target/square.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(printer.printLogo(file.getPath()));
        // printLogo scales 8 pixels up to 384, so all 384 x 384 dots are black.
        assertEquals(384 * 384, blackDots(rasterLines(PRINTER.take())));
        // Added from a file, the image keeps its size.
        printer.addImage(file.getPath());
        assertTrue(printer.print());
        // Unscaled, the 8x8 square gives 64 dots.
        assertEquals(64, blackDots(rasterLines(PRINTER.take())));
        // A missing file adds nothing and shows a toast.
        printer.addImage("target/no-such.png");
        assertEquals("Image is not present in given path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barcodePrintsAndBadSizesThrowBeforeSending() throws Exception {
        // A 13-digit EAN-13 with size arguments 80 and 2 must print more than 1000 dots.
        printer.printBarcode("5901234123457", Layout.Alignment.ALIGN_NORMAL,
                NGXBarcodeCommands.JAN13_EAN13, 80, 2);
        assertTrue(blackDots(rasterLines(PRINTER.take())) > 1000);

        // A 12-digit code, a 0 and a 385 (one over the 384-dot width) in the size positions.
        String[][] bad = {{"590123412345", "80", "2"}, {"5901234123457", "0", "2"}, {"5901234123457", "80", "385"}};
        for (String[] call : bad) {
            try {
                printer.printBarcode(call[0], NGXBarcodeCommands.JAN13_EAN13,
                        Integer.parseInt(call[1]), Integer.parseInt(call[2]));
                fail("printed " + String.join(",", call));
            } catch (Exception expected) {
                assertTrue(expected.getMessage().startsWith("Requested contents") || expected.getMessage().startsWith("Barcode"));
            }
        }
        // None of the bad calls wrote anything.
        assertEquals(0, PRINTER.take().length);
    }

    @Test
    public void firmwareCommandGoesOutAndBusyReplyReachesTheListener() throws Exception {
        // Debug output makes the reply handling log what it receives.
        printer.setDebugService(true);
        printer.printPrinterFirmwareVersion();
        assertArrayEquals(new byte[]{0x1d, 0x28}, PRINTER.take());
        PRINTER.reply(new byte[]{(byte) 0xA1});
        String logs = "";
        // The reply is handled on the read thread, so the test polls the log for up to 2 s.
        for (int i = 0; i < 100 && !logs.contains("Printer is busy"); i++) {
            Thread.sleep(20);
            logs = ShadowLog.getLogs().toString();
        }
        assertTrue(logs.contains("This is the print resonse A1"));
        assertTrue(logs.contains("Printer is busy"));
        // The printer is a singleton, so debug is switched off again for later tests.
        printer.setDebugService(false);
    }

    @Test
    public void rasterRules() throws Exception {
        // Narrow: 10 dots padded to 48 bytes a row, the leftmost dot in the high bit.
        Bitmap narrow = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        narrow.setPixel(0, 0, Color.BLACK);
        narrow.setPixel(9, 1, Color.BLACK);
        byte[] data = ImageUtils.toRasterBytes(narrow);
        // 2 rows x 48 bytes.
        assertEquals(96, data.length);
        assertEquals((byte) 0x80, data[0]);
        // Pixel (9,1) lands in byte 48 + 1 = 49 as bit 0x40.
        assertEquals(0x40, data[49]);
        // Pixels never set stay transparent and so count as white.
        assertEquals(2, blackDots(List.of(data)));

        // Wide: cut at 384 dots; each line is sent without its trailing zero bytes.
        Bitmap wide = Bitmap.createBitmap(400, 3, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.WHITE);
        wide.setPixel(0, 0, Color.BLACK);
        // x = 390 lies past the 384-dot cut and must vanish.
        wide.setPixel(390, 0, Color.BLACK);
        wide.setPixel(9, 1, Color.BLACK);
        assertTrue(printer.printTextImage(wide));
        List<byte[]> lines = rasterLines(PRINTER.take());
        assertEquals(3, lines.size());
        // Only x = 0 is left on row 0; trimming leaves a single byte.
        assertArrayEquals(new byte[]{(byte) 0x80}, lines.get(0));
        // The leading zero byte stays; only trailing zeros go.
        assertArrayEquals(new byte[]{0, 0x40}, lines.get(1));
        // An all-white row is sent as a zero-length line.
        assertArrayEquals(new byte[0], lines.get(2));
    }
}

/*
 * When the class is first used, it creates the one pty printer that the tests share and points
 * SerialPortParam.Device at it, so code that opens the default device reaches it. rasterLines
 * parses the received bytes into line payloads and asserts the framing as it goes. blackDots
 * counts set bits so that tests can compare output by amount of ink.
 */
package printer;

import android.serialport.api.SerialPortParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The serial printer of a test run: one pty stand-in, at SerialPortParam.Device.
 */
public final class PrinterDevice {
    /**
     * Built once at class load, so every test class in the sandbox sees the same device.
     */
    public static final PtyPrinter PRINTER = start();

    private PrinterDevice() {
    }

    private static PtyPrinter start() {
        try {
            PtyPrinter printer = new PtyPrinter(new File("target/pty"));
            SerialPortParam.Device = printer.device;
            return printer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The raster lines in what the printer received, which must be whole jobs: lines of
     * 1B 31 nL nH and nL + 256 nH bytes, each job closed by 1B 32.
     */
    public static List<byte[]> rasterLines(byte[] received) {
        List<byte[]> lines = new ArrayList<>();
        int i = 0;
        boolean closed = false;
        while (i < received.length) {
            assertEquals(0x1B, received[i]);
            // Tracks whether the latest command was 1B 32, closing the job.
            closed = received[i + 1] == 0x32;
            if (closed) {
                i += 2;
            } else {
                assertEquals(0x31, received[i + 1]);
                // The length is little-endian: 30 00 gives 48.
                int length = (received[i + 2] & 0xFF) | (received[i + 3] & 0xFF) << 8;
                lines.add(Arrays.copyOfRange(received, i + 4, i + 4 + length));
                i += 4 + length;
            }
        }
        // Empty input fails here too, because closed stays false.
        assertEquals("the last job is closed", true, closed);
        return lines;
    }

    public static int blackDots(List<byte[]> lines) {
        int dots = 0;
        for (byte[] line : lines) {
            for (byte b : line) {
                // The mask stops sign extension; without it 0x80 would count 25 bits instead of 1.
                dots += Integer.bitCount(b & 0xFF);
            }
        }
        return dots;
    }
}

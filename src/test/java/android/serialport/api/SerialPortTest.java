/*
 * Exercises SerialPortHelper against a pseudo-terminal printer. A large binary write followed by a
 * string write must arrive byte for byte. A reply must reach both the port's buffer and the hex
 * listener. Restarting reading must let the old read thread finish its pending read without losing
 * bytes, and a closed port must refuse writes. A second test checks that opening a nonexistent
 * device path fails.
 */
package android.serialport.api;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import printer.PtyPrinter;
import printer.SerialPortRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(SerialPortRunner.class)
public class SerialPortTest {
    // A device of its own, so that no other test's read thread takes its replies.
    private static final PtyPrinter PRINTER = newPrinter();

    private static PtyPrinter newPrinter() {
        try {
            return new PtyPrinter(new File("target/pty-serial"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void writesReadsAndCloses() throws Exception {
        SerialPortHelper helper = new SerialPortHelper();
        List<String> heard = new ArrayList<>();
        // The listener runs on the read thread while the test thread inspects this list.
        List<Thread> readers = new CopyOnWriteArrayList<>();
        helper.mSerialPort.setOnserialportDataReceived((SerialPortHelper.OnserialportDataReceived) hex -> {
            heard.add(hex);
            readers.add(Thread.currentThread());
        });
        assertTrue(helper.OpenSerialPort(PRINTER.device, 230400));

        // Cycles through all byte values, wrapping: i = 37 gives 259, which is stored as 3.
        byte[] data = new byte[600];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        assertTrue(helper.Write(data));
        assertTrue(helper.Write("ok"));
        // copyOf pads with zeros to 602 bytes, and the two string bytes are set at the end.
        byte[] expected = Arrays.copyOf(data, 602);
        expected[600] = 'o';
        expected[601] = 'k';
        assertArrayEquals(expected, PRINTER.take());

        PRINTER.reply(new byte[]{(byte) 0xA1, 0x05});
        // Polls for up to 100 x 20 ms = 2 s until both reply bytes are buffered.
        for (int i = 0; i < 100 && helper.mSerialPort.GetSize() < 2; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(new byte[]{(byte) 0xA1, 0x05}, helper.mSerialPort.Reada());
        assertEquals("A105", String.join("", heard));

        // Restarted while the old read thread waits in a read: that thread ends after the read.
        Thread.sleep(50);
        helper.StopRead();
        helper.Read();
        int sent = 0;
        // The old thread sits blocked in a read and sees the stop only when a read returns, so one
        // byte is fed every 2 ms until it exits.
        for (; sent < 100 && readers.get(0).isAlive(); sent++) {
            PRINTER.reply(new byte[]{(byte) sent});
            Thread.sleep(2);
        }
        readers.get(0).join(1000);
        assertFalse(readers.get(0).isAlive());
        for (int i = 0; i < 100 && helper.mSerialPort.GetSize() < sent; i++) {
            Thread.sleep(20);
        }
        // Every byte sent must be buffered exactly once, whichever thread read it.
        assertEquals(sent, helper.mSerialPort.Reada().length);

        helper.StopRead();
        assertTrue(helper.CloseSerialPort());
        assertFalse(helper.Write("gone"));
    }

    @Test
    public void missingDeviceDoesNotOpen() throws Exception {
        assertFalse(new SerialPortHelper().OpenSerialPort("target/no-such-tty", 230400));
    }
}

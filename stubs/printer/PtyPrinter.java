/*
 * Stand-in for the serial printer device: a pseudo-terminal pair made by socat. The code opens one
 * end, device; the other end is read for what the printer receives and written for its replies.
 * socat ends with the JVM.
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PtyPrinter {
    public final String device;
    private final FileOutputStream replies;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public PtyPrinter(File dir) throws IOException, InterruptedException {
        dir.mkdirs();
        File deviceEnd = new File(dir, "ttyPrinter");
        File printerEnd = new File(dir, "ttyPrinterHost");
        device = deviceEnd.getPath();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + deviceEnd,
                "pty,raw,echo=0,link=" + printerEnd).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        for (int i = 0; i < 200 && !(deviceEnd.exists() && printerEnd.exists()); i++) {
            Thread.sleep(25);
        }
        FileInputStream in = new FileInputStream(printerEnd);
        replies = new FileOutputStream(printerEnd);
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // socat has gone
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Waits until no byte has come for 300 ms (10 s at most) and hands over what the printer
     * received since the last call.
     */
    public byte[] take() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int size = -1;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(300);
            synchronized (received) {
                if (received.size() == size) {
                    break;
                }
                size = received.size();
            }
        }
        synchronized (received) {
            byte[] data = received.toByteArray();
            received.reset();
            return data;
        }
    }

    public void reply(byte[] data) throws IOException {
        replies.write(data);
    }
}

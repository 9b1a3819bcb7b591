/*
 * Runs Print by hand rather than asserting anything. It sends the log to standard output, drains
 * the shared printer, and reads the JSON file named by the print.args property. It then runs the
 * print.action action through CordovaHost and saves whatever reached the pty printer. Without
 * properties it prints the ticket example with printAshwa.
 */
package cordova.plugin.print;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import printer.SerialPortRunner;

import static printer.PrinterDevice.PRINTER;

/**
 * Runs one action of Print as a Cordova app would, with the data file given:
 * mvn -B test -Dtest=PrintExample -Dprint.action=printAshwa -Dprint.args=examples/ticket.json
 * The Sunmi and Telpo stand-ins print to the log shown here; what the serial printer received
 * goes to target/printer-received.bin.
 */
@RunWith(SerialPortRunner.class)
public class PrintExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Drains leftover bytes so the saved file holds only this run's output.
        PRINTER.take();
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("print.args",
                "examples/ticket.json"))), StandardCharsets.UTF_8);
        // The answer is not checked; the log and the saved bytes are the result.
        new CordovaHost().exec(System.getProperty("print.action", "printAshwa"), data);
        byte[] received = PRINTER.take();
        Files.write(Paths.get("target/printer-received.bin"), received);
        System.out.println("The serial printer received " + received.length
                + " bytes: target/printer-received.bin");
    }
}

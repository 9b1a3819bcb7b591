/*
 * Runs each Print action through CordovaHost and checks where the output went. Serial-printer
 * actions are checked by decoding raster jobs from the shared pty device, Sunmi actions by the
 * lines the V1Printer class logs, and the TPS900 action by the UsbThermalPrinter log. Successful
 * answers carry "success" on the serial path and "true" on Sunmi. Missing keys must give an ERROR
 * answer with "Unable to print". The printer is drained before each test so each decoding sees
 * only that test's job.
 */
package cordova.plugin.print;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import printer.SerialPortRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static printer.PrinterDevice.PRINTER;
import static printer.PrinterDevice.blackDots;
import static printer.PrinterDevice.rasterLines;

/**
 * Each action of Print, run as Cordova runs it.
 */
@RunWith(SerialPortRunner.class)
public class PrintTest {
    /**
     * Ends at 'type': so each caller appends a value and the closing brace; the single quotes rely
     * on org.json's lenient parsing.
     */
    private static final String REPORT = "{'operatorName': 'Demo Bus Lines', 'title': 'Booked by you',"
            + " 'accountHolderName': 'Alex Sample', 'count': '12', 'amount': '600',"
            + " 'app_name': 'Demo App', 'ticket_number': '456789', 'booked_on': '09-08-2018',"
            + " 'no_of_seats': '2', 'travel_date': '10-08-2018', 'fare': '500.00',"
            + " 'booked_by': 'Jabalpur', 'printString': 'Collected: 6000.00', 'type': ";
    private final CordovaHost cordova = new CordovaHost();
    private final String ticket = read("examples/ticket.json");

    /**
     * Wraps IOException as unchecked so it can run in a field initialiser; the path is relative to
     * the working directory.
     */
    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void emptyThePrinter() throws Exception {
        PRINTER.take();
    }

    private static void assertPrintedOnSerialPrinter(PluginResult answer) throws Exception {
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
        assertEquals("success", answer.getStrMessage());
        // rasterLines fails unless the job is complete; more than 500 dots shows a ticket was
        // drawn.
        assertTrue(blackDots(rasterLines(PRINTER.take())) > 500);
    }

    private static List<String> printed(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static void assertPrintedOnSunmi(PluginResult answer, String line) {
        assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
        assertEquals("true", answer.getStrMessage());
        // On failure the message lists everything logged.
        assertTrue(printed("V1Printer").toString(), printed("V1Printer").contains(line));
    }

    private static String columns(String left, String right) {
        // Two 15-character columns, the first left-aligned and the second right-aligned: "Origin:"
        // is padded to 15 characters and "Jabalpur" is pushed right in the next 15.
        return String.format("%-15s%15s", left, right);
    }

    @Test
    public void printTextPrintsTheTicketOnMp100AndLeavesNoPortOpen() throws Exception {
        assertPrintedOnSerialPrinter(cordova.exec("printText", ticket));
        // Counts the process's open file descriptors on Linux; a second print must not leave
        // another one open.
        int open = new File("/proc/self/fd").list().length;
        assertPrintedOnSerialPrinter(cordova.exec("printText", ticket));
        assertTrue(new File("/proc/self/fd").list().length <= open);
    }

    @Test
    public void printAshwaPrintsTheTicketOnMp200UnlessAKeyIsMissing() throws Exception {
        assertPrintedOnSerialPrinter(cordova.exec("printAshwa", ticket));

        JSONObject data = new JSONObject(ticket);
        // Without seatNumbers the action must fail instead of printing.
        data.remove("seatNumbers");
        PluginResult answer = cordova.exec("printAshwa", data.toString());
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals("Unable to print", answer.getStrMessage());
    }

    @Test
    public void blankActionPrintsTheTicketOnSunmi() throws Exception {
        // An empty action name prints the ticket on Sunmi.
        assertPrintedOnSunmi(cordova.exec("", ticket), columns("Origin:", "Jabalpur"));
        assertTrue(printed("V1Printer").contains("(ISBT Jabalpur)"));
    }

    @Test
    public void printCargoSunMiPrintsTheLuggageSlip() throws Exception {
        assertPrintedOnSunmi(cordova.exec("printCargoSunMi", "{'serviceNumber': 'DBL-204',"
                + " 'travelDate': '10-08-2018', 'seatNumber': '19', 'passengerName': 'Sam Sample',"
                + " 'ticketNumber': '456789', 'luggageDesc': 'Suitcase', 'luggageQty': '2',"
                + " 'luggageAmt': '40.00'}"), columns("Luggage Qnty.:", "2"));
    }

    @Test
    public void printSunMiOthersPrintsTheTicketWithItsLabels() throws Exception {
        assertPrintedOnSunmi(cordova.exec("printSunMiOthers", ticket), columns("Ticket Number:", "456789"));
    }

    @Test
    public void tps900DevicePrintPrintsTheDemoTicket() throws Exception {
        // The data is empty, yet a fixed demo ticket of 14 lines is logged.
        assertEquals("success", cordova.exec("tps900DevicePrint", "{}").getStrMessage());
        List<String> lines = printed("UsbThermalPrinter");
        assertEquals(14, lines.size());
        assertTrue(lines.contains("          Alex Sample"));
    }

    /**
     * Type "1" of a report prints on the MP100, type "2" on the Sunmi.
     */
    private void assertReportPrints(String action, String sunmiLine) throws Exception {
        // The appended value sets the report type and closes the JSON.
        assertPrintedOnSerialPrinter(cordova.exec(action, REPORT + "'1'}"));
        assertPrintedOnSunmi(cordova.exec(action, REPORT + "'2'}"), sunmiLine);
    }

    @Test
    public void reportBookByYouPrintsOnMp100OrSunmi() throws Exception {
        assertReportPrints("reportBookByYou", "Booking Count: 12");
    }

    @Test
    public void branchCollectionReportPrintsOnMp100OrSunmi() throws Exception {
        assertReportPrints("branchCollectionReport", "Ticket Number : 456789");
    }

    @Test
    public void printCollectionReceiptPrintsOnMp100OrSunmi() throws Exception {
        assertReportPrints("printCollectionReceipt", "Collected: 6000.00");
    }

    @Test
    public void serviceCollectionReportPrintsEachBusInColumns() throws Exception {
        // The empty key holds a time, and passenger_details maps each bus to its seats plus a
        // '<bus>_total_fare' entry.
        PluginResult answer = cordova.exec("serviceCollectionReport", "{'operator_name': 'Demo Bus Lines',"
                + " 'number': 'DBL-204', 'origin_name': 'Jabalpur', 'destination_name': 'Chhindwara',"
                + " 'travel_date': '10-08-2018', '': '21:30', 'total_service_collection': '900.00',"
                + " 'printed_by': 'Alex Sample', 'passenger_details': {'MP-20-1234': [{'seat_number': '19',"
                + " 'fare': '450', 'issued_date': '09-08-2018'}], 'MP-20-1234_total_fare': '900.00'}}");
        // Seat, fare and issue date in columns of 8, 6 and 16 characters.
        assertPrintedOnSunmi(answer, String.format("%-8s%-6s%16s", "19", "450", "09-08-2018"));
        assertTrue(printed("V1Printer").contains("Total parcial: 900.00"));

        // With only the operator name, the report cannot be built.
        answer = cordova.exec("serviceCollectionReport", "{'operator_name': 'Demo Bus Lines'}");
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals("Unable to print", answer.getStrMessage());
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), cordova.exec("printPdf", ticket).getStatus());
        // The invalid action produced exactly one answer, with nothing left queued.
        assertNull(cordova.answers.poll());
    }
}

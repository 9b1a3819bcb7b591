/*
 * Cordova plugin that prints bus tickets, luggage slips and collection or booking reports on
 * handheld receipt printers, with a different printer library behind each action. On every call,
 * execute rebuilds the V1Printer, the UsbThermalPrinter and their callbacks from the WebView's
 * context, initializes the shared NGXPrinter, and then hands off to one print method chosen by the
 * action name. Each print method reads its fields from the first JSON object in args and writes
 * lines through NGXPrinter, NGXAshwaPrinter, UsbThermalPrinter or V1Printer. The V1Printer jobs
 * run inside a Runnable given to ThreadPoolManager, between beginTransaction and
 * commitTransaction. Results go back to JavaScript through the CallbackContext, either directly or
 * through the ICallback registered on V1Printer, and displayTodayDate, textForPrint and
 * bookingReportText build text shared by several actions.
 */
package cordova.plugin.print;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.renvevel.mp100sdk.Enums.Alignments;
import com.renvevel.mp100sdk.Intefaces.INGXCallback;
import com.renvevel.mp100sdk.NGXPrinter;
import com.renvevel.mp200sdk.NGXAshwaPrinter;
import com.sunmi.controller.ICallback;
import com.sunmi.impl.V1Printer;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every action, so each execute call overwrites the printer fields and
 * callback. A Runnable reads the printer field when it runs, not when it was submitted, so it uses
 * whichever V1Printer that field holds at that moment.
 */
public class Print extends CordovaPlugin
{
    /**
     * ICallback registered on printer. execute replaces it on each call with one bound to that
     * call's CallbackContext, so onRunResult always reports to the most recent caller.
     */
    private ICallback callback;
    /**
     * Listener passed to NGXPrinter.initService on every execute; it only logs.
     */
    private INGXCallback ingxCallback;
    /**
     * Static and fetched once when the class loads, so every Print instance shares it. execute
     * calls initService on it before dispatching any of the NGXPrinter actions.
     */
    public static NGXPrinter ngxPrinter = NGXPrinter.getNgxPrinterInstance();
    /**
     * Assigned only by printAshwa, which fetches the instance and calls initService on it each
     * time it runs.
     */
    public static NGXAshwaPrinter ngxAshwaPrinter;
    /**
     * Last isSuccess value stored by an ICallback onRunResult. The V1Printer ticket Runnables read
     * it only for logging after commitTransaction, and this code sets no order between that write
     * and that read.
     */
    public boolean printStatus = false;
    /**
     * Paints for NGXAshwaPrinter text, rebuilt on each printAshwa call: bold at size 25, normal at
     * 24, and normal at 20 for the closing note.
     */
    TextPaint tpBold, tpNormal;
    private static String TAG = "SunmiPrinterTest";
    /**
     * V1Printer used by every ThreadPoolManager job. execute builds a new one on each call and
     * registers callback on it.
     */
    private V1Printer printer;
    /**
     * Used only by tps900DevicePrint. execute replaces it from the WebView's context on each call.
     */
    private UsbThermalPrinter mUsbThermalPrinter;
    /**
     * Assigned only by the Context constructor.
     */
    private Context mContext;

    private static final String USDK_PACKAGE_NAME = "";
    private static final String USDK_ACTION_NAME = "";

    /**
     * Builds a V1Printer and a UsbThermalPrinter from the given context. It registers a callback
     * that records isSuccess in printStatus but sends no reply to JavaScript, because no
     * CallbackContext exists yet.
     */
    public Print(Context context) {
        mUsbThermalPrinter = new UsbThermalPrinter(context);
        System.out.println("PRINT CONSTRUCTOR");
        this.mContext = context;
        printer = new V1Printer(context);
        callback = new ICallback() {
            @Override
            public void onRunResult(boolean isSuccess) {
                Log.i(TAG, "onRunResult:" + isSuccess);
                // Shared state; later read by the print Runnables' log output.
                printStatus = isSuccess;
            }

            @Override
            public void onReturnString(String result) {
                Log.i(TAG, "onReturnString:" + result);
            }

            @Override
            public void onRaiseException(int code, String msg) {
                Log.i(TAG, "onRaiseException:" + code + ":" + msg);
            }
        };
        printer.setCallback(callback);
    }

    /**
     * No-argument constructor, the form Cordova uses to instantiate plugins. mContext has not been
     * assigned here, so this UsbThermalPrinter receives the field's default value. execute
     * rebuilds it from the WebView's context before any action can use it.
     */
    public Print() {
        mUsbThermalPrinter = new UsbThermalPrinter(mContext);
    }

    /**
     * Rebuilds the printer state and then dispatches on action. It returns true once a print
     * method has been started, and false for an unknown action or when any exception escapes setup
     * or dispatch. A true result does not mean the print succeeded: each method reports success or
     * error itself, and the ThreadPoolManager jobs report only after execute has returned.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        try {
            System.out.println("PRINT 1 EXECUTE");
            System.out.println("PRINT EXECUTE");
            // A new listener is made on every call; it only logs the three events.
            ingxCallback = new INGXCallback() {
                @Override
                public void onRunResult(boolean isSuccess) {
                    Log.i("", "onRunResult:" + isSuccess);
                }

                @Override
                public void onReturnString(String result) {
                    Log.i("", "onReturnString:" + result);
                }

                @Override
                public void onRaiseException(int code, String msg) {
                    Log.i("", "onRaiseException:" + code + ":" + msg);
                }
            };

            // initService runs on every execute, before dispatch, so each NGXPrinter action always
            // follows a fresh initService with the current WebView context.
            if(ngxPrinter != null) {
                ngxPrinter.initService(webView.getContext(), ingxCallback);
            }
            // New V1Printer and UsbThermalPrinter on every call, built from the WebView's context
            // rather than mContext, which the no-argument constructor leaves unassigned.
            printer = new V1Printer(webView.getContext());
            mUsbThermalPrinter = new UsbThermalPrinter(webView.getContext());
            // This callback captures the current callbackContext. onRunResult both stores
            // printStatus and sends it to JavaScript as the string "true" or "false". It is the
            // only success reply for printSunMi, printCargoSunMi and printServiceCollectionReport,
            // because their Runnables never call success themselves.
            callback = new ICallback() {
                @Override
                public void onRunResult(boolean isSuccess) {
                    Log.i(TAG, "onRunResult:" + isSuccess);
                    printStatus = isSuccess;
                    System.out.println("PRINT: " + printStatus);
                    // Each Cordova CallbackContext takes one final result, so a reply here and a
                    // reply from a print method for the same call cannot both be delivered.
                    callbackContext.success("" + printStatus);
                }

                @Override
                public void onReturnString(String result) {
                    Log.i(TAG, "onReturnString:" + result);
                    System.out.println("" + result);
                }

                @Override
                public void onRaiseException(int code, String msg) {
                    Log.i(TAG, "onRaiseException:" + code + ":" + msg);
                    System.out.println("" + code + ":" + msg);
                }
            };
            // Registered before dispatch, so it is in place when any V1Printer job begins its
            // transaction.
            printer.setCallback(callback);

            // Exact, case-sensitive string matches. Each branch returns true as soon as its method
            // returns, whether or not printing later fails.
            if(action.equals("printText")){
                printText(args, callbackContext);
                return true;
            }else if(action.equals("printAshwa")){
                printAshwa(args, callbackContext);
                return true;
            }else if(action.equals("")){
                printSunMi(args, callbackContext);
                return true;
            }else if(action.equals("printCargoSunMi")){
                printCargoSunMi(args, callbackContext);
                return true;
            }else if(action.equals("printSunMiOthers")){
                printSunMiOthers(args, callbackContext);
                return true;
            }else if(action.equals("tps900DevicePrint")){
                tps900DevicePrint(args, callbackContext);
                return true;
            }else if(action.equals("reportBookByYou")){
                reportBookByYou(args, callbackContext);
                return true;
            } else if (action.equals("branchCollectionReport")) {
                branchCollectionReport(args, callbackContext);
                return true;
            } else if (action.equals("printCollectionReceipt")) {
                printCollectionReceipt(args, callbackContext);
                return true;
            } else if (action.equals("serviceCollectionReport")) {
                printServiceCollectionReport(args, callbackContext);
                return true;
            }
            // No action matched; Cordova treats false as an unrecognized action.
            return false;

        } catch (Exception exception) {
            // An exception from the setup above, for example from initService or a printer
            // constructor, ends here: no callbackContext reply is sent and execute returns false.
            return false;
        }
    }

    /**
     * Prints a bus ticket on NGXAshwaPrinter on execute's own thread, using Layout alignments and
     * TextPaint sizes rather than NGXPrinter's numeric sizes. args[0] must hold operatorName,
     * webAddress, accountHolderName, contactNumber, pnrNumber, strTktStatus, strOrigin,
     * strDestination, strDepTime, strTravelDate, strTicketFare, passNames, mobileNumber and
     * seatNumbers. A missing key throws JSONException partway through, so the lines already sent
     * stay printed and the caller receives "Unable to print".
     */
    private void printAshwa(JSONArray args, CallbackContext callbackContext) {
        try {
            Log.i(TAG, "ASHWA PRINT TESTI");
            // The paints are recreated here so that the drop to size 20 at the end of a previous
            // call does not carry into this ticket.
            tpBold = new TextPaint();
            tpBold.setTypeface(Typeface.DEFAULT_BOLD);//Bold
            tpBold.setTextSize(25);
            tpNormal = new TextPaint();
            tpNormal.setTypeface(Typeface.DEFAULT);//Normal
            tpNormal.setTextSize(24);
            // The instance is fetched and initialized on every call, before the first printText.
            ngxAshwaPrinter = NGXAshwaPrinter.getNgxPrinterInstance();
            ngxAshwaPrinter.initService(webView.getContext());
            JSONObject data = args.getJSONObject(0);
            ngxAshwaPrinter.printText(data.getString("operatorName").toUpperCase(), Layout.Alignment.ALIGN_CENTER, tpBold);
            ngxAshwaPrinter.printText(data.getString("webAddress") + "\r\n", Layout.Alignment.ALIGN_CENTER, tpNormal);
            ngxAshwaPrinter.printText("Bus Ticket".toUpperCase(), Layout.Alignment.ALIGN_CENTER, tpBold);
            ngxAshwaPrinter.printText("Printed By: " + data.getString("accountHolderName"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Contact Number: " + data.getString("contactNumber"), Layout.Alignment.ALIGN_NORMAL ,tpNormal);
            // The time comes from the device clock when the ticket prints, with day and month
            // first and a 12-hour clock; for example, 14:05 prints as 02:05 PM.
            ngxAshwaPrinter.printText("Date & Time:" + displayTodayDate("dd MMM hh:mm a")+ "\r\n", Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Travel Details".toUpperCase(), Layout.Alignment.ALIGN_CENTER, tpBold);
            ngxAshwaPrinter.printText("Ticket Number: " + data.getString("pnrNumber"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Ticket Status: " + data.getString("strTktStatus"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Origin: " + data.getString("strOrigin"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Destination: " + data.getString("strDestination"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            // The departure time prints with no label in front of it.
            ngxAshwaPrinter.printText( "" + data.getString("strDepTime"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Travel Date: " + data.getString("strTravelDate"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Base Fare: " + data.getString("strTicketFare") +"\r\n", Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Passenger Details".toUpperCase(), Layout.Alignment.ALIGN_CENTER, tpBold);
            ngxAshwaPrinter.printText("Name: " + data.getString("passNames"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Contact Number: " + data.getString("mobileNumber"), Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("Seats: " + data.getString("seatNumbers") + "\n", Layout.Alignment.ALIGN_NORMAL, tpNormal);
            // Only the note and the blank line after it use size 20; the next call restores 24 by
            // recreating tpNormal.
            tpNormal.setTextSize(20);
            ngxAshwaPrinter.printText("Note: Please refer to the ticket sent to your email id for Terms and Conditions", Layout.Alignment.ALIGN_NORMAL, tpNormal);
            ngxAshwaPrinter.printText("", Layout.Alignment.ALIGN_NORMAL, tpNormal);
            // Success is sent only after every printText call has returned without throwing.
            callbackContext.success("success");
        } catch (Exception e) {
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints a fixed sample ticket on UsbThermalPrinter. args is never read, so every call prints
     * the same text. Each block first sets font size, gray level, enlargement and alignment, and
     * the addString calls that follow use those settings until the next block changes them.
     * printString is called once, after all the addString calls, followed by walkPaper(10); any
     * exception prints its stack trace and replies "Unable to print".
     */
    private void tps900DevicePrint(JSONArray args, CallbackContext callbackContext) {
        try {
            Log.i(TAG, "tps900DevicePrint: 2");
            // reset comes first, so every setting this job relies on is set explicitly below.
            mUsbThermalPrinter.reset();
            mUsbThermalPrinter.setAlgin(1);
            mUsbThermalPrinter.setLeftIndent(10);
            mUsbThermalPrinter.setLineSpace(1);
            mUsbThermalPrinter.setFontSize(1);
            mUsbThermalPrinter.setGray(3);
            mUsbThermalPrinter.enlargeFontSize(2, 2);
            mUsbThermalPrinter.setAlgin(1);
            mUsbThermalPrinter.addString("Demo Bus Lines");
            // Body block: alignment 0, font size 2 and enlargeFontSize(1, 1) instead of the
            // heading's (2, 2). It covers the trip lines down to the fare.
            mUsbThermalPrinter.setAlgin(0);
            mUsbThermalPrinter.setFontSize(2);
            mUsbThermalPrinter.setGray(3);
            mUsbThermalPrinter.enlargeFontSize(1, 1);
            mUsbThermalPrinter.addString("Origin             : Jabalpur");
            mUsbThermalPrinter.addString("Destination   : Chhindwara");
            mUsbThermalPrinter.addString("Seats               : 19, 20");
            mUsbThermalPrinter.addString("Ticket Number: 456789");
            mUsbThermalPrinter.addString("");
            mUsbThermalPrinter.addString("Travel Date    : 10-08-2018");
            mUsbThermalPrinter.addString("Boarding         : ISBT Jabalpur");
            mUsbThermalPrinter.addString("Ticket Status: Booked");
            mUsbThermalPrinter.addString("Total Fare      : $500.00");
            // Same settings as the first heading block, used for the "Booked By" label; the block
            // after it switches back to body settings for the name.
            mUsbThermalPrinter.setFontSize(1);
            mUsbThermalPrinter.setGray(3);
            mUsbThermalPrinter.enlargeFontSize(2, 2);
            mUsbThermalPrinter.setAlgin(1);
            mUsbThermalPrinter.addString("Booked By");
            mUsbThermalPrinter.setFontSize(2);
            mUsbThermalPrinter.setGray(3);
            mUsbThermalPrinter.setAlgin(0);
            mUsbThermalPrinter.enlargeFontSize(1, 1);
            mUsbThermalPrinter.addString("Alex Sample");
            mUsbThermalPrinter.addString("");
            // The note combines the heading's font size 1 with the body's alignment 0 and
            // enlargement (1, 1).
            mUsbThermalPrinter.setFontSize(1);
            mUsbThermalPrinter.setGray(3);
            mUsbThermalPrinter.setAlgin(0);
            mUsbThermalPrinter.enlargeFontSize(1, 1);
            mUsbThermalPrinter.addString("Note: Please refer to the ticket sent to your email id for Terms and Conditions");
            // printString comes only after the last addString, and walkPaper follows it.
            mUsbThermalPrinter.printString();
            mUsbThermalPrinter.walkPaper(10);
            callbackContext.success("success");
        } catch (Exception e) {
            // The stack trace goes to the log and the JavaScript side receives only a generic
            // message.
            e.printStackTrace();
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints a per-bus collection report on V1Printer from a Runnable given to ThreadPoolManager,
     * so execute returns before any output. args[0] must hold operator_name, number, origin_name,
     * destination_name, travel_date, total_service_collection, printed_by and a passenger_details
     * object. Inside the Runnable only JSONException is caught, and it is reported as an error.
     * The Runnable sends no success reply itself, leaving that to the ICallback set in execute,
     * and the outer catch only logs a failure to submit the task.
     */
    private void printServiceCollectionReport(JSONArray args, CallbackContext callbackContext) {
        try {
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = args.getJSONObject(0);
                        printer.beginTransaction();
                        printer.sendRAWData(new byte[]{});
                        printer.printTextWithFont("\n", "", 24);
                        printer.setAlignment(0);
                        // Every header line uses size 24 with alignment 0.
                        printer.printTextWithFont(data.getString("operator_name").toUpperCase() + "\n", "", 24);
                        printer.printTextWithFont(data.getString("number") + "\n", "", 24);
                        printer.printTextWithFont("Origen: " + data.getString("origin_name") + "\n", "", 24);
                        printer.printTextWithFont("Destino: " + data.getString("destination_name") + "\n", "", 24);
                        printer.printTextWithFont("Fecha de Viaje: " + data.getString("travel_date") + "\n", "", 24);
                        printer.printTextWithFont("Hora de Salida: " + data.getString("") + "\n", "", 24);
                        // passenger_details holds two kinds of key: a bus number mapped to an
                        // array of passengers, and that number plus "_total_fare" mapped to its
                        // subtotal. For keys "B7" and "B7_total_fare", the loop prints one section
                        // headed B7, with the subtotal read from "B7_total_fare".
                        JSONObject pdObject = data.getJSONObject("passenger_details");
                        System.out.println("pdObject: " + pdObject.toString());
                        Iterator<String> iterator = pdObject.keys();
                        while (iterator.hasNext()) {
                            String busNumber = iterator.next();
                            // Any key containing total_fare is skipped, because each subtotal is
                            // read through its bus key instead. A bus key with no matching
                            // _total_fare key, or one whose value is not an array, throws
                            // JSONException and ends the report before commitTransaction.
                            if (!busNumber.contains("total_fare")) {
                                printer.lineWrap(1);
                                printer.sendRAWData(new byte[]{});
                                printer.printTextWithFont(busNumber + "\n", "", 24);
                                printer.printTextWithFont("Total parcial: " + pdObject.getString(busNumber + "_total_fare") + "\n", "",24);
                                JSONArray passengersArray = pdObject.getJSONArray(busNumber);
                                // One array is reused for the column heading and for every row;
                                // each row overwrites all three cells before it prints.
                                String[] text = new String[3];
                                // The heading uses widths 8, 6 and 12, and each row below passes
                                // 8, 6 and 16, with alignments 0, 0 and 2 in both cases.
                                int[] columnWidth = new int[]{8, 6, 12};
                                text[0] = "Asiento";
                                text[1] = "Tarifa";
                                text[2] = "Fecha";
                                printer.sendRAWData(new byte[]{});
                                printer.printColumnsText(text, columnWidth, new int[]{0, 0, 2});
                                // A bus with no passengers prints its number, subtotal and column
                                // heading, with no rows.
                                for (int i = 0; i < passengersArray.length(); i++) {
                                    JSONObject passengerObject = passengersArray.getJSONObject(i);
                                    text[0] = passengerObject.getString("seat_number");
                                    text[1] = passengerObject.getString("fare");
                                    text[2] = passengerObject.getString("issued_date");
                                    printer.printColumnsText(text, new int[]{8, 6, 16}, new int[]{0, 0, 2});
                                }
                            }

                        }
                        printer.sendRAWData(new byte[]{});
                        printer.lineWrap(1);
                        // The report total is read from the payload; it is not computed from the
                        // subtotals printed above.
                        printer.printTextWithFont("Total Recaudación\n" + data.getString("total_service_collection") + "\n", "",24);
                        printer.lineWrap(1);
                        printer.sendRAWData(new byte[]{});
                        printer.printTextWithFont("Imprimir por\n"+data.getString("printed_by"), "", 24);
                        printer.lineWrap(3);
                        // commitTransaction closes the job opened by beginTransaction; a
                        // JSONException at any earlier step skips it.
                        printer.commitTransaction();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The error reply is sent from the worker thread, after execute has
                        // already returned true.
                        callbackContext.error("Unable to print");
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure to submit the task reaches this catch; it is logged and no reply is
            // sent.
            e.printStackTrace();
        }
    }

    private void printText(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject data = args.getJSONObject(0);
            ngxPrinter.printText(data.getString("operatorName").toUpperCase(), Alignments.CENTER, 40);
            ngxPrinter.printText(data.getString("webAddress") + "\r\n", Alignments.CENTER, 24);
            ngxPrinter.printText("Bus Ticket",Alignments.CENTER, 40);
            ngxPrinter.printText("Printed By: " + data.getString("accountHolderName"), Alignments.LEFT, 26);
            ngxPrinter.printText("Contact Number: " + data.getString("contactNumber"), Alignments.LEFT,26);
            ngxPrinter.printText("Date & Time:" + displayTodayDate("dd MMM hh:mm a")+ "\r\n", Alignments.LEFT,26);
            ngxPrinter.printText("Travel Details", Alignments.CENTER, 40);
            ngxPrinter.printText("Ticket Number: " + data.getString("pnrNumber"), Alignments.LEFT, 28);
            ngxPrinter.printText("Ticket Status: " + data.getString("strTktStatus"), Alignments.LEFT, 28);
            ngxPrinter.printText("Origin: " + data.getString("strOrigin"), Alignments.LEFT, 28);
            ngxPrinter.printText("Destination: " + data.getString("strDestination"), Alignments.LEFT, 28);
            ngxPrinter.printText("" + data.getString("strDepTime"), Alignments.LEFT, 28);
            ngxPrinter.printText("Travel Date: " + data.getString("strTravelDate"), Alignments.LEFT, 28);
            ngxPrinter.printText("Base Fare: " + data.getString("strTicketFare") +"\r\n", Alignments.LEFT, 28);
            ngxPrinter.printText("Passenger Details", Alignments.CENTER, 40);
            ngxPrinter.printText("Name: " + data.getString("passNames"), Alignments.LEFT, 28);
            ngxPrinter.printText("Contact Number: " + data.getString("mobileNumber"), Alignments.LEFT, 28);
            ngxPrinter.printText("Seats: " + data.getString("seatNumbers") + "\n", Alignments.LEFT, 28);
            ngxPrinter.printText("Note: Please refer to the ticket sent to your email id for Terms and Conditions", Alignments.CENTER, 24);
            // Blank lines at size 30 after the note end the ticket.
            ngxPrinter.printText("\r\n\r\n", Alignments.CENTER, 30);
            callbackContext.success("success");
        } catch (Exception e) {
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints a ticket on V1Printer from a ThreadPoolManager Runnable, laying out each field as a
     * label and value in two 15-wide columns. Labels come from the payload (originLabel,
     * seatsLabel, ticketNumberLabel and so on) with a colon appended, so the caller chooses their
     * wording. No success reply is sent here; only the ICallback set in execute replies. A
     * JSONException replies "Unable to print" and leaves the transaction uncommitted.
     */
    private void printSunMi(final JSONArray args, final CallbackContext callbackContext) {
        try {
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = args.getJSONObject(0);
                        printer.beginTransaction();
                        printer.printTextWithFont("\n", "", 24);
                        // Alignment 1 for the operator line at size 35, then back to 0 for the
                        // body.
                        printer.setAlignment(1);
                        printer.printTextWithFont(data.getString("operatorName").toUpperCase() + "\n","", 35);
                        printer.setAlignment(0);
                        printer.setFontSize(24);
                        // text is reused for every row; columnWidth and columnAlign stay fixed,
                        // with the value column aligned 2.
                        String[] text = new String[2];
                        int[] columnWidth = new int[]{15, 15};
                        int[] columnAlign = new int[]{0, 2};
                        text[0] = data.getString("originLabel")+":";
                        text[1] = data.getString("strOrigin");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("destinationLabel")+":";
                        text[1] = data.getString("strDestination");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("seatsLabel") + ":";
                        text[1] = data.getString("seatNumbers");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("ticketNumberLabel")+":";
                        text[1] = data.getString("pnrNumber");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("depTimeLabel")+":";
                        text[1] = data.getString("strDepTime");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("travelDateLabel") + ":";
                        text[1] = data.getString("strTravelDate");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        // The boarding point prints in parentheses on its own line, below the
                        // travel date row.
                        printer.printText("(" + data.getString("boardingPoint") + ")\n");
                        // The net amount prints at size 35; the font then returns to 24, and the
                        // note prints at 18.
                        printer.printTextWithFont(data.getString("netAmountLabel") + ":" + data.getString("strTicketFare") + "\n","", 35);
                        printer.setFontSize(24);
                        printer.printTextWithFont(data.getString("noteLabel") + "\r\n", "", 18);

                        printer.printText(data.getString("bookedByLabel")+":\n");
                        printer.printText(data.getString("accountHolderName")+"\n");

                        // Print time as day/month/year with a 12-hour clock and no AM/PM marker;
                        // for example, 14:05 shows as 02:05.
                        printer.printText(displayTodayDate("dd/MM/yyyy hh:mm")+"\n");
                        printer.lineWrap(2);
                        printer.commitTransaction();
                        // Logs whatever value the callback last stored, which may not yet reflect
                        // this job.
                        System.out.println("SUNMI:: " + printStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("Unable to print");
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if the task cannot be submitted; failures inside the Runnable are
            // handled there.
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints a luggage slip on V1Printer from a ThreadPoolManager Runnable. It prints three
     * headings at size 35 with alignment 1, then fixed English labels paired with seatNumber,
     * passengerName, ticketNumber, luggageDesc, luggageQty and luggageAmt from args[0], in two
     * 15-wide columns. As in printSunMi, success comes only through the ICallback set in execute,
     * and a JSONException replies with an error.
     */
    private void printCargoSunMi(final JSONArray args, final CallbackContext callbackContext) {
        try {
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = args.getJSONObject(0);
                        printer.beginTransaction();
                        printer.printTextWithFont("\n", "", 24);
                        printer.setAlignment(1);
                        printer.printTextWithFont("LUGGAGE DETAILS\n", "", 35);
                        // serviceNumber and travelDate are uppercased before printing.
                        printer.printTextWithFont(data.getString("serviceNumber").toUpperCase() + "\n","", 35);
                        printer.printTextWithFont(data.getString("travelDate").toUpperCase() + "\n","", 35);
                        printer.setAlignment(0);
                        printer.setFontSize(24);
                        String[] text = new String[2];
                        int[] columnWidth = new int[]{15, 15};
                        int[] columnAlign = new int[]{0, 2};
                        text[0] = "Seat Number:";
                        text[1] = data.getString("seatNumber");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Name:";
                        text[1] = data.getString("passengerName");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Ticket Number:";
                        text[1] = data.getString("ticketNumber");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Luggage Desc.:";
                        text[1] = data.getString("luggageDesc");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Luggage Qnty.:";
                        text[1] = data.getString("luggageQty");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Luggage Amt.:";
                        text[1] = data.getString("luggageAmt");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        printer.setFontSize(24);
                        printer.lineWrap(2);
                        printer.commitTransaction();
                        System.out.println("SUNMI:: " + printStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("Unable to print");
                    }
                }
            });
        } catch (Exception e) {
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints a fuller ticket on V1Printer from a ThreadPoolManager Runnable, with section rows,
     * labels from the payload and fixed labels, all in two 15-wide columns. Unlike printSunMi, it
     * calls callbackContext.success itself after commitTransaction, and the ICallback set in
     * execute can also reply for the same call.
     */
    private void printSunMiOthers(final JSONArray args, final CallbackContext callbackContext) {
        try {
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = args.getJSONObject(0);
                        printer.beginTransaction();
                        printer.printTextWithFont("\n", "", 24);
                        printer.setAlignment(1);
                        printer.printTextWithFont(data.getString("operatorName").toUpperCase() + "\n","", 35);
                        printer.printTextWithFont(data.getString("serviceNumber") + "\n", "", 24);
                        printer.printTextWithFont(data.getString("webAddress") + "\n", "", 24);
                        printer.printTextWithFont("Bus Ticket\n\n",""  , 24);
                        printer.setAlignment(0);
                        printer.setFontSize(24);
                        String[] text = new String[2];
                        int[] columnWidth = new int[]{15, 15};
                        int[] columnAlign = new int[]{0, 2};
                        // Section headings print as column rows with an empty right cell, so they
                        // share the body layout.
                        text[0] = "Travel Details";
                        text[1] = "";
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("ticketNumberLabel")+":";
                        text[1] = data.getString("pnrNumber");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("originLabel")+":";
                        text[1] = data.getString("strOrigin");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("destinationLabel") + ":";
                        text[1] = data.getString("strDestination");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("depTimeLabel") + ":";
                        text[1] = data.getString("strDepTime");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("travelDateLabel") + ":";
                        text[1] = data.getString("strTravelDate");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("netAmountLabel") + ":";
                        text[1] = data.getString("strTicketFare");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = data.getString("bookedByLabel")+":";
                        // The two newlines after ticketBookedBy sit inside the right cell and
                        // leave space before the passenger section.
                        text[1] = data.getString("ticketBookedBy")+"\n\n";
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Passenger Details";
                        text[1] = "";
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Name:";
                        text[1] = data.getString("passNames");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Contact Number:";
                        text[1] = data.getString("mobileNumber");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        text[0] = "Seats:";
                        text[1] = data.getString("seatNumbers");
                        printer.printColumnsText(text, columnWidth, columnAlign);
                        printer.setFontSize(24);
                        // After the note comes a second booked-by block, which uses
                        // accountHolderName rather than ticketBookedBy.
                        printer.printTextWithFont(data.getString("noteLabel") + "\r\n", "", 18);
                        printer.printText(data.getString("bookedByLabel")+":\n");
                        printer.printText(data.getString("accountHolderName")+"\n");
                        printer.printText(displayTodayDate("dd/MM/yyyy hh:mm")+"\n");
                        printer.lineWrap(2);
                        printer.commitTransaction();
                        // Replies only after commitTransaction has returned.
                        callbackContext.success("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("Unable to print");
                    }
                }
            });
        } catch (Exception e) {
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints a booking count report on a printer chosen by data.type. Type "1" prints
     * synchronously on NGXPrinter and replies at once; type "2" prints on V1Printer from a
     * ThreadPoolManager Runnable that sends its own reply. Any other type prints nothing and sends
     * no reply. Both paths take the report body from bookingReportText.
     */
    private void reportBookByYou(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject data = args.getJSONObject(0);

            if(data.getString("type").equals("1")){
                ngxPrinter.printText(data.getString("operatorName").toUpperCase() + "\n", Alignments.CENTER, 38);
                ngxPrinter.printText(data.getString("title") + "\n", Alignments.CENTER, 38);
                // The body prints left-aligned at size 28, below two size-38 headings.
                ngxPrinter.printText(bookingReportText(data.getString("accountHolderName"), data.getString("count"), data.getString("amount")), Alignments.LEFT, 28);
                callbackContext.success("success");
            }else if(data.getString("type").equals("2")){
                ThreadPoolManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The Runnable reads args again rather than reusing the outer data.
                            JSONObject data = args.getJSONObject(0);
                            printer.beginTransaction();
                            printer.printTextWithFont("\n", "", 24);
                            printer.setAlignment(1);
                            printer.printTextWithFont(data.getString("operatorName").toUpperCase() + "\n","", 35);
                            // The extra line break after the title leaves a blank line before the
                            // body.
                            printer.printTextWithFont(data.getString("title") + "\n\r\n","", 35);
                            printer.setAlignment(0);
                            printer.printText(bookingReportText(data.getString("accountHolderName"), data.getString("count"), data.getString("amount")));
                            printer.lineWrap(3);
                            printer.commitTransaction();
                            callbackContext.success("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("Unable to print");
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints the single-booking report built by textForPrint. Type "1" uses NGXPrinter and type
     * "2" uses V1Printer through ThreadPoolManager; any other type prints nothing and sends no
     * reply. The whole report is built as one string first, so a missing key fails before anything
     * is printed.
     */
    private void branchCollectionReport(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject data = args.getJSONObject(0);

            if(data.getString("type").equals("1")){
                // The whole report prints in a single call, left-aligned at size 24.
                ngxPrinter.printText(textForPrint(data), Alignments.LEFT, 24);
                callbackContext.success("success");
            }else if(data.getString("type").equals("2")){
                ThreadPoolManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = args.getJSONObject(0);
                            printer.beginTransaction();
                            // There are no heading or alignment calls; the report's own line
                            // breaks and leading spaces shape the layout.
                            printer.printText(textForPrint(data));
                            printer.lineWrap(3);
                            printer.commitTransaction();
                            callbackContext.success("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("Unable to print");
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Prints a collection summary: the operator name, a fixed heading, then the preformatted
     * printString from args[0]. Type "1" prints synchronously on NGXPrinter, type "2" prints on
     * V1Printer through ThreadPoolManager, and any other type prints nothing and sends no reply.
     */
    private void printCollectionReceipt(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject data = args.getJSONObject(0);
            if(data.getString("type").equals("1")){
                ngxPrinter.printText(data.getString("operatorName").toUpperCase() + "\n", Alignments.CENTER, 38);
                ngxPrinter.printText("Collection Summary\n", Alignments.CENTER, 38);
                // printString prints as given, left-aligned at size 30, so the caller controls its
                // line breaks and column layout.
                ngxPrinter.printText(data.getString("printString"), Alignments.LEFT, 30);
                callbackContext.success("success");
            }else if(data.getString("type").equals("2")){
                ThreadPoolManager.getInstance().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = args.getJSONObject(0);
                            printer.beginTransaction();
                            printer.printTextWithFont("\n","", 24);
                            printer.setAlignment(1);
                            printer.printTextWithFont(data.getString("operatorName").toUpperCase() + "\n","", 35);
                            printer.printTextWithFont("Collection Summary\n\r\n", "", 35);
                            printer.setAlignment(0);
                            printer.printText(data.getString("printString"));
                            printer.lineWrap(3);
                            printer.commitTransaction();
                            callbackContext.success("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("Unable to print");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("Unable to print");
        }
    }

    /**
     * Joins the report fields into one string, using fixed labels and CRLF line breaks, with the
     * heading indented by spaces. It reads app_name, accountHolderName, ticket_number, booked_on,
     * no_of_seats, travel_date, fare and booked_by. A missing key is logged and rethrown, so the
     * null initial value is never returned.
     */
    private String textForPrint(JSONObject data) throws JSONException {
        String printData = null;
        try {
            printData = data.getString("app_name") +
                    "\r\n\r\n       REPORT DETAILS   \r\n\r\n" +
                    "Printed By: " + data.getString("accountHolderName") + "\r\n" +
                    "Date & Time: " + displayTodayDate("dd MMM hh:mm a") + "\r\n\r\n" +
                    "Ticket Number : "+ data.getString("ticket_number") +"\r\n" +
                    "Booked On : " + data.getString("booked_on") +
                            ""+data.getString("no_of_seats") +"\r\n" +
                    "Travel Date : " + data.getString("travel_date")+"\r\n" +
                    "Fare : "+ data.getString("fare")+"\r\n" +
                    "Branch : " + data.getString("booked_by") +
                    "";
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        return printData;
    }
    /**
     * Formats the current device time with a new SimpleDateFormat on each call, using the default
     * locale and time zone. Every caller in this class passes a constant pattern.
     */
    public String displayTodayDate(String dateFormat)
    {
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(today);
    }
    /**
     * Builds the booking report body with CRLF line breaks, stamped with the current time. The
     * amount line is added only when amount is not the empty string, and a final CRLF is always
     * appended. Count "3" with amount "50" ends with "Booking Count: 3\r\nAmount: 50\r\n\r\n";
     * without an amount it ends with "Booking Count: 3\r\n".
     */
    private String bookingReportText(String accountHolderName, String count, String amount) {
        String printData = "Printed By: " + accountHolderName + "\r\n" +
                "Date & Time: " + displayTodayDate("dd MMM hh:mm a") + "\r\n\r\n" +
                "Booking Count: " + count;
        if(!amount.equals("")) printData = printData + "\r\nAmount: " + amount + "\r\n";
        printData = printData + "\r\n";
        return printData;
    }
}

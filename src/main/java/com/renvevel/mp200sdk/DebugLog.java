/*
 * Static logging helper that formats bytes as spaced upper-case hex and writes exception and trace
 * messages to the Android log, tagged with the class and method of whoever called it. A single
 * static flag set through setDebugMode gates only the trace methods; exceptions are logged
 * whatever the flag.
 */
package com.renvevel.mp200sdk;

import android.util.Log;

public class DebugLog {
    private static boolean debugMode = false;
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte gives three chars, high nibble, low nibble and a space, so (byte)0xAF yields "AF
     * "; the mask keeps negative bytes from indexing below zero.
     */
    public static String bytesToHex(byte b) {
        // Mask to get the unsigned value of the byte
        char[] chars = new char[3];
        int v = b & 0xFF;
        chars[0] = HEX_DIGITS[v >>> 4]; // get first digit
        chars[1] = HEX_DIGITS[v & 0x0F]; // get last digit
        chars[2] = ' ';
        return new String(chars);
    }

    public static String bytesToHex(byte[] bytes) {
        // Output is exactly three chars per input byte, including a trailing space after the last
        // one; an empty array yields an empty string.
        char[] hexChars = new char[bytes.length * 3];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = HEX_DIGITS[v >>> 4]; // get first digit
            hexChars[j * 3 + 1] = HEX_DIGITS[v & 0x0F]; // get last digit
            hexChars[j * 3 + 2] = ' ';
        }
        return new String(hexChars);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void logException(Exception e) {
        // Element 3 is taken as the caller of this method, past the frames of the stack walk and
        // of logException itself; each exception is written twice, at debug and at error level,
        // and only the error entry carries the stack trace.
        StackTraceElement[] stackTraceElements = Thread
                .currentThread().getStackTrace();
        Log.d(stackTraceElements[3].getClassName(), stackTraceElements[3]
                .getMethodName() + " --- " + e.toString());
        Log.e(stackTraceElements[3].getMethodName() + " --- ", e.toString(), e);
    }

    // Log the exception
    public static void logException(String msg, Exception e) {
        StackTraceElement[] stackTraceElements = Thread
                .currentThread().getStackTrace();
        Log.d(stackTraceElements[3].getClassName(), stackTraceElements[3]
                .getMethodName() + " --- " + e.toString());
        Log.e(stackTraceElements[3].getMethodName() + " --- ", msg, e);
    }

    // Log the calling method
    public static void logTrace() {
        if (debugMode) {
            // Skipped entirely when debugMode is false, so the stack walk costs nothing in normal
            // runs.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            Log.d(stackTraceElements[3].getClassName(), stackTraceElements[3].getMethodName());
        }
    }

    // Log the calling method with a msg
    public static void logTrace(String msg) {
        if (debugMode) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            Log.d(stackTraceElements[3].getClassName(), stackTraceElements[3].getMethodName() + " --- " + msg);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        DebugLog.debugMode = debugMode;
    }
}

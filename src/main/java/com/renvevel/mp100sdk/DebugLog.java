/*
 * Static logging helpers: hex formatting of bytes, exception logging tagged with the calling class
 * and method, and trace logging that stays silent until setDebugMode(true) turns on the shared
 * flag.
 */
package com.renvevel.mp100sdk;

import android.util.Log;

public class DebugLog {
    private static boolean debugMode;

    private static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * For example, value -91 (0xA5) masks to 165; the high nibble 10 gives 'A' and the low nibble
     * 5 gives '5', returning "A5 ".
     */
    public static String bytesToHex(byte value) {
        char[] buf = new char[3];
        int v = value & 0xFF;
        buf[0] = hexDigits[v >>> 4];
        buf[1] = hexDigits[v & 0x0F];
        buf[2] = ' ';
        return new String(buf);
    }

    /**
     * Writes three chars per byte, so the output keeps a trailing space and an empty array yields
     * "".
     */
    public static String bytesToHex(byte[] value) {
        char[] buf = new char[3 * value.length];
        int idx = 0;
        for (int i = 0; i < value.length; ++i) {
            int v = value[i] & 0xFF;
            buf[idx++] = hexDigits[v >>> 4];
            buf[idx++] = hexDigits[v & 0x0F];
            buf[idx++] = ' ';
        }
        return new String(buf);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void logException(Exception e) {
        // Index 3 is taken as the caller's frame, which holds only when the caller invokes this
        // method directly.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Logs twice: a debug line under the caller's class name, then an error line carrying the
        // full throwable.
        Log.d(stackTrace[3].getClassName(), stackTrace[3].getMethodName() + " --- " + e.toString());
        Log.e(stackTrace[3].getMethodName() + " --- ", e.toString(), e);
    }

    public static void logException(String msg, Exception e) {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Log.d(stackTrace[3].getClassName(), stackTrace[3].getMethodName() + " --- " + e.toString());
        Log.e(stackTrace[3].getMethodName() + " --- ", msg, e);
    }

    public static void logTrace() {
        // debugMode starts false, so traces log nothing until it is switched on.
        if (DebugLog.debugMode) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            Log.d(stackTrace[3].getClassName(), stackTrace[3].getMethodName());
        }
    }

    public static void logTrace(String msg) {
        if (DebugLog.debugMode) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            Log.d(stackTrace[3].getClassName(), stackTrace[3].getMethodName() + " --- " + msg);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        DebugLog.debugMode = debugMode;
    }
}

/*
 * Stand-in for the Telpo TPS900 printer SDK, which only the device has. addString queues a line
 * with the alignment and indent then in force; printString writes the queued lines to the log
 * under the tag "UsbThermalPrinter" and clears them.
 */
package com.telpo.tps550.api.printer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Font size, gray, line space, enlargement and walkPaper do nothing in this stub, whereas the
 * Telpo SDK applies them on the printer.
 */
public class UsbThermalPrinter {
    private static final String TAG = "UsbThermalPrinter";
    private static final int LINE_WIDTH = 32;
    private final List<String> lines = new ArrayList<>();
    private int alignment;
    private int leftIndent;

    public UsbThermalPrinter(Context context) {
    }

    public void reset() {
        lines.clear();
        alignment = 0;
        leftIndent = 0;
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setAlgin(int alignment) {
        this.alignment = alignment;
    }

    public void setLeftIndent(int indent) {
        leftIndent = indent;
    }

    public void setLineSpace(int space) {
    }

    public void setFontSize(int size) {
    }

    public void setGray(int level) {
    }

    public void enlargeFontSize(int widthTimes, int heightTimes) {
    }

    public void addString(String text) {
        int space = Math.max(0, LINE_WIDTH - leftIndent - text.length());
        int left = leftIndent + (alignment == 2 ? space : alignment == 1 ? space / 2 : 0);
        lines.add(new String(new char[left]).replace('\0', ' ') + text);
    }

    public void printString() {
        for (String line : lines) {
            Log.i(TAG, line);
        }
        lines.clear();
    }

    public void walkPaper(int lines) {
    }
}

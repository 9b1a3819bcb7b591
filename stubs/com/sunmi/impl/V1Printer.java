/*
 * Stand-in for the Sunmi V1 printer SDK, which only the device has. What is printed between
 * beginTransaction and commitTransaction is laid out as lines of text, 32 characters wide, and
 * written to the log under the tag "V1Printer" on commit; then the callback hears onRunResult(true).
 */
package com.sunmi.impl;

import android.content.Context;
import android.util.Log;

import com.sunmi.controller.ICallback;

public class V1Printer {
    private static final String TAG = "V1Printer";
    private static final int LINE_WIDTH = 32;
    private ICallback callback;
    private StringBuilder page = new StringBuilder();
    private StringBuilder line = new StringBuilder();
    private int alignment;

    public V1Printer(Context context) {
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void beginTransaction() {
        page = new StringBuilder();
        line = new StringBuilder();
    }

    /**
     * Here the bytes are decoded as text with the default charset, while the Sunmi SDK sends them
     * to the printer as raw commands.
     */
    public void sendRAWData(byte[] data) {
        printText(new String(data));
    }

    /**
     * The typeface and size are ignored here, whereas the Sunmi SDK prints with them.
     */
    public void printTextWithFont(String text, String typeface, float size) {
        printText(text);
    }

    /**
     * Text up to a line break is aligned as the alignment stands when the break comes; the line
     * loses its trailing spaces.
     */
    public void printText(String text) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                page.append(align(line.toString(), LINE_WIDTH, alignment).replaceFirst(" +$", "")).append('\n');
                line.setLength(0);
            } else if (c != '\r') {
                line.append(c);
            }
        }
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Does nothing in this version, while the Sunmi SDK changes the size of the text that follows.
     */
    public void setFontSize(float size) {
    }

    /**
     * Each text is fitted to its width in characters and aligned in it; the columns make a line.
     */
    public void printColumnsText(String[] texts, int[] widths, int[] aligns) {
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i].substring(0, Math.min(texts[i].length(), widths[i]));
            columns.append(align(text, widths[i], aligns[i]));
        }
        printText(columns + "\n");
    }

    public void lineWrap(int lines) {
        for (int i = 0; i < lines; i++) {
            printText("\n");
        }
    }

    public void commitTransaction() {
        printText(line.length() > 0 ? "\n" : "");
        for (String printed : page.toString().split("\n")) {
            Log.i(TAG, printed);
        }
        callback.onRunResult(true);
    }

    private static String align(String text, int width, int alignment) {
        int space = Math.max(0, width - text.length());
        int left = alignment == 2 ? space : alignment == 1 ? space / 2 : 0;
        return spaces(left) + text + spaces(space - left);
    }

    private static String spaces(int count) {
        return new String(new char[count]).replace('\0', ' ');
    }
}

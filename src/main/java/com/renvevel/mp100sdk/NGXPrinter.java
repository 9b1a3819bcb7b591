/*
 * Adds a result callback to the shared NGXAshwaPrinter instance through a singleton wrapper of its
 * own. initService stores the callback and then starts the underlying printer with the context.
 * printText builds a black TextPaint of the requested size, maps the alignment, prints through the
 * delegate and passes its boolean result to onRunResult. Call initService before printText,
 * because the callback field stays null until then.
 */
package com.renvevel.mp100sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;

import com.renvevel.mp100sdk.Enums.Alignments;
import com.renvevel.mp100sdk.Intefaces.INGXCallback;
import com.renvevel.mp200sdk.NGXAshwaPrinter;

import java.io.IOException;

/**
 * The MP100 printer. It is the same NGX printer as the MP200's, so it prints through
 * NGXAshwaPrinter.
 */
public class NGXPrinter {
    private static final NGXPrinter INSTANCE = new NGXPrinter();
    /**
     * Both wrappers hold the same delegate instance, so opening or closing the port through either
     * one affects the other.
     */
    private final NGXAshwaPrinter printer = NGXAshwaPrinter.getNgxPrinterInstance();
    private INGXCallback callback;

    private NGXPrinter() {
    }

    public static NGXPrinter getNgxPrinterInstance() {
        return INSTANCE;
    }

    public void initService(Context context, INGXCallback callback) throws IOException {
        DebugLog.logTrace();
        this.callback = callback;
        printer.initService(context);
    }

    public void printText(String text, Alignments alignment, int textSize)
            throws IOException, InterruptedException {
        DebugLog.logTrace(text);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        // Any alignment other than CENTER, null included, compares false here and prints as
        // ALIGN_NORMAL.
        callback.onRunResult(printer.printText(text, alignment == Alignments.CENTER
                ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, textPaint));
    }
}

/*
 * A mutable holder for one Context: init replaces it, and release clears it so getContext returns
 * null until init runs again.
 */
package com.renvevel.mp200sdk;

import android.content.Context;

/**
 * Holds the context the printer was started with, for its toasts.
 */
class PrinterContext {
    private Context context;

    void init(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    void release() {
        context = null;
    }
}

/*
 * The MP100 wrapper reports to this interface; NGXPrinter calls only onRunResult.
 */
package com.renvevel.mp100sdk.Intefaces;

/**
 * Receives the outcome of NGXPrinter's jobs.
 */
public interface INGXCallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(String result);

    void onRaiseException(int code, String msg);
}

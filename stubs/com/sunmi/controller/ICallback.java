/*
 * Stand-in for the Sunmi V1 printer SDK's callback, which only the device has: the members that
 * Print calls.
 */
package com.sunmi.controller;

public interface ICallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(String result);

    void onRaiseException(int code, String msg);
}

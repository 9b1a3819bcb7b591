/*
 * Lists the one-dimensional codes first and the 2D symbols QRCode, PDF417, AZTEC and DATAMATRIX
 * last.
 */
package com.renvevel.mp200sdk.Enums;

/**
 * Barcode formats that NGXAshwaPrinter.printBarcode encodes.
 */
public enum NGXBarcodeCommands {
    CODE39,
    UPCA,
    JAN13_EAN13,
    JAN8_EAN8,
    ITF,
    CODABAR,
    CODE128,
    QRCode,
    PDF417,
    AZTEC,
    DATAMATRIX
}

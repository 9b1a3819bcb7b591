/*
 * The alignments NGXPrinter.printText accepts; any value other than CENTER prints left-aligned.
 */
package com.renvevel.mp100sdk.Enums;

public enum Alignments {
    LEFT,
    CENTER
}

/*
 * Describes a print option by the int from getNameResFiled and whether showInDefault holds.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print;

public interface CustomPrintOption {
    int getNameResFiled();
    boolean showInDefault();
}

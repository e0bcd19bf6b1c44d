/*
 * Enumerates six named choices with no data or behavior of their own.
 */
package com.dalvifen.fadi.easyaccounting.utilities

enum class AfterSaveAction {
    None,
    Close,
    PrintWif,
    PrintBluetooth,
    Share,
    NewBill
}

/*
 * Reports whose printed fields can be customized; each enum name keys that report's saved
 * selection.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print

enum class CustomReport {
    INVOICE,
    STORE,
}

/*
 * Names the kinds of data repair a caller can select, including None.
 */
package com.dalvifen.fadi.easyaccounting.fixData

enum class FixType {
    None,
    FixBillExtend,
    FixGain,
    FixVatTypeInfo

}

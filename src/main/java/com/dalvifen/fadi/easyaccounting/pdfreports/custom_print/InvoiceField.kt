/*
 * Columns an invoice report can print, each pairing a label string with whether it is on by
 * default; only IMAGE is off.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.custom_print

import com.dalvifen.fadi.easyaccounting.R

enum class InvoiceField(val nameRes: Int, val showInDefault: Boolean) :
    CustomPrintOption {
    NUM(R.string.num,true),
    PRODUCT_NO(R.string.pr_no,true),
    NAME(R.string.name,true),
    PRICE(R.string.price,true),
    UNIT(R.string.unit,true),
    QUANTITY(R.string.quantity,true),
    TOTAL(R.string.total,true),
    NOTE(R.string.note,true),
    IMAGE(R.string.hint_image,false),
    FOOTER(R.string.footer,true);

    /**
     * The adapter reads this as the checkbox label.
     */
    override fun getNameResFiled(): Int = nameRes

    override fun showInDefault(): Boolean = showInDefault
}

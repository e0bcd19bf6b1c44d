package com.dalvifen.fadi.easyaccounting.names

enum class LabelNames {
    Bell,
    BellName,
    MatName,
    Qty,
    Unit,
    Price,
    Sum,
    Note,
    SumQty,
    TotalWithoutTax,
    Tax,
    Safy,
    SubValue,
    AddValue,
    TotalMat,
    Instalment,
    MobileNum,
    Address,
    NumM,
    AccountName,
    PaymentName,
    Bound,
    BoundName,
    GiveTo,
    TakeFrom,

    Mr,
    VatNo,
    CustomerBalanceBeforeInvoice,
    CustomerBalanceAfterInvoice,
    CustomerBalanceCurrent,
    NetBalance,


    BALANCE_BILL_NOTE1,
    BALANCE_BILL_NOTE2,
    USER_NAME,
    PRINTING_DATE,


    /**
     * Lookups by name are exact and case-sensitive, so these spellings act as keys.
     */
    price_without_tax,total_without_tax,total_with_tax,price_with_tax,

    the_price,customer_vat_no,the_currency,the_date,the_time


    /**
     * The semicolon ends the constants so members can follow.
     */
    ;


    /**
     * دالة مساعدة لتحويل النص إلى قيمة من التعداد بأمان.
     * تمنع هذه الدالة الانهيار إذا كان الاسم غير موجود، وتعيد القيمة الافتراضية.
     */


    inline fun <reified T : Enum<T>> String.asEnumOrDefault(defaultValue: T? = null): T? {
        return try {
            enumValueOf<T>(this)
        } catch (e: IllegalArgumentException) {
            defaultValue
        }
    }

}

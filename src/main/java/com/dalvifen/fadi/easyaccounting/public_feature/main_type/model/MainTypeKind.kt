/*
 * Defines the fixed set of transaction kinds as singleton objects. Each kind carries a numeric id,
 * a label string resource, a side (debit, credit or not set), a hint resource and a flag. fromCode
 * turns a stored integer back into one of these objects, and allTypes picks eleven of them in a
 * set order. toSearchStatement then joins the chosen ids into a parenthesized list. Ids run from 1
 * to 23 with no gaps, and each object's id matches the number in its name, so fromCode(n) returns
 * the kind whose id is n.
 */
package com.dalvifen.fadi.easyaccounting.public_feature.main_type.model

import com.dalvifen.fadi.easyaccounting.R

/**
 * Subclasses only pass constructor values, so hintRes falls back to
 * R.string.enter_invoice_discount and flag to 1 unless a kind sets them. Being objects, each kind
 * is a single instance and compares equal only to itself.
 */
sealed class MainTypeKind(
    val id: Int,
    val labelRes: Int,
    val side: TransactionType,
    val hintRes: Int = R.string.enter_invoice_discount,
    val flag: Int = 1
) {
    /**
     * One of the kinds built with flag 0, along with MainType16 and MainType18 to MainType22; it
     * also overrides hintRes.
     */
    object MainType1 : MainTypeKind(
        id = 1, labelRes = R.string.invoice_sell_with_payment, side = TransactionType.CreditType, hintRes = 2131953473, flag = 0
    )

    object MainType2 : MainTypeKind(
        id = 2, labelRes = R.string.invoice_buy_with_payment, side = TransactionType.DebitType, hintRes = 2131953474
    )

    /**
     * Side NotSetType, as are MainType16 through MainType22; TransactionType gives that side code
     * 0.
     */
    object MainType3 : MainTypeKind(
        id = 3, labelRes = R.string.invoice_transaction, side = TransactionType.NotSetType
    )

    /**
     * First entry of allTypes, so toSearchStatement on that list yields
     * "(4,5,6,7,8,9,1,2,3,13,14)".
     */
    object MainType4 : MainTypeKind(
        id = 4, labelRes = R.string.invoice_buy_without_payment, side = TransactionType.DebitType
    )

    object MainType5 : MainTypeKind(
        id = 5, labelRes = R.string.invoice_sell_without_payment, side = TransactionType.CreditType
    )

    object MainType6 : MainTypeKind(
        id = 6, labelRes = R.string.purchase_return, side = TransactionType.CreditType
    )

    object MainType7 : MainTypeKind(
        id = 7, labelRes = R.string.payment_out, side = TransactionType.DebitType
    )

    object MainType8 : MainTypeKind(
        id = 8, labelRes = R.string.payment_in, side = TransactionType.DebitType
    )

    object MainType9 : MainTypeKind(
        id = 9, labelRes = R.string.sales_return, side = TransactionType.DebitType
    )

    object MainType10 : MainTypeKind(
        id = 10, labelRes = 2131953122, side = TransactionType.CreditType
    )

    object MainType11 : MainTypeKind(
        id = 11, labelRes = 2131953123, side = TransactionType.DebitType
    )

    object MainType12 : MainTypeKind(
        id = 12, labelRes = R.string.order_shipping_money, side = TransactionType.CreditType
    )

    /**
     * Sets flag = 1 explicitly, the same as the default, so it behaves like kinds that omit flag.
     */
    object MainType13 : MainTypeKind(
        id = 13, labelRes = R.string.invoice_sell_with_payment_not_confirmed, side = TransactionType.CreditType, hintRes = 2131953470, flag = 1
    )

    object MainType14 : MainTypeKind(
        id = 14, labelRes = R.string.invoice_buy_with_payment_not_confirmed, side = TransactionType.DebitType, hintRes = 2131953469
    )

    object MainType15 : MainTypeKind(
        id = 15, labelRes = R.string.order_fee, side = TransactionType.DebitType
    )

    object MainType16 : MainTypeKind(
        id = 16, labelRes = R.string.system_2_1, side = TransactionType.NotSetType, flag = 0
    )

    object MainType17 : MainTypeKind(
        id = 17, labelRes = R.string.shipping_fee, side = TransactionType.NotSetType
    )

    object MainType18 : MainTypeKind(
        id = 18, labelRes = R.string.direct_shipping_to_vendor, side = TransactionType.NotSetType, flag = 0
    )

    object MainType19 : MainTypeKind(
        id = 19, labelRes = R.string.system_4_2, side = TransactionType.NotSetType, flag = 0
    )

    object MainType20 : MainTypeKind(
        id = 20, labelRes = R.string.system_4_1, side = TransactionType.NotSetType, flag = 0
    )

    object MainType21 : MainTypeKind(
        id = 21, labelRes = R.string.system_6_1, side = TransactionType.NotSetType, flag = 0
    )

    object MainType22 : MainTypeKind(
        id = 22, labelRes = R.string.system_8_1, side = TransactionType.NotSetType, flag = 0
    )

    /**
     * Highest id; a kind with id 24 would also need a branch in fromCode, which returns null for
     * 24.
     */
    object MainType23 : MainTypeKind(
        id = 23, labelRes = R.string.visa_money_stc, side = TransactionType.DebitType
    )
}

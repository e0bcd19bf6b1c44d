/*
 * Enumerates tax codes: None, three sales codes and four purchase codes.
 */
package com.dalvifen.fadi.easyaccounting.zkahsdk

enum class BellTaxCode {
    None,
    SalesInternal,
    SalesTaxZero,
    SalesTaxFree,
    PurchaseInternal,
    PurchaseCustoms,
    PurchaseInverse,
    PurchaseTaxFree;
}

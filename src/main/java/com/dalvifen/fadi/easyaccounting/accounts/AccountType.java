package com.dalvifen.fadi.easyaccounting.accounts;

/**
 * نوع الحساب.
 */
public enum AccountType {
    /** _ALL — عرض جميع الحسابات */
    _ALL,
    /** _ACC — حساب عام */
    _ACC,
    /** _SUP — مورد */
    _SUP,
    /** _CUS — عميل */
    _CUS,
    /** _FROZEN — مُجمَّد */
    _FROZEN
}

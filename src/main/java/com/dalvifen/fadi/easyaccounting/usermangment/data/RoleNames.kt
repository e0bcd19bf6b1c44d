/*
 * Declares the permission names as enum constants; each constant's name is the text that name
 * returns and valueOf accepts, so renaming one changes that text for any value compared with it.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.data

enum class RoleNames {
    BellMain, BellSale, BellPurch, KaidIn, KaidOut, DeptsList, BellSaleBack, BellPurchBack, BellDamage, BellPriceChange, ShowMatReports, BellLessCost, BellPrint, BellNoDateChange, BellMakeTasked, BellExceImport, BellDeleteAllowed, KaidDelete, ChangeTaxSettings, ShowGain, BellChangeAfterPrint, MatEdit, PriceChange, ChangeAppSettings, ShowTotalBillDay, ShowStore, ShowMatMovements, FixStore, InsetStoreBell, ShowCash, Expenses, OpenCash, CurrencyPrice, AccountReport, AddEditAccount, OldDepts, AllAccountsOper, DbResotre, ChangePassword, ShowMatCurrencyPrice, ShowLastBell, ShowMatList, BarcodeDesign, BellOffer, BellDraft
}

/*
 * Declares a fixed set of named keys; each constant's name and ordinal come from its declaration,
 * so renaming or reordering the constants changes them.
 */
package com.dalvifen.fadi.easyaccounting.premium.upgrade_class

enum class ObjectKey {
    selectedPremiumStoreId,
    premiumStoreItemWithOutAny,
    premiumStoreItemWhereClause,
    selectedPremiumStoreItem,
    askType,
    thebell,
    where,
    getMat,
    billTypeId,
    billFactorySummary,
    printingLanguage,
    selectedCashAccountId,
    primaryTransactionSyncId,
    secondaryTransactionSyncId,
    isDoNotSync,
    isNeedToRestart,
    LAST_BROADCAST_ACTION,
    labelItemGroup
}

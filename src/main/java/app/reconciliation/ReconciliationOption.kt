/*
 * Bundles the three isKeep flags (accounting, store, cash) and a storeCalcMethod string as a value
 * object. Equality, hash and text form cover all four values. Two options built from the same
 * arguments compare equal and can stand in for each other as map keys.
 */
package app.reconciliation

class ReconciliationOption(
    isKeepAccountingData: Boolean,
    isKeepStoreData: Boolean,
    isKeepCashData: Boolean,
    val storeCalcMethod: String
) {
    val isKeepAccountingData: Boolean
    val isKeepStoreData: Boolean
    val isKeepCashData: Boolean


    /**
     * Copies the three constructor flags into read-only properties. equals, hashCode and toString
     * read these properties, not the parameters.
     */
    init {
        this.isKeepAccountingData = isKeepAccountingData
        this.isKeepStoreData = isKeepStoreData
        this.isKeepCashData = isKeepCashData
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReconciliationOption) return false
        if (isKeepAccountingData != other.isKeepAccountingData) return false
        if (isKeepStoreData != other.isKeepStoreData) return false
        if (isKeepCashData != other.isKeepCashData) return false
        if (storeCalcMethod != other.storeCalcMethod) return false
        return true
    }

    override fun hashCode(): Int {
        // Each flag contributes 1 or 0. For example, flags true, false, true give 1, then 31*1+0 =
        // 31, then 31*31+1 = 962, before storeCalcMethod is mixed in.
        var result = if (isKeepAccountingData) 1 else 0
        result = 31 * result + if (isKeepStoreData) 1 else 0
        result = 31 * result + if (isKeepCashData) 1 else 0
        result = 31 * result + storeCalcMethod.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountingReconciliationOption(isKeepAccountingData=$isKeepAccountingData, isKeepStoreData=$isKeepStoreData, isKeepCashData=$isKeepCashData, storeCalcMethod=$storeCalcMethod)"
    }
}

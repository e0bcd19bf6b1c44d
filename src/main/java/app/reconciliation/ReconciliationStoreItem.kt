/*
 * Describes one material line used in reconciliation, with its unit, last price and quantity. It
 * is a value object whose equals compares all six fields, with the doubles compared by total
 * order. Its hashCode folds the same six fields, so the two stay consistent.
 */
package app.reconciliation

class ReconciliationStoreItem(
    val matId: Int,
    val matName: String,
    val unitId: Int,
    val unitName: String,
    val lastPrice: Double,
    val qty: Double,


    ) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReconciliationStoreItem) return false

        if (matId != other.matId) return false
        if (matName != other.matName) return false
        if (unitId != other.unitId) return false
        if (unitName != other.unitName) return false
        if (lastPrice.compareTo(other.lastPrice) != 0) return false
        if (qty.compareTo(other.qty) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with the factor 31 in declaration order. Every field used by equals is
        // included here.
        var result = matId
        result = 31 * result + matName.hashCode()
        result = 31 * result + unitId
        result = 31 * result + unitName.hashCode()
        result = 31 * result + lastPrice.hashCode()
        result = 31 * result + qty.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReconciliationStoreItem(matId=$matId, matName=$matName, unitId=$unitId, unitName=$unitName, lastPrice=$lastPrice, qty=$qty)"
    }
}

/*
 * Holds the price and quantity totals of one bill type for a material, plus lookups of those
 * totals by main type.
 */
package quarevo

import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind

/**
 * Price / qty totals for one matId within one main-type kind.
 */
data class QuareVoType(
    val typeId: Int,
    val typeName: String,
    val priceTotal: Double,
    val qtyTotal: Double,
) {
    companion object {
        /**
         * Returns priceTotal of the first entry whose typeId equals mainType.id, or 0.0 when none
         * matches.
         */
        fun getValue(types: List<QuareVoType>, mainType: MainTypeKind): Double {
            return types.firstOrNull { it.typeId == mainType.id }?.priceTotal ?: 0.0
        }
        /**
         * Same lookup as getValue, but yields qtyTotal.
         */
        fun getQty(types: List<QuareVoType>, mainType: MainTypeKind): Double {
            return types.firstOrNull { it.typeId == mainType.id }?.qtyTotal ?: 0.0
        }
    }
}

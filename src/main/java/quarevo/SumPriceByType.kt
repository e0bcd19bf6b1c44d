package quarevo

import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind

/**
 * Aggregated sum/qty per main type.
 */
data class SumPriceByType(
    val mainType: MainTypeKind,
    val sum: Double,
    val qty: Double,
)

/*
 * Bundles the account, date range, selected main types and the qty and value display flags for one
 * report search.
 */
package quarevo

import com.dalvifen.fadi.easyaccounting.public_feature.main_type.model.MainTypeKind
import model.Account

data class SearchQuareVoParameter(
    val account: Account,
    val fromDate: String,
    val toDate: String,
    val selectedTypes: List<MainTypeKind>,
    val showQty: Boolean,
    val showValue: Boolean,
)

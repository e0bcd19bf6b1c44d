package billinfo

import com.dalvifen.fadi.easyaccounting.bells.data.BillInfoFunType

/**
 * One action row of the bill summary dialog: its label, the action it starts and a short value
 * shown beside it.
 */
data class BillInfoFunItem(val label: String, val funType: BillInfoFunType, val value: String)

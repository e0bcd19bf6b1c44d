/*
 * Carries one bill's id, stored type code and cash flag for fixing.
 */
package com.dalvifen.fadi.easyaccounting.fixData

data class BillVatInfoToFix(val id: Int, val type: String, val isCash: Boolean)

/*
 * Holds three names, each empty by default, plus a required show-all-balance flag.
 */
package com.dalvifen.fadi.easyaccounting.pdfreports.prindialogs

data class AdminEmployeeName(
    val admin: String = "",
    val employee: String = "",
    val customer: String = "",
    val showBalanceAll: Boolean
)

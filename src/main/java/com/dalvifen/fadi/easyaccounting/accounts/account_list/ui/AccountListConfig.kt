package com.dalvifen.fadi.easyaccounting.accounts.account_list.ui

/**
 * Configuration for the account list, allowing different display modes
 */
data class AccountListConfig(
    val header: String? = null,
    val showSubmitButton: Boolean = false,
    private val showType: Boolean = true,
    val showActions: Boolean = true,
    private val forceHideAggregateSummary: Boolean = false
) {
    // Keeps the established textual form of this option set
    override fun toString(): String =
        "AccountListItemFragmentOption(header=$header, showSubmitButton=$showSubmitButton, showType=$showType" +
            ", showActions=$showActions, forceHideAggregateSummary=$forceHideAggregateSummary)"
}

/*
 * Holds the display settings for a mat list item: an optional header, plus flags that show the
 * thumb, info, parent, type and actions unless turned off.
 */
package com.dalvifen.fadi.easyaccounting.mats.mat_list.ui

data class MatListItemFragmentOption(
    val header: String? = null,
    val showSubmitButton: Boolean = false,
    val showThumb: Boolean = true,
    val showInfo: Boolean = true,
    val showParent: Boolean = true,
    val showType: Boolean = true,
    val showActions: Boolean = true,
    val forceHideAggregateSummary: Boolean = false,
)

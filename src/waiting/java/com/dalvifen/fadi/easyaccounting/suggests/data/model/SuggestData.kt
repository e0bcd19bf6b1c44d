package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import json.JsonName

/**
 * Both lists are non-null with no default, so an empty result must still be an empty list.
 */
@Keep
data class SuggestData(
    @field:JsonName("Suggest") val Suggest: List<Suggest>,
    @field:JsonName("SuggestResponse") val SuggestResponse: List<SuggestResponse>,
    @field:JsonName("code") val code: Int,
    @field:JsonName("message") val message: String,
    @field:JsonName("ResultData") val ResultData: String,
    @field:JsonName("success") val success: Boolean
)

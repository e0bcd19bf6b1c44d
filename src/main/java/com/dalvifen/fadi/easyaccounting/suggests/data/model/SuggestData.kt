package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Both lists are non-null with no default, so an empty result must still be an empty list.
 */
@Keep
data class SuggestData(
    @field:JsonName("Suggest") val suggest: List<Suggest>,
    @field:JsonName("SuggestResponse") val suggestResponse: List<SuggestResponse>,
    @field:JsonName("code") val code: Int,
    @field:JsonName("message") val message: String,
    @field:JsonName("ResultData") val ResultData: String,
    @field:JsonName("success") val success: Boolean
)

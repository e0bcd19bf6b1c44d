/*
 * Wraps a server reply: a success flag, a numeric code and a message, plus lists of suggestions
 * and their responses.
 */
package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The JSON keys "Suggest", "SuggestResponse" and "ResultData" are capitalised, unlike the keys of
 * the other models.
 */
@Keep
data class SuggestData(
    @field:SerializedName("Suggest") val suggest: List<Suggest>,
    @field:SerializedName("SuggestResponse") val suggestResponse: List<SuggestResponse>,
    @field:SerializedName("code") val code: Int,
    @field:SerializedName("message") val message: String,
    @field:SerializedName("ResultData") val ResultData: String,
    @field:SerializedName("success") val success: Boolean
)

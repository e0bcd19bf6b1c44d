/*
 * Models one reply to a suggestion, tied to it by suggest_id. It carries the response text, its
 * sender and a status, plus an optional link with its own type and message.
 */
package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.dalvifen.fadi.easyaccounting.suggests.utils.LinkType
import com.google.gson.annotations.SerializedName

/**
 * Every field except response, response_from and suggest_id has a default. link_type defaults to
 * the string that LinkType.NONE gives through type(), and the other link fields default to empty.
 */
@Keep
data class SuggestResponse(
    @field:SerializedName("created_at") val created_at: String  ="",
    @field:SerializedName("id") val id: Int = 0,
    @field:SerializedName("response") val response: String,
    @field:SerializedName("response_by") val response_by: String = "",
    @field:SerializedName("response_from") val response_from: Int,
    @field:SerializedName("status") val status: Int = 0,
    @field:SerializedName("suggest_id") val suggest_id: Int,
    @field:SerializedName("updated_at") val updated_at: String  ="",
    @field:SerializedName("link") val link: String ="",
    @field:SerializedName("link_type") val link_type: String = LinkType.NONE.type(),
    @field:SerializedName("link_message") val link_message: String ="",

)

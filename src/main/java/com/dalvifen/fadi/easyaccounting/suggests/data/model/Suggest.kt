package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * id, user_id and both timestamps default to 0 or an empty string, so an instance can be built
 * without them. Every other property has no default and must be given.
 */
@Keep
data class Suggest(
    @field:JsonName("body") val body: String,
    @field:JsonName("title") val title: String,
    @field:JsonName("created_at") val created_at: String  ="",
    @field:JsonName("email") val email: String,
    @field:JsonName("id") val id: Int = 0,
    @field:JsonName("prefix_telegram") val prefix_telegram: String,
    @field:JsonName("prefix_whatsapp") val prefix_whatsapp: String,
    @field:JsonName("country_code") val country_code: String,
    @field:JsonName("telegram") val telegram: String,
    @field:JsonName("type") val type: Int,
    @field:JsonName("updated_at") val updated_at: String  ="",
    @field:JsonName("user_id") val user_id: Int = 0,
    @field:JsonName("whatsapp") val whatsapp: String
)

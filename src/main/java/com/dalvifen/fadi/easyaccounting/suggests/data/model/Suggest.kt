/*
 * Models one suggestion, a titled body with a numeric type, together with the same contact fields
 * as ContactInfo. Gson reads and writes it under the serialized key names.
 */
package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The country key here is "country_code", not the "countryCode" used by ContactInfo. id, user_id
 * and both timestamps default to 0 or empty, so Kotlin callers may leave them out.
 */
@Keep
data class Suggest(
    @field:SerializedName("body") val body: String,
    @field:SerializedName("title") val title: String,
    @field:SerializedName("created_at") val created_at: String  ="",
    @field:SerializedName("email") val email: String,
    @field:SerializedName("id") val id: Int = 0,
    @field:SerializedName("prefix_telegram") val prefix_telegram: String,
    @field:SerializedName("prefix_whatsapp") val prefix_whatsapp: String,
    @field:SerializedName("country_code") val country_code: String,
    @field:SerializedName("telegram") val telegram: String,
    @field:SerializedName("type") val type: Int,
    @field:SerializedName("updated_at") val updated_at: String  ="",
    @field:SerializedName("user_id") val user_id: Int = 0,
    @field:SerializedName("whatsapp") val whatsapp: String
)

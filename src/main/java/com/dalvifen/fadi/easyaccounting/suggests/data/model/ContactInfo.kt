package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Kept from shrinking. Its JSON key is countryCode, while Suggest spells the same value
 * country_code.
 */
@Keep
data class ContactInfo(
    @field:JsonName( "email") val email: String,
    @field:JsonName( "prefix_telegram") val prefix_telegram: String,
    @field:JsonName( "prefix_whatsapp") val prefix_whatsapp: String,
    @field:JsonName( "telegram") val telegram: String,
    @field:JsonName( "whatsapp") val whatsapp: String,
    @field:JsonName( "countryCode") val countryCode: String
)

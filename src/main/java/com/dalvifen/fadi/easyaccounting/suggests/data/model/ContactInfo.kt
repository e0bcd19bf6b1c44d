/*
 * Holds contact details as Gson-mapped fields: an email, Telegram and WhatsApp handles with their
 * prefixes, and a country code.
 */
package com.dalvifen.fadi.easyaccounting.suggests.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ContactInfo(
    @field:SerializedName( "email") val email: String,
    @field:SerializedName( "prefix_telegram") val prefix_telegram: String,
    @field:SerializedName( "prefix_whatsapp") val prefix_whatsapp: String,
    @field:SerializedName( "telegram") val telegram: String,
    @field:SerializedName( "whatsapp") val whatsapp: String,
    @field:SerializedName( "countryCode") val countryCode: String
)

/*
 * Holds one subscription offer as read by Gson: its sku, price and description, payment details
 * for several channels, and dealer contact fields. Each property is bound to the JSON key named in
 * its @SerializedName.
 */
package com.dalvifen.fadi.easyaccounting.payment.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use.
 * Keys missing from the JSON then stay empty strings, while an explicit JSON null still gives
 * null.
 */
@Keep
data class SubscribeOption(
    @SerializedName("sku") val sku:String? = "",
    @SerializedName("price") val price:String? = "",
    @SerializedName("description") val description:String? = "",
    @SerializedName("rajhi") val rajhi:String? = "",
    @SerializedName("rajhi_sn") val rajhi_sn:String? = "",
    @SerializedName("rajhi_iban") val rajhi_iban:String? = "",
    @SerializedName("fatoraty") val fatoraty:String? = "",
    @SerializedName("westron") val westron:String? = "",
    @SerializedName("paypal") val paypal:String? = "",
    @SerializedName("link_value") val link_value:String? = "",
    @SerializedName("link_name") val link_name:String? = "",
    @SerializedName("fawry") val fawry:String? = "",
    @SerializedName("google_play") val googlePlay:String? = "",
    @SerializedName("pay_other") val payOther:String? = "",
    @SerializedName("dealer_mobile") val dealerMobile:String? = "",
    @SerializedName("dealer_whatsapp") val dealerWhatsapp:String? = "",
    @SerializedName("dealer_name") val dealerName:String? = ""
)

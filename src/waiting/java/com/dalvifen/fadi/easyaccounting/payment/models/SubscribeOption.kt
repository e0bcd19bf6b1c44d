package com.dalvifen.fadi.easyaccounting.payment.models

import androidx.annotation.Keep
import e3.c_2

@Keep
data class SubscribeOption(
    @c_2("sku") val sku:String? = "",
    @c_2("price") val price:String? = "",
    @c_2("description") val description:String? = "",
    @c_2("rajhi") val rajhi:String? = "",
    @c_2("rajhi_sn") val rajhi_sn:String? = "",
    @c_2("rajhi_iban") val rajhi_iban:String? = "",
    @c_2("fatoraty") val fatoraty:String? = "",
    @c_2("westron") val westron:String? = "",
    @c_2("paypal") val paypal:String? = "",
    @c_2("link_value") val link_value:String? = "",
    @c_2("link_name") val link_name:String? = "",
    @c_2("fawry") val fawry:String? = "",
    @c_2("google_play") val googlePlay:String? = "",
    @c_2("pay_other") val payOther:String? = "",
    @c_2("dealer_mobile") val dealerMobile:String? = "",
    @c_2("dealer_whatsapp") val dealerWhatsapp:String? = "",
    @c_2("dealer_name") val dealerName:String? = ""
)

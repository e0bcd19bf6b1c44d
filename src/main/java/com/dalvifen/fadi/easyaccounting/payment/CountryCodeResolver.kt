/*
 * Picks a dial-style country code for the user from saved preferences. getCountryCode tries the
 * saved default currency first, mapping it through CountryDialCodes, then the prefix of a saved
 * number, and returns a fixed fallback string when both give empty.
 */
package com.dalvifen.fadi.easyaccounting.payment

import android.content.Context
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.payment.choose_agent.CountryDialCodes

/**
 * Resolves the user's country code based on their mobile phone prefix or currency.
 */
class CountryCodeResolver(private val context: Context) {

    fun getCountryCode(): String {
        val currencyCountryCode = resolveCurrencyCountryCode()
        if (currencyCountryCode.isNotEmpty()) {
            return currencyCountryCode
        }

        val mobileCountryCode = resolveMobileCountryCode()
        if (mobileCountryCode.isNotEmpty()) {
            return mobileCountryCode
        }

        return "00000"
    }

    private fun resolveMobileCountryCode(): String {
        val number =
            PM.getStringWithDefault(PM.names.us, context, "")
        // Requiring more than four characters keeps substring(0, 5) in range.
        if (number.length > 4) {
            // Three prefixes are mapped explicitly, so "0049…" gives "0001"; any other number
            // keeps its first five characters.
            return when (number.substring(0, 4)) {
                "0020" -> "0020"
                "0049" -> "0001"
                "0090" -> "0090"
                else -> number.substring(0, 5)
            }
        }
        return ""
    }

    private fun resolveCurrencyCountryCode(): String {
        val currency = PM.getStringWithDefault(PM.names.DEAFULT_CURRENCY, context, "")
        if (currency.isEmpty()) return ""
        // Keeps only the text after the last dot, so "x.SAR" gives "SAR"; a value without a dot is
        // used whole.
        val currencyCode = currency.substringAfterLast('.')
        val countryPair = CountryDialCodes.getCountryCodes()
            .firstOrNull { it.currencyCodes.contains(currencyCode) }
        // The first matching entry wins, and no match gives empty so that getCountryCode falls
        // through to the number prefix.
        return countryPair?.dialCode ?: ""
    }
}

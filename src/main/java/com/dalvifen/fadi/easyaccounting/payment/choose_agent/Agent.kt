package com.dalvifen.fadi.easyaccounting.payment.choose_agent

/**
 * A country the subscription offers are asked for: its dial code (the country code sent to the
 * server), its name, and the symbol of its currency.
 */
data class Agent(
    val dialCode: String,
    val name: String,
    val currencyCodes: String
)

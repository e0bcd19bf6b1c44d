package com.dalvifen.fadi.easyaccounting.payment

/**
 * Abstract, so it cannot be instantiated; callers go through the companion only.
 */
abstract class PaymentRouter {
    companion object {
        fun launch(country: String, linkType: ConnectType) {
            // Currently does nothing with the given country and link type.
        }

        fun reportConnect(country: String, linkType: ConnectType) = launch(country, linkType)

        fun logConnect(country: String, linkType: ConnectType) = launch(country, linkType)
    }
}

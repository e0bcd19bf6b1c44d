/*
 * Immutable snapshot of billing data: an optional client, fetched product details, the chosen
 * product and known purchases, each defaulting to null or an empty list.
 */
package com.dalvifen.fadi.easyaccounting.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

data class BillingState(
    val billingClient: BillingClient? = null,
    val productDetailsList: List<ProductDetails?> = emptyList(),
    val selectedProductDetails: ProductDetails? = null,
    val purchasesList: List<Purchase> = emptyList()
)

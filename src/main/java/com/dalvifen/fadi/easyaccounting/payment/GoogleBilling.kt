/*
 * Wraps a Play Billing client for one in-app product. Building the object creates and connects the
 * client. A successful connection loads the product details, and that result starts a query of
 * owned purchases, whose unacknowledged ones are acknowledged and consumed. Every result goes into
 * one immutable BillingState, which is replaced with copy and passed to onHandlePurchase.
 * launchPurchaseFlow reads the selected product from that state, so it needs the product query to
 * have finished first.
 */
package com.dalvifen.fadi.easyaccounting.payment

import android.app.Activity
import android.content.Context
import android.util.Log
import billing.PurchaseListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.itextpdf.text.error_messages.MessageLocalization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoogleBilling(
    context: Context,
    private val purchaseListener: PurchaseListener,
    private val onHandlePurchase: (BillingState) -> Unit
) {

    /**
     * Callbacks and GlobalScope coroutines reassign this, so each update copies the current
     * snapshot instead of mutating it.
     */
    private var state = BillingState()
    private val context = context
    /**
     * The client calls this after a billing flow changes purchases. A null list is stored as
     * empty, observers see the new state before PurchaseListener gets the raw result, and these
     * purchases are not passed to handlePurchase.
     */
    private val purchasesListener: PurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
        state = state.copy(purchasesList = list ?: emptyList())
        onHandlePurchase(state)
        purchaseListener.onPurchaseResult(billingResult)
    }

    private fun queryPurchaseHistory() {

        val queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
        state.billingClient?.queryPurchaseHistoryAsync(
            queryPurchaseHistoryParams.build(),
            PurchaseHistoryResponseListener { billingResult, purchaseHistoryRecords ->

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null) {
                    // Each record is logged and handed to handelPurchaseFromHistory. A non-OK
                    // result or a null list does nothing.
                    purchaseHistoryRecords.forEach {
                        Log.d("Billing", "BILLING purchase history: ${it.originalJson}")
                        handelPurchaseFromHistory(it)

                    }
                }
            }
        )
    }

    private fun handelPurchaseFromHistory(historyRecord: PurchaseHistoryRecord) {
        Log.d("Billing", "handelPurchaseFromHistory: ${historyRecord.purchaseToken}")

    }

    private fun initBillingClient() {

        // The client is put into state before connecting, because every later call reaches it
        // through state.billingClient.
        val b=BillingClient.newBuilder(context).setListener(purchasesListener).enablePendingPurchases().build()
        state = state.copy(
            billingClient = b
        )
        Log.d("billing", "BILLING start connection")
        // Because the connection starts in a coroutine, init returns before setup finishes, and
        // nothing later in the chain runs until onBillingSetupFinished.
        GlobalScope.launch {

            startConnection()
        }
    }


    private fun startConnection() {
        state.billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a successful setup starts the product query. Any other response code stops
                // the chain here.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("Billing", "BILLING Start get products")
                    queryProducts()

                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }


    /**
     * This runs only after product details were loaded. The purchase list is stored and published
     * even when the response code is not OK.
     */
    private fun queryLastPurchases() {
        state.billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            { billingPurchasesResult, purchases ->
                state=state.copy(purchasesList = purchases)
                onHandlePurchase(state)

                // One coroutine handles the purchases in order, because handlePurchase suspends
                // while it hands the acknowledgement to the main thread.
                if (billingPurchasesResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                    GlobalScope.launch {
                        purchases.forEach {
                            Log.d("Billing", "BILLING Start consume: ${it.orderId}")

                            handlePurchase(it)
                        }
                    }
                }
            })
    }

    private fun handleAcknowledgedPurchase(
        purchase: Purchase,
        status: PurchaseStatus
    ) {
        Log.d("Billing", "handleAcknowledgedPurchase: ${purchase.orderId}")


    }


    /**
     * A purchase is acknowledged and then consumed only when it is PURCHASED and not yet
     * acknowledged. Pending or already acknowledged purchases are left as they are. Inside this
     * method, the local purchaseListener shadows the constructor's PurchaseListener.
     */
    private suspend fun handlePurchase(purchase: Purchase) {

        // This runs when the client answers the acknowledgement, and it passes the purchase on
        // with PurchasedStatus.
        val purchaseListener: AcknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
            MessageLocalization.getMessage("Purchase acknowledged")
            Log.d("Billing", "BILLING Purchase acknowledged successfully: ${purchase.orderId}")

            Log.d("Billing", "BILLING Start update user active subscription")
            handleAcknowledgedPurchase(purchase, PurchaseStatus.PurchasedStatus)
        }
        val consumeParams =
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                .build()

        state.billingClient?.let { billingClient ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    Log.d("Billing", "BILLING Start acknowledge: ${purchase.orderId}")
                    // Acknowledge purchase
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)

                    // withContext waits only until the asynchronous acknowledge call has been
                    // issued, not until its listener fires, so consumption starts right after.
                    withContext(Dispatchers.Main) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), purchaseListener)
                    }


                    // Consume the purchase
                    state.billingClient?.consumeAsync(
                        consumeParams
                    ) { result: BillingResult, s: String ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d("Billing", "handlePurchase: ${result.responseCode}")

                        }
                    }
                }

            }
        }
    }


    fun launchPurchaseFlow(activity: Activity) {
        // The list holds one entry for the selected product. That entry is null if product details
        // were never loaded.
        val productDetailsParamsList =
            listOf(
                state.selectedProductDetails?.let {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(it)
                        .build()
                }
            )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        val billingResult = state.billingClient?.launchBillingFlow(activity, billingFlowParams)
        Log.d("Billing", "launchThePurchaseFlow: ${billingResult?.responseCode}")
    }


    /**
     * Asks for details of the single in-app product id given here. The purchase query runs only if
     * this request succeeds, so a failed product query also skips acknowledgement.
     */
    fun queryProducts() {
        state.billingClient?.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("easyone12")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            ).build()
        ) { billingResult: BillingResult, productDetailsList: List<ProductDetails?> ->
            if (billingResult
                    .responseCode == BillingClient.BillingResponseCode.OK
            ) {
                state=state.copy(
                    productDetailsList = productDetailsList
                )
                // An empty result keeps any product that was selected earlier. Otherwise the first
                // entry becomes the product that launchPurchaseFlow buys.
                if (productDetailsList.isNotEmpty()) {
                    state=state.copy(selectedProductDetails = productDetailsList.first())

                }

                Log.d("Billing", "BILLING Start get purchases")

                queryLastPurchases()
            }
        }
        // This is called right after the asynchronous request is issued, so the history query does
        // not wait for product details.
        queryPurchaseHistory()
    }

    init {
        initBillingClient()
    }


}

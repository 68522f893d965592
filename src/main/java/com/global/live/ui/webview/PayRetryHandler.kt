/*
 * Recovers Google Play in-app purchases that are still owned but were never consumed.
 * queryAndConfirm connects a BillingClient, lists the owned INAPP purchases and tries to consume
 * each one. A successful consume leads to the backend confirm call; a failed consume leads to the
 * backend verify call, which calls confirm in turn when the server reports the purchase consumed.
 * If either backend call fails, the purchase is added to a JSON list under "confirm_data" in the
 * common preferences so it can be retried later, and each step logs a "pay_event" analytics event.
 * Call destroy to end the billing connection.
 */
package com.global.live.ui.webview

import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.global.base.ext.mainThread
import com.global.base.json.live.PayDataJson
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.background.AppInstances
import com.global.live.utils.LiveConfig
import com.solvevio.json.JSON

/**
 * onPurchasesUpdated is required by the billing builder's listener but does nothing, so purchases
 * are only seen through the query in queryPurchases.
 */
class PayRetryHandler(val context: Context) : PurchasesUpdatedListener {
    /**
     * Set by queryAndConfirm; handlePurchase dereferences it with !!, so it must run only after
     * that call.
     */
    var mBillingClient: BillingClient? = null

    val liveApi = LiveApi()

    /**
     * Set by the caller before queryAndConfirm; when true and no owned purchases are found, the
     * "pay_data" preference is reset to an empty string.
     */
    var isMainRetry = false

    /**
     * Builds a new client on every call, and only moves on to querying when setup returns OK.
     */
    fun queryAndConfirm() {
        mBillingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other setup code ends the flow silently, with no retry of the connection.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                }
            }

            // A lost connection is ignored, so pending query or consume callbacks may simply never
            // arrive.
            override fun onBillingServiceDisconnected() {

            }
        })
    }

    private fun queryPurchases() {
        mBillingClient?.apply {
            // Only the returned list is checked, not billingResult; each purchase in it is handled
            // on its own.
            queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            ) { billingResult, list ->
                if (list.isNotEmpty()) {
                    for (purchase in list) {
                        handlePurchase(purchase)
                    }
                } else if (isMainRetry) {
                    // Runs only when the list is empty; a non-empty list leaves "pay_data"
                    // untouched even in a main retry.
                    AppInstances.getCommonPreference().edit().putString("pay_data", "").apply()
                }
            }

        }
    }


    /**
     * Consuming first means a later backend failure can't be recovered through Play again, which
     * is why confirmApi and verifyApi save failed purchases to preferences.
     */
    private fun handlePurchase(purchase: Purchase) {
        mBillingClient!!.apply {
            consumeAsync(
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            ) { billingResult, purchaseToken ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The backend confirm is started before the event is logged and runs
                    // asynchronously.
                    confirmApi(purchase, billingResult, purchaseToken)
                    if (!purchase.accountIdentifiers?.obfuscatedAccountId.isNullOrEmpty()) {
                        liveEvent(
                            context, "pay_event", "Google_Retry_OrderId_Not_Empty",
                            hashMapOf(
                                "sku" to if (purchase.skus.size > 0) purchase.skus[0] else "",
                                "order_id" to (purchase.accountIdentifiers?.obfuscatedAccountId
                                    ?: ""),
                                "responseCode" to billingResult.responseCode.toString(),
                                "debugMessage" to billingResult.debugMessage.toString(),
                                "purchaseToken" to purchaseToken,
                                "googleOrderId" to purchase.orderId
                            )
                        )
                    } else {
                        liveEvent(
                            context, "pay_event", "Google_Retry_OrderId_Empty",
                            hashMapOf(
                                "sku" to if (purchase.skus.size > 0) purchase.skus[0] else "",
                                "responseCode" to billingResult.responseCode.toString(),
                                "debugMessage" to billingResult.debugMessage.toString(),
                                "purchaseToken" to purchaseToken,
                                "googleOrderId" to purchase.orderId
                            )
                        )
                    }
                } else {
                    // Any non-OK consume result, including a purchase that is not yet paid, goes
                    // to server-side verification instead.
                    verifyApi(purchase, billingResult)
                }
            }
        }

    }

    /**
     * 消耗成功
     */
    private fun confirmApi(purchase: Purchase, billingResult: BillingResult, purchaseToken: String) {
        // Reached from handlePurchase after a successful consume, and from verifyApi when the
        // server reports the purchase as consumed.
        var sku = ""
        if (TextUtils.isEmpty(purchase.accountIdentifiers?.obfuscatedAccountId)) {
            liveEvent(
                context, "pay_event", "Google_Retry_ObfuscatedAccountId_Empty",
                hashMapOf(
                    "sku" to if (purchase.skus.size > 0) purchase.skus[0] else "",
                    "order_id" to (purchase.accountIdentifiers?.obfuscatedAccountId ?: ""),
                    "responseCode" to billingResult.responseCode.toString(),
                    "debugMessage" to billingResult.debugMessage.toString(),
                    "purchaseToken" to purchase.purchaseToken,
                    "googleOrderId" to purchase.orderId
                )
            )
        }


        // Only the first SKU is sent; for skus ["a", "b"] sku becomes "a", and for an empty list
        // it stays "".
        if (purchase.skus.size > 0) {
            sku = purchase.skus[0]
        }

        // A missing account identifier is sent as "" rather than null.
        var orderId = purchase.accountIdentifiers?.obfuscatedAccountId
        if (orderId == null) orderId = ""

        // Sends the app order id, the Google order id, the "googlepay" channel, the token and the
        // SKU; callbacks are delivered on the main thread.
        liveApi.liveOrderConfirm(
            orderId, purchase.orderId, "googlepay",
            purchase.purchaseToken, sku
        ).mainThread().subscribe({
            // Only status 1 marks the user as having paid; other statuses are still logged as an
            // API success.
            if (it.status == 1) {
                LiveConfig.liveConfig.has_pay = true
            }
            //api成功
            liveEvent(
                context, "pay_event", "Google_Retry_Api_Success",
                hashMapOf(
                    "sku" to sku,
                    "status" to it.status.toString(),
                    "order_id" to (purchase.accountIdentifiers?.obfuscatedAccountId ?: ""),
                    "responseCode" to billingResult.responseCode.toString(),
                    "debugMessage" to billingResult.debugMessage.toString(),
                    "purchaseToken" to purchaseToken,
                    "googleOrderId" to purchase.orderId
                )
            )

        }, {
            // Error path: reads the stored retry list, which is absent or empty on first use, so
            // the new entry starts a fresh list.
            val gson = AppInstances.getCommonPreference()
                .getString("confirm_data", "")
            var payJson = ArrayList<PayDataJson>()
            if (!gson.isNullOrEmpty()) {
                payJson = JSON.parseArray(gson, PayDataJson::class.java) as ArrayList<PayDataJson>
            }
            val obj = PayDataJson()
            obj.orderId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
            obj.token = purchase.purchaseToken
            obj.googleOrderId = purchase.orderId
            obj.sku = sku
            // The duplicate check relies on PayDataJson equality, so repeated failures for the
            // same purchase don't pile up only if equals compares these fields.
            if (!payJson.contains(obj)) {
                payJson.add(obj)
            }
            // The whole list is rewritten, replacing the previous JSON.
            AppInstances.getCommonPreference().edit()
                .putString("confirm_data", JSON.toJSONString(payJson)).apply()

            //api失败
            liveEvent(
                context, "pay_event", "Google_Retry_Api_Failed",
                hashMapOf(
                    "sku" to sku,
                    "order_id" to (purchase.accountIdentifiers?.obfuscatedAccountId ?: ""),
                    "failed_msg" to it.message.toString(),
                    "responseCode" to billingResult.responseCode.toString(),
                    "debugMessage" to billingResult.debugMessage.toString(),
                    "purchaseToken" to purchaseToken,
                    "googleOrderId" to purchase.orderId
                )
            )
        })
    }

    /**
     * 消耗失败 走的自建平台验证
     */
    private fun verifyApi(purchase: Purchase, billingResult: BillingResult) {
        // Same SKU and order id derivation as confirmApi: first SKU or "", missing account id
        // becomes "".
        var sku = ""
        if (purchase.skus.size > 0) {
            sku = purchase.skus[0]
        }
        var orderId = purchase.accountIdentifiers?.obfuscatedAccountId
        if (orderId == null) orderId = ""
        liveApi.liveOrderVerify(
            orderId, purchase.orderId, "googlepay",
            purchase.purchaseToken, sku
        ).mainThread().subscribe({
            // consumption_state 1 means the server considers the purchase consumed, so the flow
            // proceeds to confirm.
            if (it.consumption_state == 1) {
                liveEvent(
                    context, "pay_event", "Google_Verify_Success",
                    hashMapOf(
                        "sku" to sku,
                        "order_id" to (purchase.accountIdentifiers?.obfuscatedAccountId ?: ""),
                        "responseCode" to billingResult.responseCode.toString(),
                        "debugMessage" to billingResult.debugMessage.toString(),
                        "purchaseToken" to purchase.purchaseToken,
                        "googleOrderId" to purchase.orderId
                    )
                )
                // The purchase's own token is passed, since no consume token exists on this path.
                confirmApi(purchase, billingResult, purchase.purchaseToken)
            } else {
                // Any other state is logged only; the purchase is not stored for retry and stays
                // owned in Play, so the next queryAndConfirm will find it again.
                liveEvent(
                    context, "pay_event", "Google_Verify_Failed",
                    hashMapOf(
                        "sku" to sku,
                        "order_id" to (purchase.accountIdentifiers?.obfuscatedAccountId ?: ""),
                        "responseCode" to billingResult.responseCode.toString(),
                        "debugMessage" to billingResult.debugMessage.toString(),
                        "purchaseToken" to purchase.purchaseToken,
                        "googleOrderId" to purchase.orderId
                    )
                )
            }
        }, {
            // Network or server error: the purchase is saved like in confirmApi's error path but
            // flagged isNeedVerify.
            var payJson = ArrayList<PayDataJson>()
            val gson = AppInstances.getCommonPreference()
                .getString("confirm_data", "")
            if (!gson.isNullOrEmpty()) {
                payJson = JSON.parseArray(gson, PayDataJson::class.java) as ArrayList<PayDataJson>
            }
            val obj = PayDataJson()
            obj.orderId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
            obj.token = purchase.purchaseToken
            obj.googleOrderId = purchase.orderId
            obj.sku = sku
            obj.isNeedVerify = true
            if (!payJson.contains(obj)) {
                payJson.add(obj)
            }
            AppInstances.getCommonPreference().edit()
                .putString("confirm_data", JSON.toJSONString(payJson)).apply()
            // Immediately hands the stored list to PayApiRetryHandler instead of waiting for a
            // later run.
            PayApiRetryHandler().confirmApi(context)
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {

    }

    /**
     * Ends the connection but keeps the client reference; a new queryAndConfirm builds a fresh
     * client anyway.
     */
    fun destroy() {
        mBillingClient?.endConnection()
    }
}

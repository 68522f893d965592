/*
 * Drives one purchase of a one-off product through the Play Billing library, from creating a
 * server order to confirming it with the server. createOrder gets a product code and order id from
 * the server, and purchase connects a new BillingClient. queryPurchases, querySkuDetails and pay
 * then find the product and open the billing screen with the server order id attached.
 * onPurchasesUpdated receives the result, and handlePurchase, verifyApi and confirmAPI consume the
 * purchase and confirm it with the server. Outcomes reach the PayCallback as 0 on confirmed, -1 on
 * failure or -2 on cancel, and most steps log a "pay_event" analytics event using the shared
 * orderId and skuId. When a server call fails, the purchase is saved under the "confirm_data"
 * preference and passed to PayApiRetryHandler.
 */
package com.global.live.ui.webview

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.global.base.PayCallback
import com.global.base.ext.mainThread
import com.global.base.json.live.PayDataJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.background.AppInstances
import com.global.live.common.LiveConfigHelper
import com.global.live.process.GameHandler
import com.global.live.process.IPCInstance
import com.global.live.ui.live.event.ChargeSuccessEvent
import com.global.live.ui.me.PayTestActivity
import com.global.live.utils.LiveConfig
import com.global.live.widget.Loading
import com.solvevio.json.JSON
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus

/**
 * The handler registers itself as the billing client's purchase listener, so results of the flow
 * it starts come back to onPurchasesUpdated. context must be an Activity, because pay casts it to
 * one. A null from is sent as "live" when the order is created.
 */
class PayHandler(val context: Context, var productId: String, var callback: PayCallback, val from: String? = "live", val fromPage: String? = "live") : PurchasesUpdatedListener {

    /**
     * Counts consume retries for the whole instance, and nothing here resets it. That allows at
     * most two extra consume attempts across all purchases handled by one PayHandler.
     */
    var retry = 0

    /**
     * A fresh client is built on every purchase call, so the field is null before that.
     * querySkuDetails, pay and handlePurchase dereference it with !!, so they may only run after
     * purchase has set it.
     */
    var mBillingClient: BillingClient? = null

    // 下单接口
    fun createOrder() {
        // The loading indicator shown here is dismissed either in the error branch below or at the
        // start of purchase.
        Loading.showLoading(context)
        liveApi.liveCreateOrder(productId, "googlepay", from
                ?: "live", fromPage)
                .mainThread().subscribe({
                    // Only an order that carries a googlepay_code moves on to billing. Any other
                    // successful response ends the flow here without a callback.
                    if (!it.googlepay_code.isNullOrEmpty()) {
                        // skuId and orderId are stored before purchase starts, because every later
                        // analytics event reads them. order_id is asserted non-null, so a response
                        // that lacks it throws inside this subscriber.
                        skuId = it.googlepay_code.orEmpty()
                        orderId = it.order_id!!
                        purchase(it.googlepay_code.orEmpty(), it.order_id!!)
                        val params = hashMapOf<String, Any?>()
                        params["googlepay_code"] = it.googlepay_code.orEmpty()
                        params["skuId"] = skuId
                        params["order_id"] = orderId
                        context.liveEvent("pay_event", "Google_Create_Order_Success", params)
                    }
                }, {
                    // When creating the order fails, the loader is closed, the failure is logged,
                    // and a toast is shown. The PayCallback is not invoked on this path.
                    Loading.dismiss(context)
                    val params = hashMapOf<String, Any?>()
                    params["productId"] = productId
                    params["failed_msg"] = it.message.toString()
                    context.liveEvent("pay_event", "Google_Create_Order_Failed", params)
                    ToastUtil.showLENGTH_SHORT(it)
                })

    }

    // 发起支付
    fun purchase(outCode: String, orderIdParams: String) {
        // Closes the loader from createOrder before the billing connection and screen take over. A
        // call after isEnd is set stops right after this.
        Loading.dismiss(context)
        if (isEnd) return
        // this is set as the PurchasesUpdatedListener, so the launchBillingFlow in pay reports
        // back to onPurchasesUpdated on this same object.
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(this)
                .build()
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a setup that returns OK continues to queryPurchases. Any other code logs an
                // error event and shows a toast with the code and message, and the callback is
                // never reached.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    queryPurchases(outCode, orderIdParams)
                    val params = hashMapOf<String, Any?>()
                    params["responseCode"] = billingResult.responseCode.toString()
                    params["debugMessage"] = billingResult.debugMessage
                    params["order_id"] = orderId
                    context.liveEvent("pay_event", "Google_BillingResult_Success", params)
                } else {
                    val params = hashMapOf<String, Any?>()
                    params["responseCode"] = billingResult.responseCode.toString()
                    params["debugMessage"] = billingResult.debugMessage
                    params["order_id"] = orderId
                    context.liveEvent("pay_event", "Google_BillingResult_error", params)
                    ToastUtil.showLENGTH_SHORT("BillingClient ${billingResult.responseCode} ${billingResult.debugMessage}")

                }
            }

            // A lost connection is ignored, with no reconnect and no callback.
            override fun onBillingServiceDisconnected() {
            }
        })


    }

    // 查询已购买的商品
    private fun queryPurchases(purchaseId: String, orderIdParams: String) {
        if (isEnd) return
        XLLog.e(PayTestActivity.TAG, purchaseId)
        // Asks for purchases of one-off ("inapp") products the user already owns. The
        // BillingResult is ignored, and the list, possibly null, goes straight to querySkuDetails.
        mBillingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        ) { _: BillingResult?, purchases: List<Purchase>? -> querySkuDetails(purchaseId, orderIdParams, purchases) }
    }


    // 查询sku详情并且校验订单
    fun querySkuDetails(purchaseId: String, orderIdParams: String, purchases: List<Purchase>?) {
        // Owned purchases found here are handed to PayRetryHandler to be processed apart from this
        // flow. The new purchase continues either way, so old and new purchases are handled side
        // by side.
        if (purchases?.isNotEmpty() == true) {
            PayRetryHandler(context).queryAndConfirm()
        }
        // purchaseId is the googlepay_code from the server, not the server order id. It is the
        // only product requested, and it is queried as a one-off product type.
        val skuList: MutableList<String?> = ArrayList()
        skuList.add(purchaseId)
        val params = SkuDetailsParams.newBuilder()
        // Product id Product type: subs(subscription)/inapp(one-off products)
        params.setSkusList(skuList).setType("inapp")
        mBillingClient!!.querySkuDetailsAsync(params.build()) { billingResult: BillingResult, skuDetailsList: List<SkuDetails?>? ->
            Log.e(
                    PayTestActivity.TAG, "onSkuDetailsResponse code = " + billingResult.responseCode + " ,  msg = " +
                    billingResult.debugMessage + " , skuDetailsList = " + skuDetailsList
            )
            // A null or empty result calls back -1 and logs "Google_sku_empty". A non-empty list
            // is scanned for an entry whose sku matches purchaseId.
            if (skuDetailsList?.isNotEmpty() == true) {
                var skuDetails: SkuDetails? = null
                // When several entries match, the last one wins. For example, [A, B] with
                // purchaseId B selects B, while [A] with purchaseId B leaves skuDetails null,
                // which leads to -1 and "Google_sku_null".
                for (skuDetails1 in skuDetailsList) {
                    Log.e(PayTestActivity.TAG, "onSkuDetailsResponse skuDetails = $skuDetails1")
                    if (purchaseId == skuDetails1!!.sku) {
                        skuDetails = skuDetails1
                    }
                }
                if (skuDetails != null) {
                    pay(skuDetails, orderIdParams)
                    val params = hashMapOf<String, Any?>()
                    params["skuId"] = skuId
                    params["order_id"] = orderId
                    context.liveEvent("pay_event", "Google_sku_pay", params)
                } else {
                    callback.onPayResult(-1, null, orderId, null)
                    val params = hashMapOf<String, Any?>()
                    params["skuId"] = skuId
                    params["order_id"] = orderId
                    context.liveEvent("pay_event", "Google_sku_null", params)
                }
            } else {
                callback.onPayResult(-1, null, orderId, null)
                val params = hashMapOf<String, Any?>()
                params["skuId"] = skuId
                params["order_id"] = orderId
                context.liveEvent("pay_event", "Google_sku_empty", params)
            }
        }
    }

    // 调起google支付界面
    private fun pay(skuDetails: SkuDetails, orderIdParams: String) {
        if (isEnd) return
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderIdParams)
                .build()

        // The launch result is only logged here. The outcome of the purchase itself arrives later
        // in onPurchasesUpdated.
        val response = mBillingClient!!.launchBillingFlow(context as Activity, billingFlowParams)
        val params = hashMapOf<String, Any?>()
        params["skuId"] = skuId
        params["code"] = response.responseCode.toString()
        params["order_id"] = orderId
        context.liveEvent("pay_event", "Google_sku_pay_result", params)

        // orderIdParams is the order_id that createOrder passed in, so it matches orderId unless
        // orderId was reassigned after that. A mismatch is logged as "Order_Id_Conflict".
        if (orderIdParams != orderId) {
            val params1 = hashMapOf<String, Any?>()
            params1["orderIdParams"] = orderIdParams
            params1["order_id"] = orderId
            params1["code"] = response.responseCode.toString()
            context.liveEvent("pay_event", "Order_Id_Conflict", params1)
        }
    }


    // 支付回调，校验订单
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The log line comes before the isEnd check, so results that arrive after the flow has
        // ended are still logged.
        Log.e(PayTestActivity.TAG, "onPurchasesUpdated code = " + billingResult.responseCode + " ,  msg = " +
                billingResult.debugMessage)
        if (isEnd) return
        // An OK result with a list sends each purchase to handlePurchase. No callback is made
        // here, because success is reported only once confirmAPI gets a server status. An OK
        // result with a null list is not a cancel, so it falls into the last branch and reports
        // -1.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // will handle server verification, consumables, and updating the local cache purchases

            for (purchase in purchases) {
                handlePurchase(purchase)
                val params = hashMapOf<String, Any?>()
                params["order_id"] = purchase.accountIdentifiers?.obfuscatedAccountId
                params["skuId"] = skuId
                params["responseCode"] = billingResult.responseCode.toString()
                params["debugMessage"] = billingResult.debugMessage
                params["googleOrderId"] = purchase.orderId
                params["purchaseToken"] = purchase.purchaseToken
                context.liveEvent("pay_event", "Google_purchasesUpdated_Success", params)
            }

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            callback.onPayResult(-2, null, orderId, null)
            // A cancel is logged twice: once as a "cancel"/"order" event with pay_type 1, and once
            // as a "pay_event" with the billing details.
            val cancelParams = hashMapOf<String, Any?>()
            cancelParams["order_id"] = orderId
            cancelParams["skuId"] = skuId
            cancelParams["pay_type"] = 1
            context.liveEvent("cancel", "order", cancelParams)
            val params = hashMapOf<String, Any?>()
            params["order_id"] = orderId
            params["skuId"] = skuId
            params["responseCode"] = billingResult.responseCode.toString()
            params["debugMessage"] = billingResult.debugMessage
            if (purchases?.isNotEmpty() == true) {
                params["purchaseToken"] = purchases[0].purchaseToken
                params["googleOrderId"] = purchases[0].orderId
                params["order_id"] = purchases[0].accountIdentifiers?.obfuscatedAccountId
            }
            context.liveEvent("pay_event", "Google_purchasesUpdated_Cancel", params)
        } else {
            // Handle any other error codes.
            callback.onPayResult(-1, null, orderId, null)
            // Any other response code reports -1 and is logged with the same fields as a cancel,
            // including the first purchase's details when there are any.
            val params = hashMapOf<String, Any?>()
            params["order_id"] = orderId
            params["skuId"] = skuId
            params["responseCode"] = billingResult.responseCode.toString()
            params["debugMessage"] = billingResult.debugMessage
            if (purchases?.isNotEmpty() == true) {
                params["purchaseToken"] = purchases[0].purchaseToken
                params["googleOrderId"] = purchases[0].orderId
                params["order_id"] = purchases[0].accountIdentifiers?.obfuscatedAccountId
            }
            context.liveEvent("pay_event", "Google_purchasesUpdated_error", params)
        }
    }

    /**
     * Consumes the purchase with its token, so a one-off product can be bought again. Server
     * confirmation is attempted on both the success and failure paths of the consume.
     */
    private fun handlePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        mBillingClient!!.consumeAsync(consumeParams) { billingResult: BillingResult, purchaseToken: String? ->
            Log.d("payHandler", "handlePurchase")
            // A successful consume goes straight to confirmAPI.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val params = hashMapOf<String, Any?>()
                params["sku"] = if (purchase.skus.size > 0) purchase.skus[0] else ""
                params["order_id"] = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                params["skuId"] = skuId
                params["responseCode"] = billingResult.responseCode.toString()
                params["debugMessage"] = billingResult.debugMessage
                params["purchaseToken"] = purchase.purchaseToken
                params["googleOrderId"] = purchase.orderId
                context.liveEvent("pay_event", "Google_consumeAsync_success", params)
                confirmAPI(purchase, billingResult)

            } else {
                // A failed consume retries while retry is below 2. For example, the first failure
                // moves retry from 0 to 1 and consumes again, the second moves it to 2 and
                // consumes again, and the third makes no retry.
                if (retry < 2) {
                    retry++
                    handlePurchase(purchase)
                }
                // verifyApi runs on every failed consume, including those that trigger a retry. So
                // one purchase can be verified more than once.
                verifyApi(purchase, billingResult)

                val params = hashMapOf<String, Any?>()
                params["sku"] = if (purchase.skus.size > 0) purchase.skus[0] else ""
                params["order_id"] = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                params["skuId"] = skuId
                params["responseCode"] = billingResult.responseCode.toString()
                params["debugMessage"] = billingResult.debugMessage
                params["purchaseToken"] = purchase.purchaseToken
                params["googleOrderId"] = purchase.orderId
                context.liveEvent("pay_event", "Google_consumeAsync_Failed", params)
            }
        }
    }

    private fun verifyApi(purchase: Purchase, billingResult: BillingResult) {
        val sku = if (purchase.skus.size > 0) purchase.skus[0] else ""
        liveApi.liveOrderVerify(purchase.accountIdentifiers?.obfuscatedAccountId ?: "",
                purchase.orderId, "googlepay", purchase.purchaseToken, sku).mainThread()
                .subscribe({
                    val params = hashMapOf<String, Any?>()
                    params["sku"] = if (purchase.skus.size > 0) purchase.skus[0] else ""
                    params["order_id"] = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    params["skuId"] = skuId
                    params["responseCode"] = billingResult.responseCode.toString()
                    params["debugMessage"] = billingResult.debugMessage
                    params["purchaseToken"] = purchase.purchaseToken
                    params["googleOrderId"] = purchase.orderId
                    // Only a consumption_state of 1 moves on to confirmAPI. Any other value is
                    // only logged, and no callback is made.
                    if (it.consumption_state == 1) {
                        context.liveEvent("pay_event", "Google_Verify_Success", params)
                        confirmAPI(purchase, billingResult)
                    } else {
                        context.liveEvent("pay_event", "Google_Verify_Failed", params)
                    }
                }, {

                    // On a network error, the stored "confirm_data" JSON list is loaded, or
                    // started empty. A record marked isNeedVerify is added, the list is written
                    // back, and PayApiRetryHandler is asked to send it.
                    val str = AppInstances.getCommonPreference().getString("confirm_data", "")
                    val arrayList = if (!str.isNullOrEmpty()) {
                        JSON.parseArray(str, PayDataJson::class.java) as ArrayList
                    } else {
                        ArrayList<PayDataJson>()
                    }
                    val json = PayDataJson()
                    json.orderId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    json.token = purchase.purchaseToken
                    json.googleOrderId = purchase.orderId
                    json.sku = if (purchase.skus.size > 0) purchase.skus[0] else ""
                    json.isNeedVerify = true
                    // Duplicates are skipped by using contains, which relies on how PayDataJson
                    // defines equality.
                    if (!arrayList.contains(json))
                        arrayList.add(json)
                    AppInstances.getCommonPreference().edit().putString("confirm_data", JSON.toJSONString(arrayList)).apply()
                    PayApiRetryHandler().confirmApi(context)
                })
    }

    /**
     * Both stay "" until createOrder succeeds, and every analytics event reads them rather than
     * the purchase's own values.
     */
    var orderId = ""
    var skuId = ""
    val liveApi = LiveApi()

    // 校验订单api
    private fun confirmAPI(purchase: Purchase, billingResult: BillingResult) {

        if (TextUtils.isEmpty(purchase.accountIdentifiers?.obfuscatedAccountId)) {
            val params = hashMapOf<String, Any?>()
            params["sku"] = if (purchase.skus.size > 0) purchase.skus[0] else ""
            params["order_id"] = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
            params["skuId"] = skuId
            params["responseCode"] = billingResult.responseCode.toString()
            params["debugMessage"] = billingResult.debugMessage
            params["purchaseToken"] = purchase.purchaseToken
            params["googleOrderId"] = purchase.orderId
            context.liveEvent("pay_event", "Google_ObfuscatedAccountId_Empty", params)
        }
        val sku = if (purchase.skus.size > 0) purchase.skus[0] else ""
        liveApi.liveOrderConfirm(purchase.accountIdentifiers?.obfuscatedAccountId ?: "",
                purchase.orderId, "googlepay", purchase.purchaseToken, sku).mainThread()
                .subscribe({
                    // Status 1 marks the user as having paid and reports 0 with the coin value. It
                    // posts ChargeSuccessEvent and restarts the live config. The game config is
                    // refreshed only when curGameRoomId is 0, meaning no game room is active.
                    if (it.status == 1) {
                        LiveConfig.getLiveConfig().has_pay = true
                        callback.onPayResult(0, null, purchase.accountIdentifiers?.obfuscatedAccountId
                                ?: "", it.coin)
                        EventBus.getDefault().post(ChargeSuccessEvent())
                        //不在游戏房间时，拉取游戏活动
                        if (IPCInstance.getInstance().curGameRoomId == 0L) {
                            GameHandler.refreshMainConfig()
                        }
                        LiveConfigHelper.startConfig(context)
                    } else {
                        callback.onPayResult(-1, null, purchase.accountIdentifiers?.obfuscatedAccountId
                                ?: "", null)
                    }
                    val params = hashMapOf<String, Any?>()
                    params["status"] = it.status.toString()
                    params["sku"] = if (purchase.skus.size > 0) purchase.skus[0] else ""
                    params["order_id"] = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    params["skuId"] = skuId
                    params["responseCode"] = billingResult.responseCode.toString()
                    params["debugMessage"] = billingResult.debugMessage
                    params["purchaseToken"] = purchase.purchaseToken
                    params["googleOrderId"] = purchase.orderId
                    context.liveEvent("pay_event", "Google_consumeApi_Success", params)
                }, {
                    // On a network error, the same "confirm_data" queue is updated, this time
                    // without isNeedVerify, and PayApiRetryHandler is triggered. A toast shows the
                    // error, and the callback is not invoked.
                    val str = AppInstances.getCommonPreference().getString("confirm_data", "")
                    val arrayList = if (!str.isNullOrEmpty()) {
                        JSON.parseArray(str, PayDataJson::class.java) as ArrayList
                    } else {
                        ArrayList<PayDataJson>()
                    }
                    val json = PayDataJson()
                    json.orderId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    json.token = purchase.purchaseToken
                    json.googleOrderId = purchase.orderId
                    json.sku = if (purchase.skus.size > 0) purchase.skus[0] else ""
                    if (!arrayList.contains(json))
                        arrayList.add(json)
                    AppInstances.getCommonPreference().edit().putString("confirm_data", JSON.toJSONString(arrayList)).apply()
                    PayApiRetryHandler().confirmApi(context)
                    ToastUtil.showLENGTH_SHORT(it)
                    val params = hashMapOf<String, Any?>()
                    params["sku"] = if (purchase.skus.size > 0) purchase.skus[0] else ""
                    params["order_id"] = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    params["skuId"] = skuId
                    params["failed_msg"] = it.message.toString()
                    params["responseCode"] = billingResult.responseCode.toString()
                    params["debugMessage"] = billingResult.debugMessage
                    params["purchaseToken"] = purchase.purchaseToken
                    params["googleOrderId"] = purchase.orderId
                    context.liveEvent("pay_event", "Google_consumeApi_Failed", params)
                })
    }

    /**
     * When true, purchase, queryPurchases, pay and onPurchasesUpdated return early.
     * querySkuDetails, handlePurchase, verifyApi and confirmAPI do not check it.
     */
    var isEnd = false
    fun destroy() {
    }

}

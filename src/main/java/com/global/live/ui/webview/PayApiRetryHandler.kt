/*
 * Retries server handling of purchase records kept locally as a JSON array under the confirm_data
 * preference key. confirmApi loads that array and routes each record either to verify, which
 * checks the purchase and on success passes it to confirm, or straight to confirm, which reports
 * the result. Successful responses remove the record from storage and log an analytics event,
 * while failed requests leave it stored for the next confirmApi call.
 */
package com.global.live.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import com.global.base.ext.mainThread
import com.global.base.json.live.PayDataJson
import com.global.base.json.live.StatusJson
import com.global.base.json.live.VerifyJson
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.background.AppInstances
import com.global.live.utils.LiveConfig
import com.solvevio.json.JSON

class PayApiRetryHandler {
    val liveApi : LiveApi by lazy {
        LiveApi()
    }
    fun confirmApi(context: Context) {
        val list = mutableListOf<PayDataJson>()
        // An absent or empty value means there are no pending records, so the loop runs zero
        // times.
        val sp = AppInstances.getCommonPreference().getString("confirm_data", "")

        if (!sp.isNullOrEmpty()) {
            list.addAll(JSON.parseArray(sp, PayDataJson::class.java))
        }
        for (mpd in list) {
            // Only an explicit true goes to verify; false or null goes to confirm. Example: stored
            // [A with true, B with null] sends A to verify and B to confirm.
            if (mpd.isNeedVerify == true) {
                verify(mpd,context)
            } else {
                confirm(mpd,context)
            }
        }
    }
    private fun verify(mpd: PayDataJson,context: Context) {
        // A null orderId is sent as an empty string, with googlepay as the channel.
        liveApi.liveOrderVerify(mpd.orderId ?: "", mpd.googleOrderId, "googlepay", mpd.token, mpd.sku)
            .mainThread()
            .subscribe({ it: VerifyJson ->
                val map = HashMap<String, Any?>()
                map["sku"] = mpd.sku
                map["order_id"] = mpd.orderId
                map["purchaseToken"] = mpd.token
                map["googleOrderId"] = mpd?.googleOrderId
                // Only consumption_state 1 forwards the record to confirm, which removes it later.
                // Any other value drops the record now, so it is never retried.
                if (it.consumption_state == 1) {
                    confirm(mpd,context)
                    context.liveEvent("pay_event", "Google_Verify_Success", map)
                } else {
                    //如果校验失败，则从本地记录中移除该订单数据
                    context.liveEvent("pay_event", "Google_Verify_Failed", map)
                    // Reads storage again instead of reusing the list from confirmApi, so removals
                    // already written by finished callbacks are kept. remove drops the first
                    // element equal to mpd.
                    val list = mutableListOf<PayDataJson>()
                    val sp = AppInstances.getCommonPreference().getString(
                        "confirm_data", ""
                    )
                    if (!sp.isNullOrEmpty()) {
                        list.addAll(JSON.parseArray(sp, PayDataJson::class.java))
                    }
                    list.remove(mpd)
                    AppInstances.getCommonPreference().edit()
                        .putString("confirm_data", JSON.toJSONString(list)).apply()
                }
            }, {

            })
    }

    @SuppressLint("CheckResult")
    private fun confirm(mpd: PayDataJson,context: Context) {
        // 更新本地订单消息记录并且通知服务器充值结果。
        //如果上报成功则从订单中移除该订单
        liveApi.liveOrderConfirm(mpd.orderId ?: "", mpd.googleOrderId, "googlepay", mpd.token, mpd.sku)
            .mainThread()
            .subscribe({ it: StatusJson ->
                if (it.status == 1) {
                    // has_pay is set only for status 1, but the record is removed below for any
                    // status.
                    LiveConfig.getLiveConfig().has_pay = true
                }
                //移除已上报支付订单
                val list = mutableListOf<PayDataJson>()
                val sp = AppInstances.getCommonPreference().getString(
                    "confirm_data", ""
                )
                if (!sp.isNullOrEmpty()) {
                    list.addAll(JSON.parseArray(sp, PayDataJson::class.java))
                }
                list.remove(mpd)
                AppInstances.getCommonPreference().edit()
                    .putString("confirm_data", JSON.toJSONString(list)).apply()

                val map = HashMap<String, Any?>()
                map["status"] = it.status.toString()
                map["sku"] = mpd.sku
                map["order_id"] = mpd.orderId
                map["purchaseToken"] = mpd.token
                map["googleOrderId"] = mpd?.googleOrderId
                context.liveEvent("pay_event", "Google_Api_Confirm_Retry_Success", map)
            }, {
                // The error path leaves storage untouched, so the record stays for the next
                // confirmApi run.
                val map = HashMap<String, Any?>()
                map["sku"] = mpd.sku
                map["order_id"] = mpd.orderId
                map["purchaseToken"] = mpd.token
                map["googleOrderId"] = mpd?.googleOrderId
                context.liveEvent("pay_event", "Google_Api_Confirm_Retry_Failed", map)
            })
    }
}

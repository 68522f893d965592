/*
 * Lets the user gift a dress-up item (a vehicle effect, chat bubble or frame) to another member.
 * It logs a popup event, asks for confirmation in a dialog, and on confirm calls the send API tied
 * to the activity's lifecycle. Both methods decide the item kind the same way: a non-zero vfx id
 * means car, otherwise a positive dmk_bubble id means bubble, otherwise frame. Status 1 opens a
 * chat with the recipient and can finish the activity. Status 2 opens the wallet with a source tag
 * for that item kind.
 */
package com.global.live.utils

import android.app.Activity
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.PrivilegeJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.widget.GLAlertDialog

/**
 * 装扮赠送
 */
object EquipSendUtils {
    /**
     * One LiveApi shared by every call, created on first use.
     */
    val liveApi: LiveApi by lazy { LiveApi() }

    /***
     * 赠送
     * @param memberJson
     * @param privilegeJson
     * @param from 渠道
     */
    fun equipSend(activity: Activity, memberJson: MemberJson, privilegeJson: PrivilegeJson, from: String?, isFinish: Boolean = false) {
        val map = HashMap<String, Any>()
        // A missing vfx or id becomes 0. The vfx check runs first, so an item with vfx id 5 and
        // bubble id 3 is reported as "car".
        val vfxId = privilegeJson.vfx?.id ?: 0
        if (vfxId != 0L) {
            map["type"] = "car"
        } else {
            var dmkId = privilegeJson.dmk_bubble?.id ?: 0
            if (dmkId > 0L) {
                map["type"] = "bubble"
            } else {
                map["type"] = "frame"
            }
        }
        map["way"] = "send"
        // The type/way map is sent as the "show_popup" event under "dress" before the dialog
        // appears.
        activity.liveEvent("show_popup", "dress", map)
        // The dialog cannot be dismissed by back or outside taps, and only its confirm action
        // sends the item.
        GLAlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage(activity.getString(R.string.Do_you_want_to_sent_it_to, memberJson.name))
            .setConfirm(R.string.Confirm) {
                // This path always passes currency_type 0, while direct callers of
                // privilegeEquipSend default to null.
                privilegeEquipSend(activity, memberJson, privilegeJson, from, isFinish, 0)
            }
            .show()
    }

    /***
     * 赠送
     * @param memberJson
     * @param privilegeJson
     * @param from 渠道
     * @param currency_type
     */
    fun privilegeEquipSend(activity: Activity, memberJson: MemberJson, privilegeJson: PrivilegeJson, from: String?, isFinish: Boolean = false, currency_type: Int? = null) {
        // The request is bound to the activity's lifecycle and delivered on the main thread. The
        // activity is passed to progressSubscribe along with the handler.
        liveApi.privilegeEquipSend(privilegeJson.privilege_id, memberJson.id, from, currency_type)
            .compose(RxLifecycleUtil.bindUntilEvent(activity))
            .mainThread()
            .progressSubscribe({
                // A null response, or any status other than 1 or 2, leads to no action in this
                // handler.
                if (it != null && it.status == 1) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Success)
                    //赠送成功
                    val dmkId = privilegeJson.dmk_bubble?.id ?: 0
                    // For a bubble, the chat opens with the response content and code 1009. Any
                    // other item opens a plain chat.
                    if (dmkId > 0L) {
                        //是泡泡
                        ChatProxy.open(activity, memberJson, null, it.content, 1009)
                    } else {
                        ChatProxy.open(activity, memberJson)
                    }
                    // The activity finishes only after the chat has been started.
                    if (isFinish) {
                        activity.finish()
                    }
                } else if (it != null && it.status == 2) {
                    //2   余额不足
                    ToastUtil.showLENGTH_LONG_CENTER(activity.getString(R.string.Insufficient_balance))
                    // The wallet source tag follows the same vfx, then bubble, then frame priority
                    // as equipSend, and recharge_num is passed along.
                    val vfxId = privilegeJson.vfx?.id ?: 0
                    if (vfxId != 0L) {
                        OpenWalletUtils.openWallet(activity, "store_send_car", it.recharge_num)
                    } else {
                        val dmkId = privilegeJson.dmk_bubble?.id ?: 0
                        if (dmkId > 0) {
                            OpenWalletUtils.openWallet(activity, "store_send_bumble", it.recharge_num)
                        } else {
                            OpenWalletUtils.openWallet(activity, "store_send_frame", it.recharge_num)
                        }
                    }
                }
            }, activity)
    }
}

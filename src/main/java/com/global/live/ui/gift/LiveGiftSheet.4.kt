package com.global.live.ui.gift

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.global.base.HiyaBase
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftLevelResult
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.sheet.BottomWrapSheet
import com.solvevio.common.PathManager
import com.solvevio.util.MD5Utils
import java.io.File

class LiveGiftSheet: BottomWrapSheet(), View.OnClickListener {

    interface OnSendGiftSuccess {
        fun onSendSuccess(gift: GiftJson?, cnt: Int, content: String)
    }

    private var onSendGiftSuccess: OnSendGiftSuccess? = null
    var curIndex = 0
    var layoutManager: GridLayoutManager? = null
    private var isNeedShowGuide = 0
    var animY: ObjectAnimator? = null
    var curMicType = 0
    private var curCount = 0
    var isInPk = false

    var curPage = 0
    var curLevel: GiftLevelResult? = null

    // isBag == 1 when the gift was sent from the backpack.
    private fun handleSendResult(res: SendGiftResult, isBag: Int) {
        // Only statuses 2, 3, 4 and 5 are failures; any other value, including unknown ones, takes
        // the success path.
        when (res.status) {
            2 -> {
                GLAlertDialog.Builder(context)
                    .setMessage(resources.getString(R.string.no_balance))
                    .setCancel(R.string.cancel)
                    .setConfirm(R.string.Recharge) { v: View -> openRecharge(res, v) }
                    .show()
            }

            3 -> {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)
            }

            5 -> {
                GLAlertDialog.Builder(context)
                    .setMessage(resources.getString(R.string.Insufficient_gift_quantity))
                    .setCancel(R.string.cancel) { v -> openCountInput(v) }
                    .setConfirm(R.string.Confirm) { v -> sendMaxCount(res, v) }
                    .show()
            }

            4 -> {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.faild_send_backpack))
            }

            else -> {
                RoomInstance.getInstance().setSendCount(curCount)
                // The combo effect is skipped on post-detail, chat and group-chat screens, even
                // for combo gifts.
                if (curGift?.is_combo == true && !HiyaBase.isPostDetailsActivity(context)
                    && !HiyaBase.isChatActivity(context)
                    && !HiyaBase.isChatGroupActivity(context)
                ) {
                    // A null level counts as 3, so the first argument is true only for a known
                    // level below 3.
                    val level = curGift?.level ?: 3
                    showGiftBatter(level < 3, result = res)
                }
                isNeedShowGuide = 0
                animY?.cancel()
                if (isBag == 1) {
                    // Only backpack sends update the remaining count; a null remain_cnt shows as
                    // 0.
                    curView?.refreshCnt(res.remain_cnt ?: 0)
                }
                onSendGiftSuccess?.onSendSuccess(curGift, curCount, res.content ?: "")
                if (!HiyaBase.isPostDetailsActivity(context)) {
                    when (curGift?.type) {
                        1, 2, 3 -> {
                            // The animation file is looked up under the MD5 of show_url in
                            // liveAnimationDir; a missing file only raises a toast and does not
                            // block the send.
                            val fileName = MD5Utils.getMd5Key(curGift?.show_url)
                            val path = PathManager.getInstance().liveAnimationDir + fileName
                            if (!File(path).exists()) {
                                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.gift_downloading))
                            }
                        }
                    }
                }
                HiyaBase.adjustEventUtilsSendGiftSend?.invoke()
            }
        }
        // Runs for every status, failures included, so the shown coins and tickets always follow
        // the server's values; null tickets become 0.0.
        refreshCoins(res.coins, res.tickets ?: 0.0)
    }

    private fun openRecharge(res: SendGiftResult, v: View) {
        // The first matching screen decides the wallet source tag, so keep the order of these
        // checks.
        if (HiyaBase.isLiveRoom(context)) {
            HiyaBase.openWallet(
                context,
                "room_gift_notenough",
                res.recharge_num,
                null,
                "roomSendGiftNotEnough"
            )
        } else if (HiyaBase.isChatActivity(context)) {
            HiyaBase.openWallet(
                context,
                "chat_gift_notenough",
                res.recharge_num,
                null,
                "imSendGiftNotEnough"
            )
        } else if (context is LiveGameActivity) {
            HiyaBase.openWallet(context, "room_gift_notenough", res.recharge_num)
        } else if (HiyaBase.isPostDetailsActivity(context)) {
            HiyaBase.openWallet(context, "feed_gift_notenough", res.recharge_num)
        } else {
            HiyaBase.openWallet(context, "gift_notenough", res.recharge_num)
        }
    }

    private fun openCountInput(v: View) {
        val sheet = InputgiftCntSheet(context as Activity)
        sheet.showOption()
        // The entered count replaces the current one and the gift is sent again.
        sheet.setOnSetData { count ->
            setCount(count)
            sendGift()
        }
    }

    private fun sendMaxCount(res: SendGiftResult, v: View) {
        // A null max_cnt falls back to 1, so the retry always sends at least one gift.
        val max = res.max_cnt ?: 1
        setCount(max)
        sendGift()
    }

    private fun showSendError(t: Throwable) {
        ToastUtil.showLENGTH_SHORT(t)
    }

}

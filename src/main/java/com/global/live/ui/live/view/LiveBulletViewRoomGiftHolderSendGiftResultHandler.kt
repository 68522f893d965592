/*
 * Reacts to a gift-send result by its status code. Status 1 records a send event with
 * AdjustEventTracker. Status 2 shows an insufficient-balance toast and opens the wallet from the
 * bullet view's context with the recharge amount. Statuses 3 and 4 show failure toasts.
 */
package com.global.live.ui.live.view

import com.global.base.HiyaBase
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.utils.adjust.AdjustEventTracker

internal class LiveBulletViewRoomGiftHolderSendGiftResultHandler(private val bulletView: LiveBulletView) : Function1<SendGiftResult, Unit> {
    override fun invoke(result: SendGiftResult) {
        // Any other status does nothing, because the when has no else branch.
        when (result.status) {
            1 -> AdjustEventTracker.sendGift()

            2 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Insufficient_balance)
                HiyaBase.openWallet(bulletView.context, "live_danmaku_+1", result.recharge_num)
            }

            3 -> {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)
            }
            4 -> ToastUtil.showLENGTH_SHORT(R.string.faild_send_backpack)
        }
    }
}

/*
 * Handles a return-gift send result with the same status-to-toast mapping as the room gift
 * handler, but opens the wallet under its own source tag. Afterwards, it reloads the return-gift
 * list for left-side sends.
 */
package com.global.live.ui.live.view

import com.global.base.HiyaBase
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.utils.adjust.AdjustEventTracker

internal class LiveBulletViewRoomReturnGiftHolderSendGiftResultHandler(private val bulletView: LiveBulletView, private val isLeft: Boolean, private val holder: LiveBulletView.RoomReturnGiftHolder) : (SendGiftResult) -> Unit {
    override fun invoke(result: SendGiftResult) {
        when (result.status) {
            1 -> AdjustEventTracker.sendGift()

            2 -> {
                ToastUtil.showLENGTH_SHORT(R.string.Insufficient_balance)
                HiyaBase.openWallet(bulletView.context, "live_danmaku_sendback", result.recharge_num)
            }

            3 -> {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)
            }
            4 -> ToastUtil.showLENGTH_SHORT(R.string.faild_send_backpack)
        }

        // This reload runs for every status, including unknown ones, as long as the holder still
        // has an item.
        if (isLeft && holder.item != null)
            holder.getReturnGiftList(holder.item!!)
    }
}

/*
 * When a return-gift list request fails, lowers the first return gift's count locally and
 * refreshes the holder's left side once the count reaches zero.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson

internal class LiveBulletViewRoomReturnGiftHolderReturnGiftListErrorHandler(private val msgJson: MsgJson, private val holder: LiveBulletView.RoomReturnGiftHolder) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        msgJson.recvGiftPushData?.also { data ->
            if ((data.return_gifts?.size ?: 0) <= 1)
                return@also
            if (data.union_msg_id != holder.item?.recvGiftPushData?.union_msg_id)
                return@also
            val gift = data.return_gifts!![0]
            // The cnt >= 1 guard keeps the count from going negative: 1 becomes 0 and triggers
            // setLeft, while 3 becomes 2 with no redraw.
            if (gift.cnt >= 1) {
                gift.cnt = gift.cnt - 1
                if (gift.cnt == 0) {
                    holder.setLeft(gift)
                }
            }
        }
    }
}

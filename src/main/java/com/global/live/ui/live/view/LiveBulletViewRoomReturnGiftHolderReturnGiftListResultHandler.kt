/*
 * Copies the first entry of a fetched return-gift list into the message's first return gift, then
 * redraws the holder's left side. It works only on messages with more than one return gift, and
 * only while the holder still shows the same message id.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.MsgJson
import com.global.base.json.live.ReturnGiftDataJson

internal class LiveBulletViewRoomReturnGiftHolderReturnGiftListResultHandler(private val msgJson: MsgJson, private val holder: LiveBulletView.RoomReturnGiftHolder) : (ReturnGiftDataJson?) -> Unit {
    override fun invoke(json: ReturnGiftDataJson?) {
        msgJson.recvGiftPushData?.also { data ->
            if ((data.return_gifts?.size ?: 0) <= 1)
                return@also
            // only update if the holder still shows the same message
            if (data.union_msg_id != holder.item?.recvGiftPushData?.union_msg_id)
                return@also
            // A null or empty response leaves the existing gift untouched.
            if (json == null || json.gifts.isNullOrEmpty())
                return@also
            val gift = data.return_gifts!![0]
            // Count and id are copied even when gift_map has no entry for that id. In that case
            // the details stay stale and setLeft is not called.
            gift.cnt = json.gifts!![0].cnt
            gift.gift_id = json.gifts!![0].gift_id
            json.gifts!![0].gift_map?.get(gift.gift_id)?.also {
                gift.thumbUrl = it.thumb_url
                gift.name = it.name
                gift.show_url = it.show_url
                gift.type = it.type
                gift.sound = it.sound
                gift.svga_avatar_key = it.svga_avatar_key
                gift.avatar_location = it.avatar_location
                gift.show_effect_avatar = it.show_effect_avatar
                gift.cost = it.cost
                // Stamps the update with the current wall-clock time in milliseconds.
                gift.time = System.currentTimeMillis()

                holder.setLeft(gift)
            }
        }
    }
}

/*
 * Opens the live-room gift bottom sheet through two overloads. Both record the current time in
 * OpenRoomUtils.startGiftTime, then build a LiveGiftSheet from the source, the target member list
 * and giftUserJson's banner map. The first overload takes a nullable room id, a free gift id and a
 * callback, and returns the sheet. The second takes a Boolean guide flag and returns nothing.
 */
package com.global.live.utils

import android.content.Context
import com.global.base.json.live.GiftUserJson
import com.global.live.api.live.RoomLiveApi
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.widget.sheet.BottomWrapSheet

object GiftUitls {
    /**
     * One RoomLiveApi shared by every call, created on first use.
     */
    val roomLiveApi: RoomLiveApi by lazy { RoomLiveApi() }

    fun showGiftInfo(
        context: Context,
        room_id: Long?,
        showNewGift: (() -> Unit)?,
        giftUserJson: GiftUserJson,
        mid: Long?,
        from: String?,
        selectIndex: Int = -1,
        segmentIndex: Int = -1,
        isShowGude: Int = 0,
        midList: ArrayList<Long> = arrayListOf(),
        gift_id: Long? = null,
    ): BottomWrapSheet {
        // The timestamp is written before the sheet is built, so it marks when the gift flow
        // began.
        OpenRoomUtils.startGiftTime = System.currentTimeMillis()
        val liveGiftSheet = LiveGiftSheet(context, from, midList = midList, gift_id_banner_map = giftUserJson.gift_id_banner_map)
        // A null room_id is sent to the sheet as 0.
        liveGiftSheet.show(giftUserJson, room_id ?: 0, selectIndex, segmentIndex, isShowGude = isShowGude, freeGiftId = gift_id)
        // A null gift_id counts as 0 and registers no callback. A gift_id of 12 makes showNewGift
        // run, if it is non-null, when the sheet reports a successful send.
        if ((gift_id ?: 0) > 0L) {
            liveGiftSheet.setOnSendGiftSuccess { showNewGift?.invoke() }
        }
        return liveGiftSheet
    }

    /***
     * @param midList 送礼给指定人
     */
    fun showGiftInfo(
        context: Context,
        room_id: Long,
        giftUserJson: GiftUserJson,
        from: String?,
        selectIndex: Int = -1,
        segmentIndex: Int = -1,
        isShowGude: Boolean = false,
        midList: ArrayList<Long> = arrayListOf(),
    ) {
        OpenRoomUtils.startGiftTime = System.currentTimeMillis()
        // The Boolean guide flag is turned into the Int the sheet expects: true becomes 1 and
        // false becomes 0.
        LiveGiftSheet(context, from, midList = midList, gift_id_banner_map = giftUserJson.gift_id_banner_map).show(
            giftUserJson,
            room_id,
            selectIndex,
            segmentIndex,
            isShowGude = if (isShowGude) 1 else 0,
        )
    }
}

/*
 * Turns a gift-received push into a MsgJson of the given type and delivers it to the gift view's
 * pending record or to the bullet list. The gift and every return gift are looked up in the push's
 * own gift_map. Any miss drops the whole message. Once per view, a miss shows a not-supported
 * toast, or, when no gift config is cached, fetches the room's gift list into LiveConfig. Return
 * gifts are filled in place from their map entries before delivery.
 */
package com.global.live.ui.live.view

import com.global.base.ext.mainThread
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.RecvGiftPushJson
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.utils.LiveConfig

internal class GiftRecvCallback(private val type: Int, private val liveView: BaseLiveContentView) :
    (RecvGiftPushJson) -> Unit {
    override fun invoke(recvGiftPushJson: RecvGiftPushJson) {
        var msgJson = MsgJson();
        msgJson.recvGiftPushData = recvGiftPushJson;
        msgJson.extra = 1;
        msgJson.type = type;
        var giftJson =
            recvGiftPushJson?.gift_map?.get(recvGiftPushJson?.gift_id)


        // isShowSupport is set even when only the fetch ran, so later misses in this view never
        // toast, even after the config has loaded.
        if (giftJson == null) {
            if (!liveView.isShowSupport) {
                if (LiveConfig.giftConfig != null) {
                    ToastUtil.showLENGTH_SHORT(liveView.resources.getString(R.string.gift_not_support))
                } else {
                    liveView.roomApi.giftList(
                        liveView.roomJson?.mid,
                        liveView.roomDetailJson!!.room_info.room_id
                    )
                        .mainThread()
                        .subscribe({
                            // Only the cache is filled; this message stays dropped, and the error
                            // callback ignores failures.
                            LiveConfig.giftConfig = it.gifts;
                        }, {

                        });
                }
                liveView.isShowSupport = true
            }
            return
        }
        msgJson?.recvGiftPushData?.gift = giftJson;
        if (msgJson?.recvGiftPushData?.return_gifts != null && !msgJson?.recvGiftPushData?.return_gifts.isNullOrEmpty()) {
            var listR = msgJson?.recvGiftPushData?.return_gifts!!;
            for (gift: GiftMsgJson in listR) {
                var giftJsonReturn =
                    recvGiftPushJson?.gift_map?.get(gift.gift_id)
                if (giftJsonReturn == null) {
                    if (!liveView.isShowSupport) {
                        if (LiveConfig.giftConfig != null) {
                            ToastUtil.showLENGTH_SHORT(liveView.resources.getString(R.string.gift_not_support))
                        } else {
                            liveView.roomApi.giftList(
                                liveView.roomJson?.mid,
                                liveView.roomDetailJson!!.room_info.room_id
                            )
                                .mainThread()
                                .subscribe({
                                    LiveConfig.giftConfig = it.gifts
                                }, {

                                });
                        }
                        liveView.isShowSupport = true
                    }
                    // This is a return, not a continue: one unknown return gift drops the whole
                    // message, even after earlier entries were filled.
                    return
                }
                gift.thumbUrl = giftJsonReturn.thumb_url
                gift.name = giftJsonReturn.name
                gift.show_url = giftJsonReturn.show_url
                gift.type = giftJsonReturn.type
                gift.sound = giftJsonReturn.sound
                gift.svga_avatar_key = giftJsonReturn.svga_avatar_key
                gift.avatar_location = giftJsonReturn.avatar_location
                gift.show_effect_avatar = giftJsonReturn.show_effect_avatar
                gift.cost = giftJsonReturn.cost
                // Each return gift is stamped with the local receive time in milliseconds.
                gift.time = System.currentTimeMillis()
            }
        }

        // The pending record is looked up by union_msg_id; when there is no record, the message is
        // discarded.
        var callData = liveView.live_gift_new_view?.getGfitRecv(recvGiftPushJson.union_msg_id)

        if (callData != null) {
            if (callData.isShow != true) {
                // When the record is not yet shown, the message is parked on it instead of
                // reaching the bullet list now.
                callData.gfitRecv = msgJson;
            } else {
                // Posting runs addMsg on the view's UI thread after the current work finishes.
                liveView.post {
                    liveView.liveBulletView.addMsg(msgJson);
                }
            }
        }
    }
}

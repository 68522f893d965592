/*
 * Fills an incoming gift message from the gift, its receiver and the source gift message, and
 * marks moreMember when the gift went to several members. It also stamps the message from a shared
 * counter and builds a dedup key. For ACTION_GIFT_NOTIFY it goes to onGiftNotify. Otherwise the
 * source may be queued in EffectManager and the filled message goes to the gift view.
 */
package com.global.live.ui.live.view

import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftMsgJson
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.EffectManager

import kotlin.jvm.internal.Ref

internal class GiftMsgUpdater(
    private val giftJson: GiftJson,
    private val member: MemberJson,
    private val giftMsgJson: GiftMsgJson,
    private val list: ArrayList<MemberJson>,
    private val msgTime: Ref.LongRef,
    private val type: Int,
    private val view: BaseLiveContentView
) : (GiftMsgJson) -> Unit {

    override fun invoke(msgJson: GiftMsgJson) {
        msgJson.thumbUrl = giftJson.thumb_url
        msgJson.name = giftJson.name
        msgJson.show_url = giftJson.show_url
        msgJson.hd_show_url = giftJson.hd_show_url
        msgJson.type = giftJson.type
        msgJson.to_members?.clear()
        msgJson.to_members?.add(member)
        msgJson.sound = giftJson.sound
        msgJson.svga_avatar_key = giftJson.svga_avatar_key
        msgJson.avatar_location = giftJson.avatar_location
        msgJson.show_effect_avatar = giftJson.show_effect_avatar
        msgJson.activity = giftJson.activity
        msgJson.to_mid_show_url = giftJson.to_mid_show_url
        // This is read before gift is overwritten below, so avatars come from the incoming
        // message's own gift and not from the source's.
        msgJson.avatars = msgJson.gift?.avatars
        msgJson.blind_level = giftJson.blind_level
        msgJson.is_star_gift = giftMsgJson.is_star_gift
        msgJson.pag_url = giftMsgJson.pag_url
        msgJson.pag_info = giftMsgJson.pag_info
        msgJson.gift = giftMsgJson.gift
        // This is only set when there is more than one receiver, and it is never reset to false
        // here.
        if (this.list.size > 1) {
            msgJson.moreMember = true
        }
        // The shared counter is raised first, so an element of 0 stamps time 1.
        this.msgTime.element = this.msgTime.element + 1L
        msgJson.time = this.msgTime.element
        // The receiver at index 0 is the member added above. Gift 5, sender 7, receiver 9 and
        // count 3 give the key "5793". Null parts appear as "null".
        msgJson.key =
            ("" + msgJson.gift_id + msgJson.member?.id + msgJson.to_members?.get(0)?.id + giftMsgJson.cnt)
        msgJson.cash_back_list = giftMsgJson.cash_back_list
        if (this.type == LiveAction.ACTION_GIFT_NOTIFY) {
            this.view.onGiftNotify(msgJson)
        } else {
            // Source types 0 and 4 skip EffectManager but still reach the gift view.
            if (giftMsgJson.type != 0 && giftMsgJson.type != 4) {
                EffectManager.getInstance().addGiftMsg(giftMsgJson)
            }
            this.view.live_gift_new_view?.onGiftMsg(msgJson)
        }
    }
}

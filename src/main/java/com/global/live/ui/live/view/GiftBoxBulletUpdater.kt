/*
 * Fills a gift message with the gift's display fields and one receiver and stamps it from a shared
 * counter. For that receiver it also folds the critical counts into the blind gift entries, then
 * sends a wrapper of type ACTION_GIFT_BOX_BULLET to the live bullet view. The blind list is
 * changed in place.
 */
package com.global.live.ui.live.view

import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.MsgJson
import com.global.live.room.utils.LiveAction

import kotlin.jvm.internal.Ref

internal class GiftBoxBulletUpdater(
    private val giftJson: GiftJson,
    private val member: MemberJson,
    private val time: Ref.LongRef,
    private val view: BaseLiveContentView
) : (GiftMsgJson) -> Unit {

    override fun invoke(msgJson: GiftMsgJson) {
        msgJson.thumbUrl = giftJson.thumb_url
        msgJson.name = giftJson.name
        msgJson.show_url = giftJson.show_url
        msgJson.type = giftJson.type
        // The receiver list is cleared and then holds only this member. If it is null, it stays
        // null.
        msgJson.to_members?.clear()
        msgJson.to_members?.add(member)
        msgJson.sound = giftJson.sound
        msgJson.svga_avatar_key = giftJson.svga_avatar_key
        msgJson.avatar_location = giftJson.avatar_location
        msgJson.show_effect_avatar = giftJson.show_effect_avatar
        msgJson.activity = giftJson.activity
        // The counter is shared through the ref, so each call takes the next number. An element of
        // 9 stamps 10.
        this.time.element = this.time.element + 1L
        msgJson.time = this.time.element
        // Add critical counts for this receiver onto the matching blind gift entries
        msgJson.critical_blind_gift_list?.forEach { mMsg ->
            val justId = member.id
            // Every critical entry whose gift_id and to_mid match adds its count to each matching
            // blind entry. A blind entry for gift 3 with count 2 plus one matching critical count
            // of 5 becomes 7. A null critical count adds 0, and a null blind count stays null.
            msgJson.blind_gift_list?.forEach {
                if (mMsg.gift_id == it.gift_id && mMsg.to_mid == justId) {
                    it.gift_cnt = it.gift_cnt?.plus(mMsg.gift_cnt ?: 0L)
                }
            }
        }
        val itemBulletJson = MsgJson().apply {
            giftMsgJson = msgJson
            this.member = msgJson.member
            type = LiveAction.ACTION_GIFT_BOX_BULLET
        }
        this.view.liveBulletView.addMsg(itemBulletJson)
    }
}

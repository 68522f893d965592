/*
 * Copies the gift's display fields and a single receiver onto an incoming gift message and gives
 * it a fresh sequence time. It then posts a type 30014 wrapper carrying the same sender to the
 * live bullet view.
 */
package com.global.live.ui.live.view

import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.MsgJson

import kotlin.jvm.internal.Ref

internal class GiftBadgeFirstBulletUpdater(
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
        // If to_members is null, no receiver is recorded. Otherwise the list ends up holding only
        // this member.
        msgJson.to_members?.clear()
        msgJson.to_members?.add(member)
        msgJson.sound = giftJson.sound
        msgJson.svga_avatar_key = giftJson.svga_avatar_key
        msgJson.avatar_location = giftJson.avatar_location
        msgJson.show_effect_avatar = giftJson.show_effect_avatar
        msgJson.activity = giftJson.activity
        // The increment happens before the read, so two calls on a ref starting at 0 stamp 1 and
        // 2.
        this.time.element = this.time.element + 1L
        msgJson.time = this.time.element
        val itemBulletJson = MsgJson().apply {
            giftMsgJson = msgJson
            this.member = msgJson.member
            type = 30014
        }
        this.view.liveBulletView.addMsg(itemBulletJson)
    }
}

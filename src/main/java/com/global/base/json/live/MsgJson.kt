/*
 * A wide message record read by Moshi: a type number plus many optional payload slots, such as
 * members, text with language maps, gift, image, PK and room sub-objects. Each property either has
 * a default or is nullable. Five nullable ones have no default, and the no-argument constructor
 * supplies them.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.gift.GoodsInfoMsgJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MsgJson(
    var type: Int = 0,
    var member: MemberJson?,
    var to_member: MemberJson?,
    var msg: String? = null,
    var msg_map: LanguageJson? = null,
    var ct: Long = 0L,
    var pos: Int = 0,
    var giftMsgJson: GiftMsgJson?,
    var cnt: Int = 0,
    var prize_name: String?,
    var activity: String?,
    var user_type: Int = 0,
    var url: String? = null,
    var kind: Int? = null,
    var number: Int = 0,
    var extra: Int = 0,
    var img: String? = null,
    var img_w: Int? = null,
    var img_h: Int? = null,
    var ext: Any? = null,
    var recvGiftPushData: RecvGiftPushJson? = null,
    var pushMsgJson: PushMsgJson? = null,
    var at_member: MemberJson? = null,
    var follow_member: MemberJson? = null,
    var close_status: Int? = null,
    var name_map: LanguageJson? = null,
    var group_id: Long? = null,
    var thumbUrl: String? = null,
    var jump_url: String? = null,
    var pkRoomResJson: PkRoomResJson? = null,
    var pkRoomBombJson: PkRoomBombJson? = null,
    var pkRoomDrinksJson: PkRoomDrinksJson? = null,
    var pkFristBloodMesJson: PkFristBloodMesJson? = null,
    var pkFristBloodJson: PkFristBloodJson? = null,
    var pkRoomMedicalBoxResJson: PkRoomMedicalBoxResJson? = null,
    var from: String? = null,
    var updateRoomTypeJson: UpdateRoomTypeJson? = null,
    var onlookers_type: Int? = null,
    var liveBroadCastBulletMesJson: LiveBroadCastBulletMesJson? = null,
    var liveBlindCardGiftBulletMesJson: LiveBlindCardGiftBulletMesJson? = null,
    var highlight_msg: String? = null,
    var room_id: Long? = null,
    var source: String? = null,
    var room_info_msg: RoomInfoMsgJson? = null,
    var live_count: Int? = null,
    var goodsInfoMsgJson: GoodsInfoMsgJson? = null,
    var color: ArrayList<String>? = null,
    var is_star_user: Boolean? = null,
    var icon: String? = null,
    var emoji: EmojiJson? = null,
    var ari_mid: Long? = null,
    var lucky_type: Int? = null,
    var pk_new_info: PkNewJson? = null
) {
    // Builds an empty message to fill in later. It passes null for the five properties without
    // defaults, so every other property takes its declared default (type 0, ct 0, msg null and so
    // on).
    constructor() : this(member = null, to_member = null, giftMsgJson = null, prize_name = null, activity = null)
    // Declared in the body, so time is outside the primary constructor: equals, hashCode, toString
    // and copy ignore it, and copy() yields 0.
    var time: Long = 0L
}

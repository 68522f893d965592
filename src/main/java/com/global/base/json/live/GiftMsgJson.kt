/*
 * Carries one gift message: the sender, the receivers, the gift and its counts, plus optional
 * lucky, blind-box, naming and effect data. The Moshi annotation has an adapter generated for it.
 * Nullable fields with no default, such as member or msg, must still be passed when the class is
 * built in Kotlin. The body properties giftJson and moreMember sit outside the primary
 * constructor, so copy, equals, hashCode and toString ignore them. deepCopy sets both on the copy
 * and gives it fresh outer lists, while list elements, gift_map and the List-typed fields stay
 * shared with this message.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftMsgJson(
    var id: Long = 0L,
    var member: MemberJson?,
    var to_members: ArrayList<MemberJson>?,
    var msg: String?,
    var gift_id: Long = 0L,
    var anchor_income: Long = 0L,
    var thumbUrl: String?,
    var show_url: String?,
    var name: String?,
    var cnt: Int = 0,
    var time: Long = 0L,
    var type: Int = 0,
    var is_all: Boolean = false,
    var to_members_num: Int = 0,
    var sound: String? = null,
    var show_effect_avatar: Boolean?,
    var avatar_location: AvatarLocationJson?,
    var svga_avatar_key: String?,
    var key: String?,
    var kind: Int? = null,
    var room_id: Long? = null,
    var cost: Long? = null,
    var union_msg_id: Long? = null,
    var gfitRecv: MsgJson? = null,
    var isShow: Boolean? = null,
    var activity: Boolean? = null,
    var show_type: Int = 0,
    var url: String? = null,
    var pk_gift: Boolean? = null,
    var gift_list: ArrayList<GiftMsgNeedTopJson>? = null,
    var play_cnt: Int = 0,
    var addCnt: Int = 0,
    var isMoreMember: Boolean = false,
    var blind_type: Int = 0,
    var to_mid_show_url: String? = null,
    var get_coins: Int? = null,
    var banner_bg: String? = null,
    var pk_level: Int? = null,
    var lucky: Boolean? = null,
    var cash_back_list: List<GiftLuckJson>? = null,
    var total_cash_back: Long? = null,
    var total_rate: Long? = null,
    var lucky_level: Long? = null,
    var flag_list: List<String>? = null,
    var reward_list: List<GiftSuitRewardJson>? = null,
    var avatars: List<GiftAvatarsJson>? = null,
    var gift: GiftJson? = null,
    var gift_map: Map<Long, GiftJson>? = null,
    var naming_gift: Boolean? = null,
    var naming_info: GiftNamingJson? = null,
    var tag: String? = null,
    var lucky_recv_mids: ArrayList<Long>? = null,
    var blind_gift_list: ArrayList<GiftMsgNeedTopJson>? = null,
    var critical_blind_gift_list: ArrayList<GiftMsgNeedTopJson>? = null,
    var is_blind_critical_hit: Boolean? = null,
    var blind_gift_with_member: ArrayList<ArrayList<GiftMsgNeedTopJson>>? = null,
    var blind_level: Int = 0,
    var blind_ani: String? = null,
    var blind_ani_times: ArrayList<Long>? = null,
    var blind_gift_id: Long? = null,
    var gift_float: String? = null,
    var hd_show_url: String? = null,
    var is_star_gift: Boolean? = null,
    var pag_url: String? = null,
    var pag_info: PagDataJson? = null
) {
    // Not set by the constructor; deepCopy copies the reference, so both messages then point at
    // the same GiftJson.
    var giftJson: GiftJson? = null
    // The constructor property isMoreMember already compiles to a setter named
    // setMoreMember(boolean). This setter is renamed to avoid a JVM signature clash, so Java sets
    // it with updateMoreMember and reads it with getMoreMember().
    @set:JvmName("updateMoreMember")
    var moreMember: Boolean = false

    /**
     * A copy with its own lists, so replacing or changing the copy's lists leaves this message as
     * it is.
     */
    fun deepCopy(): GiftMsgJson = copy(
        to_members = to_members?.let { ArrayList(it) },
        gift_list = gift_list?.let { ArrayList(it) },
        lucky_recv_mids = lucky_recv_mids?.let { ArrayList(it) },
        blind_gift_list = blind_gift_list?.let { ArrayList(it) },
        critical_blind_gift_list = critical_blind_gift_list?.let { ArrayList(it) },
        blind_gift_with_member = blind_gift_with_member?.mapTo(ArrayList()) { ArrayList(it) },
        blind_ani_times = blind_ani_times?.let { ArrayList(it) }
    ).also {
        // copy() only takes constructor properties, so without these two lines the copy would have
        // giftJson null and moreMember false.
        it.giftJson = giftJson
        it.moreMember = moreMember
    }
}

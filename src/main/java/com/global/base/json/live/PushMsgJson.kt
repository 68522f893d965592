package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.facetime.FacetimeCrazyPartyStreamerJson
import com.squareup.moshi.JsonClass

/**
 * 推送的消息
 */
@JsonClass(generateAdapter = true)
data class PushMsgJson(
    //消息类型
    var type: Int? = null,
    var room_id: Long? = null,
    var member: MemberJson? = null,
    var win_cnt: Int? = null,
    var activity_ids: ArrayList<Long>? = null,
    var giftMsgJson: GiftMsgJson? = null,
    var redPacketJson: RedPacketJson? = null,
    var luckGiftJson: LuckGiftJson? = null,
    var url: String? = null,
    var win_content_str_map: LanguageJson? = null,
    var win_cnt_str_map: LanguageJson? = null,
    var rocketPushJson: RocketPushJson? = null,
    var newLuckJson: NewLucklyJson? = null,
    var blindOpenBigGiftJson: BlindOpenBigGiftJson? = null,
    var facetimeCrazyPartyStreamerJson: FacetimeCrazyPartyStreamerJson? = null,
    var giftBadgeJson: GiftBadgeJson? = null,
    var generalPushJson: GeneralPushJson? = null,
    var desc: String? = null,
    var icon: String? = null,
    var scheme: String? = null,
    var desc_map: LanguageJson? = null
)

/*
 * Carries a member, message text with an optional LanguageJson map, gift icon and count, game and
 * background icons and a jump URL; Moshi generates its adapter.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewLucklyJson(
    var member: MemberJson?,
    var msg: String?,
    var msg_map: LanguageJson? = null,
    var gift_icon: String?,
    var gift_num: String? = null,
    var game_icon: String? = null,
    var bg_icon: String? = null,
    var jump_url: String? = null,
)

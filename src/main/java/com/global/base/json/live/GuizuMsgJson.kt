/*
 * Pairs a member with a LanguageJson name map, a show URL, an avatar location and three colour
 * strings, all null by default.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class GuizuMsgJson(
    var member: MemberJson? = null,
    var name_map: LanguageJson? = null,
    var show_url: String? = null,
    var avatar_location: AvatarLocationJson? = null,
    var ari_name_color: String? = null,
    var msg_color: String? = null,
    var nick_name_color: String? = null
)

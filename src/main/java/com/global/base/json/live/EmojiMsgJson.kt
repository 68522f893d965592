/*
 * Carries an emoji's name, a member and a URL, all nullable.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class EmojiMsgJson(
    var name: String? = null,
    var member: MemberJson? = null,
    var url: String? = null
)

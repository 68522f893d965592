/*
 * A bomb_user member with LanguageJson content, both nullable.
 */
package com.global.base.json.live

data class PkRoomBombJson(
    var bomb_user: PkRoomMemberJson? = null,
    var content: LanguageJson? = null
)

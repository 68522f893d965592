/*
 * A PkRoomMemberJson paired with LanguageJson content, both nullable.
 */
package com.global.base.json.live

data class PkFristBloodJson(
    var first_user: PkRoomMemberJson? = null,
    var content: LanguageJson? = null
)

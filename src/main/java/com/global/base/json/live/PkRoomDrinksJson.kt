/*
 * A drinks_user member with LanguageJson content, both nullable.
 */
package com.global.base.json.live

data class PkRoomDrinksJson(
    var drinks_user: PkRoomMemberJson? = null,
    var content: LanguageJson? = null
)

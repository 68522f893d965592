/*
 * Links a MemberJson to one relation with its type, name, level, day count and two avatar frames.
 */
package com.global.base.json.account

data class RelationUserInfoJson(
    var member: MemberJson? = null,
    var relation_type: Int? = null,
    var relation_name: String? = null,
    var level: Int? = null,
    var days: Long? = null,
    var avatar_frame: String? = null,
    var mine_avatar_frame: String? = null
)

/*
 * Pairs a mid with a list of dress ids; MemberJson holds one as dress_info_3d.
 */
package com.global.base.json.dress

data class MemberDressJson(
    var mid: Long? = null,
    var dress_ids: ArrayList<Long>? = null
)

/*
 * Describes one mission: description, detail, experience, status, id, sign-in flag, game tag and a
 * scheme.
 */
package com.global.base.json.family

data class FamilyMissionJson(
    var mission_desc: String? = null,
    var mission_detail: String? = null,
    var exp: Long? = null,
    var status: Int? = null,
    var mission_id: Int? = null,
    var is_sign_in: Boolean? = null,
    var game_tag: String? = null,
    var scheme: String? = null
)

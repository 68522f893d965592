/*
 * Groups current experience, the family, its FamilyMissionJson list and a FamilyPointJson list.
 */
package com.global.base.json.family

data class FamilyMissionDataJson(
    var cur_exp: Long? = null,
    var family_info: FamilyBaseInfoJson? = null,
    var mission_list: List<FamilyMissionJson>? = null,
    var point_list: List<FamilyPointJson>? = null
)

/*
 * Holds a family with its coins and maximum coins, current and maximum score, surplus and today's
 * added coins, input levels, score points and a url.
 */
package com.global.base.json.family

data class FamilyCofferJson(
    var family: FamilyBaseInfoJson? = null,
    var coins: Int? = null,
    var max_coins: Long? = null,
    var cur_score: Long? = null,
    var max_score: Long? = null,
    var surplus_count: Long? = null,
    var today_add_coins: Long? = null,
    var input_level_list: List<Long>? = null,
    var point_list: List<CofferPointJson>? = null,
    var url: String? = null
)

/*
 * Pairs a family with a room id and rid, a coin count and a minimum level.
 */
package com.global.base.json.family

data class CofferJson(
    var family: FamilyBaseInfoJson? = null,
    var room_id: Long? = null,
    var coins: Int? = null,
    var min_level: Int? = null,
    var rid: Long? = null
)

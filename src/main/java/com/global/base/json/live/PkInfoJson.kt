/*
 * PK id, status, room id and a Long-to-Long score map, all nullable.
 */
package com.global.base.json.live

data class PkInfoJson(
    var pk_id: Long? = null,
    var score_map: Map<Long, Long>? = null,
    var status: Int? = null,
    var room_id: Long? = null
)

/*
 * Holds rush_id, round, singer_mid and dur, all nullable Longs.
 */
package com.global.base.json.live

data class RushPickPickPickJson(
    var rush_id: Long? = null,
    var round: Long? = null,
    var singer_mid: Long? = null,
    var dur: Long? = null
)

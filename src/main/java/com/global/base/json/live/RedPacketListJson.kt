/*
 * Holds a nullable list of RedPacketJson entries and a nullable GreedyJumpJson value.
 */
package com.global.base.json.live

data class RedPacketListJson(
    var list: ArrayList<RedPacketJson>?,
    var newer_fplay_pop: GreedyJumpJson?
)

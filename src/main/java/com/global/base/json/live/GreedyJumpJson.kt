/*
 * Holds a prompt's game type, room, scheme, icon and texts, all nullable.
 */
package com.global.base.json.live

data class GreedyJumpJson(
    var game_type: Int? = null,
    var room_id: Long? = null,
    var show_type: Int? = null,
    var scheme: String? = null,
    var icon: String? = null,
    var text: String? = null,
    var button_text: String? = null,
    var is_show: Boolean? = null
) {

    /**
     * Exposed to Java as isShowOf(); returns the is_show property unchanged.
     */
    @JvmName("isShowOf")
    fun is_show(): Boolean? = is_show
}

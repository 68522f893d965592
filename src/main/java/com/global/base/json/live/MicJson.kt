package com.global.base.json.live

import com.global.base.json.account.MemberJson

/**
 * One mic seat of a room; pos 1000 is the owner's seat.
 */
data class MicJson(
    var pos: Int = 0,
    var member: MemberJson? = null,
    var close_status: Int? = null,
    var close_source: String? = null,
    var on_call: Int? = null,
    var is_blocked: Boolean? = null,
    var empty: String? = null,
    var mic_relation: CpMsgJson? = null,
    var scoreboard: Long? = null,
    var contribution: Long? = null,
    var pk_score: Long? = null
) {

    /**
     * Seat 1000 is the room owner's seat.
     */
    fun isHost(roomType: Int?): Boolean = pos == 1000

    /**
     * The owner's seat may keep mixing music while its mic is closed.
     */
    fun isOpenMusic(roomType: Int?): Boolean = isHost(roomType)

    @JvmName("setOnCall")
    fun setOn_call(on_call: Int?) {
        this.on_call = on_call
    }

    @JvmName("updateBlocked")
    fun set_blocked(is_blocked: Boolean?) {
        this.is_blocked = is_blocked
    }

    @JvmName("updateEmpty")
    fun setEmpty(empty: String?) {
        this.empty = empty
    }
}

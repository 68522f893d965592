/*
 * Holds one group member's id, name, avatar URLs and a nullable mute value that callers can change
 * later.
 */
package com.global.base.json.group

import com.global.base.json.img.URLStruct

data class GroupMemberInfoJson(
    var id: Long = 0,
    var name: String? = null,
    var avatar_urls: URLStruct? = null,
    var mute: Int? = null
) {

    /**
     * Renamed for the JVM because the var mute already compiles to a setMute with this same
     * signature, and the two would clash.
     */
    @JvmName("updateMute")
    fun setMute(mute: Int?) {
        this.mute = mute
    }
}

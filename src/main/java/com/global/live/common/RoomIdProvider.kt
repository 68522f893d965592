/*
 * Reads the current room id from the RoomInstance singleton; it may be null.
 */
package com.global.live.common

import com.global.live.ui.live.RoomInstance

/**
 * 获取房间号
 */
internal object RoomIdProvider : () -> Long? {
    override fun invoke(): Long? {
        return RoomInstance.getInstance().roomId
    }
}

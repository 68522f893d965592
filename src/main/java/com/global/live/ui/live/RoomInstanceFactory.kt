/*
 * Supplies a new RoomInstance each time it is invoked as a function.
 */
package com.global.live.ui.live

internal object RoomInstanceFactory : () -> RoomInstance {
    override fun invoke(): RoomInstance {
        return RoomInstance()
    }

}

/*
 * Returns 55 divided by UIUtils.getPhysicsScreenSize(), recomputed on each invoke.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object PkRoomViewMinPercent : () -> Float {
    override fun invoke(): Float {
        return (11f * 5f) / UIUtils.getPhysicsScreenSize()
    }
}

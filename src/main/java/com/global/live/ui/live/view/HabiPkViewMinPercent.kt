/*
 * Gives a minimum progress fraction: 55 divided by UIUtils.getPhysicsScreenSize().
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

private const val PROGRESS_MIN_SCREEN_WIDTH = 55f
private val HabiPkViewMinPercent :()->Float =MIN_PERCENT@{
    return@MIN_PERCENT PROGRESS_MIN_SCREEN_WIDTH /UIUtils.getPhysicsScreenSize()
}

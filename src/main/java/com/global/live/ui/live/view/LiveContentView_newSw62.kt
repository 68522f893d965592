/*
 * Scales the screen width by 62/375 with integer math; a width of 1080 gives 178.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object LiveContentView_newSw62 : Function0<Int> {
    override fun invoke()= UIUtils.getScreenWidth() * 62 / 375
}

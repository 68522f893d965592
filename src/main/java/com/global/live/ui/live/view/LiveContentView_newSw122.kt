/*
 * Scales the screen width by 122/375 with integer math; a width of 1080 gives 351.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object LiveContentView_newSw122 : Function0<Int> {
    override fun invoke()= UIUtils.getScreenWidth() * 122 / 375
}

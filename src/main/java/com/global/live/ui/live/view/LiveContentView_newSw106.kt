/*
 * Scales the screen width by 106/375 with integer math; a width of 1080 gives 305.
 */
package com.global.live.ui.live.view

import com.global.base.utils.UIUtils

internal object LiveContentView_newSw106 : Function0<Int> {
    override fun invoke()= UIUtils.getScreenWidth() * 106 / 375
}

/*
 * Error callback that shows the Throwable as a short toast through ToastUtil.
 */
package com.global.live.ui.live.view

import com.global.base.utils.ToastUtil

internal object LiveContentView_newOnClick : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable)  {
        ToastUtil.showLENGTH_SHORT(it)
    }
}

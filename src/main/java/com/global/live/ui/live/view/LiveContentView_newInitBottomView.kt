/*
 * Throwable callback that ignores the error it receives; invoke has no body.
 */
package com.global.live.ui.live.view

internal object LiveContentView_newInitBottomView : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable)  {
    }
}

/*
 * Error callback that takes a Throwable and discards it without any action.
 */
package com.global.live.ui.live.view

internal object InitBottomViewErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {

    }
}

/*
 * Stateless no-argument action whose invocation does nothing.
 */
package com.global.live.ui.live.view

internal object AddPkAction : () -> Unit {
    override fun invoke() {

    }
}

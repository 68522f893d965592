/*
 * No-argument callback whose invoke has an empty body and returns Unit.
 */
package com.global.live.ui.live.view

internal object LiveContentView_newAddPk : Function0<Unit> {
    override fun invoke()  {
    }
}

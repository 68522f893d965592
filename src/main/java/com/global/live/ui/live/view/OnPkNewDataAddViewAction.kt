/*
 * Deferred action that holds a PK payload and type and applies them to pkNewView through setData
 * when invoked. It does nothing if pkNewView is null at that moment.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.PkNewJson

internal class OnPkNewDataAddViewAction(
    private val liveContentView: LiveContentView,
    private val pkJson: PkNewJson,
    private val type: Int
) : () -> Unit {

    override fun invoke() {
        liveContentView.pkNewView?.setData(pkJson, type)
    }
}

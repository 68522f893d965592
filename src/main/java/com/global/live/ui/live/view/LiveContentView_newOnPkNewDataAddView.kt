/*
 * Deferred callback that pushes the captured PkNewJson and action type into pkNewView when
 * invoked, doing nothing while pkNewView is null.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.PkNewJson

internal class LiveContentView_newOnPkNewDataAddView(
    private val view: LiveContentView_new,
    private val pkJson: PkNewJson,
    private val type: Int
) : Function0<Unit> {
    override fun invoke()  {
        this.view.pkNewView?.setData(this.pkJson, this.type)
    }
}

/*
 * Turns a broadcast list result into a broadcast sheet shown over the host sheet's activity, then
 * closes the host sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import com.global.base.json.live.BroadCastListJson

internal class LiveBottomActivitySheet3BroadCastSheetLambda(
    private val sheet: LiveBottomActivitySheet3
) : (BroadCastListJson) -> Unit {
    override fun invoke(it: BroadCastListJson) {
        // The host sheet's context must be an Activity, or this cast throws before anything is
        // shown.
        LiveBottomBroadCastSheet(sheet.context as Activity,it,broadcastData = it.broadcast,from = "fixed_pup_to_release").showOption()
        sheet.dismiss()
    }
}

/*
 * Takes an avatar result, opens a publishing sheet for it on the host sheet's activity, and then
 * closes the host sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import com.global.base.json.live.BroadCastAvatarJson

internal class LiveBottomActivitySheet3PublishingSheetLambda(
    private val sheet: LiveBottomActivitySheet3
) : (BroadCastAvatarJson) -> Unit {
    override fun invoke(it: BroadCastAvatarJson) {
        // The host sheet's context must be an Activity for this cast to succeed.
        val owner = sheet.context as Activity
        LiveBottomBroadCastPublishingSheet(owner,it).showOption()
        sheet.dismiss()
    }
}

/*
 * Builds a new OpenAriTipSheet for the activity and tip type, then shows it at once via
 * showOption().
 */
package com.global.live.common

import android.app.Activity

import com.global.live.ui.me.sheet.OpenAriTipSheet

internal object ShowAriTipSheetAction : (Activity, Int) -> Unit {
    override fun invoke(activity: Activity, tipType: Int) {
        OpenAriTipSheet(activity, tipType).showOption()
    }
}

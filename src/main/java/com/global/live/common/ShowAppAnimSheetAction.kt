/*
 * Builds a new AppAnimSheet for the activity and the optional AppAnimJson, then shows it at once
 * via showOption().
 */
package com.global.live.common

import android.app.Activity

import com.global.base.json.live.AppAnimJson
import com.global.live.ui.sheet.AppAnimSheet

internal object ShowAppAnimSheetAction : (Activity, AppAnimJson?) -> Unit {
    override fun invoke(activity: Activity, appAnimJson: AppAnimJson?) {
        AppAnimSheet(activity, appAnimJson).showOption()
    }

}

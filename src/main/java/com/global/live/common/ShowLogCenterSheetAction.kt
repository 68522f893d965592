/*
 * Builds a LogCenterSheet from an optional title and content, then shows it on the given activity.
 */
package com.global.live.common

import android.app.Activity

import com.global.live.ui.test.LogCenterSheet

internal object ShowLogCenterSheetAction : (Activity, String?, String?) -> Unit {
    override fun invoke(activity: Activity, title: String?, content: String?) {
        LogCenterSheet(activity, title, content).showOption()
    }
}

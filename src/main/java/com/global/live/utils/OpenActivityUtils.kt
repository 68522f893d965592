/*
 * Opens the terms and privacy web pages through SchemeUtils instead of HiyaBase, using the same
 * hiya openWindow format with different page numbers.
 */
package com.global.live.utils

import android.content.Context

import com.global.live.ui.webview.SchemeUtils

object OpenActivityUtils {

    fun openTerms(context: Context) {
        SchemeUtils.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2892")
    }

    fun openPrivacy(context: Context) {
        SchemeUtils.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2884")
    }
}

/*
 * Opens the screen a URL maps to via SchemeUtils.openActivityByUrl, passing the url, ext, from,
 * JSON data and response flag through in the same order.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.webview.SchemeUtils

import org.json.JSONObject

/**
 * Scheme打开
 */
internal object SchemeOpener : (Context, String?, String, String, JSONObject?, Boolean) -> Unit {
    override fun invoke(
        context: Context,
        url: String?,
        ext: String,
        from: String,
        data: JSONObject?,
        response: Boolean
    ) {
        SchemeUtils.openActivityByUrl(context, url, ext, from, data, response)
    }
}

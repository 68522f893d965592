package com.global.live.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.global.live.ui.webview.WebActivity

/**
 * Opens web links: http(s) pages in the app's web screen, anything else with the system.
 */
object WebRouter {

    /**
     * @param title not shown: the web screen takes the page's own title
     * @param inApp open http(s) pages inside the app rather than in the browser
     * @param ext what the page may ask the app for (the report form its report info)
     */
    @JvmStatic
    fun navigationAllScheme(context: Context, @Suppress("UNUSED_PARAMETER") title: String?, url: String?, inApp: Boolean, ext: String? = "") {
        if (url.isNullOrEmpty()) return
        val uri = Uri.parse(url)
        val isWeb = uri.scheme.equals("http", true) || uri.scheme.equals("https", true)
        if (isWeb && inApp) {
            WebActivity.open(context, url, ext)
        } else {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

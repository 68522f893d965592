package com.solvevio.webview

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView

object WebInit {

    /**
     * Settings every app web page needs: JavaScript, DOM storage, mixed content, the app version
     * in the user agent (with userAgentExtra when given) and remote debugging in debug builds.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun init(webView: WebView?, userAgentExtra: String?, debug: Boolean, versionName: String?) {
        if (webView == null) return
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.userAgentString = listOfNotNull(settings.userAgentString, "habi/$versionName", userAgentExtra)
            .joinToString(" ")
        WebView.setWebContentsDebuggingEnabled(debug)
    }
}

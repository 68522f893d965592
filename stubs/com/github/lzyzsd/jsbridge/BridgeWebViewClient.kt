// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, a fork of which the app used; not served here):
// named handlers called across WebView JavaScript and native code, with response callbacks.
// This client injects the page side of the bridge when a page finishes and reports page results to
// the fork's SetOtherSetting listener.
package com.github.lzyzsd.jsbridge

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {
    /** Page results: the page loaded, it came back with an HTTP error, or it could not be loaded. */
    interface SetOtherSetting {
        fun setPageError()
        fun setPageFinished()
        fun onReceivedError()
    }

    private var setting: SetOtherSetting? = null

    fun setSetting(setting: SetOtherSetting?) {
        this.setting = setting
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webView.bridgeReady = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.evaluateJavascript(BridgeWebView.BRIDGE_JS, null)
        webView.onBridgeInjected()
        setting?.setPageFinished()
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (request?.isForMainFrame == true) setting?.setPageError()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame == true) setting?.onReceivedError()
    }
}

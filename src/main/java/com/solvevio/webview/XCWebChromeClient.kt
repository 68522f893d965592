package com.solvevio.webview

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Chrome client that lets a page's file input pick files: openFileContentProxy starts the
 * picker, and the activity hands the picked files back through onReceiveValue.
 */
open class XCWebChromeClient : WebChromeClient() {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        if (!openFileContentProxy(fileChooserParams?.acceptTypes)) {
            onReceiveValue(Activity.RESULT_CANCELED, null)
        }
        return true
    }

    /**
     * Starts the file picker for the accepted types; false when none could be started.
     */
    open fun openFileContentProxy(acceptTypes: Array<out String>?): Boolean = false

    fun onReceiveValue(resultCode: Int, uris: Array<Uri>?) {
        filePathCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK) uris else null)
        filePathCallback = null
    }
}

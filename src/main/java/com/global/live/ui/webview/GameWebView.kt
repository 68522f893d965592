/*
 * A game WebView that invokes onGameLoadFinish, if set, when the page calls the "gameLoadFinish"
 * bridge handler, and that blanks and destroys itself on detach.
 */
package com.global.live.ui.webview

import android.content.Context
import android.util.AttributeSet

open class GameWebView constructor(context: Context, attrs: AttributeSet? = null) : MlWebView(context, attrs) {
    var onGameLoadFinish: (()->Unit)? = null
    init {
        registerHandler("gameLoadFinish"){
                data, function -> onGameLoadFinish?.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadUrl("about:blank")
        removeAllViews()
        destroy()
    }

}

/*
 * Hosts a WebView that loads a local iframe page, passing the screen width, a height of two thirds
 * of it, a video id and a start time as query parameters. Construction inflates the layout and
 * loads the player at once through onResume. One button runs the page's seekTo(10) JavaScript
 * function, and the other opens an InputBottomSheet. Every touch asks the parent not to intercept,
 * so the view keeps its gestures.
 */
package com.global.live.ui.live.mic.movie

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.FrameLayout
import com.global.base.utils.UIUtils
import com.global.base.view.BaseParentActivity
import com.global.live.api.ServerHelper
import com.global.live.app.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.solvevio.common.base.BaseApplication
import com.solvevio.webview.WebInit

open class MovieWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_movie_webview, this)
        // Calling onResume again re-initialises the WebView and reloads the page.
        onResume()

        findViewById<FakeBoldTextView>(R.id.tv_seek_to).setOnClickListener {
            findViewById<WebView>(R.id.movie_webView).loadUrl("javascript:seekTo(10)")
        }

        findViewById<FakeBoldTextView>(R.id.tv_seek_to2).setOnClickListener {
            // Throws ClassCastException if the view's context is not a BaseParentActivity.
            val bottomSheet: BaseParentSheet = InputBottomSheet(context as BaseParentActivity)
            bottomSheet.showOption()
        }
    }

    fun onResume() {

        // 加载iframe
        loadIFramePlayer()
        // 注入js事件监听函数
        addJavascriptInterface()
    }

    fun loadIFramePlayer() {
        WebInit.init(findViewById<WebView>(R.id.movie_webView), null, ServerHelper.isSwitchDebug, BaseApplication.getVersionName())
        val screenWidth = UIUtils.getScreenWidth()
        // A 1080 px wide screen gives a 720 px player height.
        val screenHeight = screenWidth * 2 / 3

        findViewById<WebView>(R.id.movie_webView).loadUrl("file:android_asset/html/iframe.html?w=$screenWidth&h=$screenHeight&videoId=jdqsiFw74Jk&start=30")
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Sent on every event, so scrolling parents cannot take over gestures that begin in this
        // view.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    private fun addJavascriptInterface() {
        findViewById<WebView>(R.id.movie_webView).addJavascriptInterface(object {}, "Android")
    }


}

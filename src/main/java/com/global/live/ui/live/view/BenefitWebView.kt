/*
 * Frame view that inflates a layout holding a GameWebView and loads the data item's url, passed
 * through ServerHelper.getToolHeaderUrl, when attached to a window; a null item or an empty url
 * loads nothing.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.live.LiveBenefitItemJson
import com.global.live.api.ServerHelper
import com.global.live.app.R
import com.global.live.ui.webview.GameWebView

class BenefitWebView(context: Context, val data: LiveBenefitItemJson? = null) :
    FrameLayout(context), View.OnClickListener {

    init {
        inflate(context, R.layout.view_benefit_webview, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The load runs on attach, not in init, so each re-attach loads the page again.
        if (!data?.url.isNullOrEmpty()) {
            findViewById<GameWebView>(R.id.webview).loadUrl(ServerHelper.getToolHeaderUrl(data?.url ?: "", 48))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View?) {
    }
}

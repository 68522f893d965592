package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import com.global.live.app.R
import com.global.live.ui.webview.MlWebView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

/**
 * The host's broadcast management page, shown as a web page in a bottom sheet.
 */
class AnchorManagementSheet(context: Context, url: String?) : BaseBottomSheet(context as Activity) {

    init {
        findViewById<MlWebView>(R.id.webView).loadUrl(url ?: "")
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_web
}

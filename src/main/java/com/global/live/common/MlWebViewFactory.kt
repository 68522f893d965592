/*
 * Builds a new MlWebView bound to the given context on each call.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.webview.MlWebView

/**
 * 创建MLWebView
 */
internal object MlWebViewFactory : (Context) -> MlWebView {
    override fun invoke(it: Context): MlWebView {
        return MlWebView(it)
    }
}

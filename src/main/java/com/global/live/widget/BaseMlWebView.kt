/*
 * Open BridgeWebView subclass that adds nothing and passes context and attributes through.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView

open class BaseMlWebView(context: Context, attrs: AttributeSet? = null) : BridgeWebView(context, attrs) {
}

// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, a fork of which the app used; not served here):
// named handlers called across WebView JavaScript and native code, with response callbacks.
// The page side is window.WebViewJavascriptBridge (registerHandler / callHandler / init), injected by
// BridgeWebViewClient when a page finishes loading; it talks to native code through the
// "JsBridgeNative" JavaScript interface.
package com.github.lzyzsd.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
open class BridgeWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val handlers = HashMap<String, BridgeHandler>()
    private val callbacks = HashMap<String, CallBackFunction>()
    private val pending = ArrayList<JSONObject>()
    private var nextId = 0
    internal var bridgeReady = false

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(NativeSide(), "JsBridgeNative")
        webViewClient = BridgeWebViewClient(this)
    }

    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    /** Calls the page's handler [name]; [callback] gets its answer. */
    fun callHandler(name: String, data: String?, callback: CallBackFunction?) {
        val message = JSONObject().put("handlerName", name).put("data", data ?: "")
        if (callback != null) {
            val id = "native_cb_" + (++nextId)
            callbacks[id] = callback
            message.put("callbackId", id)
        }
        dispatch(message)
    }

    private fun dispatch(message: JSONObject) {
        if (!bridgeReady) {
            pending.add(message)
            return
        }
        val script = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative(" +
            JSONObject.quote(message.toString()) + ");"
        evaluateJavascript(script, null)
    }

    internal fun onBridgeInjected() {
        bridgeReady = true
        val queued = ArrayList(pending)
        pending.clear()
        queued.forEach { dispatch(it) }
    }

    private inner class NativeSide {
        /** A page call of a native handler; callbackId is empty when the page wants no answer. */
        @JavascriptInterface
        fun send(name: String?, data: String?, callbackId: String?) {
            post {
                val handler = handlers[name] ?: return@post
                handler.handler(data, CallBackFunction { response ->
                    if (!callbackId.isNullOrEmpty()) {
                        dispatch(JSONObject().put("responseId", callbackId).put("responseData", response ?: ""))
                    }
                })
            }
        }

        /** The page's answer to a native callHandler. */
        @JavascriptInterface
        fun respond(callbackId: String?, data: String?) {
            post { callbacks.remove(callbackId)?.onCallBack(data) }
        }
    }

    companion object {
        internal const val BRIDGE_JS = """
(function() {
  if (window.WebViewJavascriptBridge) { return; }
  var handlers = {}, callbacks = {}, defaultHandler = null, uid = 0;
  function str(v) { return (typeof v === 'string') ? v : JSON.stringify(v); }
  window.WebViewJavascriptBridge = {
    init: function(handler) { defaultHandler = handler; },
    registerHandler: function(name, handler) { handlers[name] = handler; },
    callHandler: function(name, data, callback) {
      var id = '';
      if (callback) { id = 'js_cb_' + (++uid); callbacks[id] = callback; }
      JsBridgeNative.send(name, data == null ? '' : str(data), id);
    },
    _handleMessageFromNative: function(json) {
      var m = JSON.parse(json);
      if (m.responseId) {
        var cb = callbacks[m.responseId];
        delete callbacks[m.responseId];
        if (cb) { cb(m.responseData); }
        return;
      }
      var h = handlers[m.handlerName] || defaultHandler;
      if (!h) { return; }
      h(m.data, function(response) {
        if (m.callbackId) { JsBridgeNative.respond(m.callbackId, response == null ? '' : str(response)); }
      });
    }
  };
  var e = document.createEvent('Events');
  e.initEvent('WebViewJavascriptBridgeReady');
  e.bridge = window.WebViewJavascriptBridge;
  document.dispatchEvent(e);
})();
"""
    }
}

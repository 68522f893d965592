package com.global.live.ui.web

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import com.global.live.AppStart
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * A page shown in one of the app's web views, as far as Robolectric's WebView goes: it fetches no page and runs no
 * script, so the page's own part is done here as the page does it: its load from the stand-in (the host its URL
 * names) and its calls to the app's bridge handlers (window.WebViewJavascriptBridge.callHandler, which reaches the
 * bridge's JsBridgeNative interface).
 */
class WebPage(val webView: WebView) {
    private var calls = 0

    val url: String get() = shadowOf(webView).lastLoadedUrl

    /** Fetches the page the web view was asked for (as the WebView would) and finishes its load; returns its HTML. */
    fun load(): String {
        // As a browser sends it: the query's JSON (the header the app adds) percent-encoded.
        val u = URL(url)
        val connection = URI(u.protocol, u.authority, u.path, u.query, null).toURL().openConnection() as HttpURLConnection
        assertEquals("GET $url", 200, connection.responseCode)
        val html = connection.inputStream.use { String(it.readBytes()) }
        // The WebView tells the page's clients that the page started and finished loading, and its title.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        Regex("<title>(.*)</title>").find(html)?.let { shadowOf(webView).webChromeClient?.onReceivedTitle(webView, it.groupValues[1]) }
        AppStart.settle()
        return html
    }

    /** The page calls the app's handler [name] with [data]; returns the handler's answer to the page, or null if none came. */
    fun call(name: String, data: Any = JSONObject()): String? {
        val bridge = shadowOf(webView).getJavascriptInterface("JsBridgeNative")
        val id = "js_cb_" + (++calls)
        bridge.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, name, data.toString(), id)
        AppStart.settle()
        return answer(id)
    }

    /** The answer to the page's call [id] if the app sent it to the page (the last script it ran with it). */
    fun answer(id: String): String? {
        val script = shadowOf(webView).lastEvaluatedJavascript ?: return null
        val json = Regex("_handleMessageFromNative\\((\".*\")\\);").find(script)?.groupValues?.get(1) ?: return null
        val message = JSONObject(JSONObject("{\"m\":$json}").getString("m"))
        return if (message.optString("responseId") == id) message.optString("responseData") else null
    }

    companion object {
        /** Saves the screenshot of [activity] with the dialog it shows drawn over it in the middle, as the screen shows both. */
        fun report(activity: Activity, dialog: Dialog, name: String) {
            val file = AppStart.report(activity, name)
            val root = activity.window.decorView
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(shot)
            root.draw(canvas)
            val top = dialog.window!!.decorView
            canvas.drawColor(0x66000000)
            canvas.translate((shot.width - top.width) / 2f, (shot.height - top.height) / 2f)
            top.draw(canvas)
            FileOutputStream(file).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        /** The page shown in [activity]'s web view with this id (drawn on top). */
        fun of(activity: Activity, idName: String = "webView") = WebPage(AppStart.view(activity, idName))
    }
}

/*
 * Shows a web page inside a bottom-sheet activity, which is started through the companion open
 * with a "url" extra and an optional "ext" extra. onCreate caps the sheet height, loads the url
 * and installs a chrome client whose file-chooser requests come back through onActivityResult
 * under request code 263. It also registers a "requestReportInfo" JavaScript handler that answers
 * with ext. The lifecycle callbacks track foreground state, tell the page on every resume after
 * the first, and tear down payment state and the web view. The event subscribers forward login
 * changes and close payment state when a purchase-close event arrives while the activity is in the
 * background.
 */
package com.global.live.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.event.ClosePurchaseEvent
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.widget.sheet.BottomActivity
import com.solvevio.webview.XCWebChromeClient
import com.solvevio.webview.delegate.FileChooserDelegate
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebBottomActivity : BottomActivity() {

    var webView: MlWebView? = null
    var url: String? = ""
    var ext: String? = ""
    /**
     * True only between onResume and onPause; closePurchaseEvent reads it to decide whether
     * payment state may be torn down.
     */
    var isResume: Boolean = false
    /**
     * Lets the first onResume, which follows onCreate, skip webWillAppear, so the page is only
     * told when it comes back to the foreground.
     */
    var isFirst = true
    private var webChromeClient: XCWebChromeClient? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_bottom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bottomSheet.enableDrag = false
        // Dragging is turned off and the height is capped at a fraction of screen height, e.g.
        // 0.78338 * 2000 px = 1566.76, which toInt truncates to 1566.
        bottomSheet.maxHeight = (0.78338F * UIUtils.getScreenHeight()).toInt()
        url = intent.getStringExtra("url")
        ext = intent.getStringExtra("ext")
        webView = contentView.findViewById(R.id.webView)
        // A missing url extra loads an empty string instead of skipping the load.
        webView?.loadUrl(url ?: "")
        webChromeClient = object : XCWebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            override fun openFileContentProxy(acceptTypes: Array<out String>?): Boolean {
                // Request code 263 must match the check in onActivityResult, or the picked file
                // never reaches the page.
                return fileChooserDelegate.openFileContent(
                    this@WebBottomActivity,
                    this,
                    "com.global.habi.fileprovider",
                    acceptTypes,
                    263
                )
            }
        }
        // webChromeClient was assigned just above, so the non-null assertion holds here.
        webView?.setWebChromeClient(webChromeClient!!)
        registHandler()
    }

    private fun registHandler() {
        // The page calls requestReportInfo and gets back ext unchanged, which is null if the
        // intent carried no ext extra.
        webView?.registerHandler("requestReportInfo"
        ) { _, function ->
            function.onCallBack(ext)
        }
    }

    /**
     * Property initializers run at construction, before onCreate, so the delegate already exists
     * when the chrome client first uses it.
     */
    private val fileChooserDelegate = FileChooserDelegate()
    override fun onResume() {
        super.onResume()
        isResume = true
        if (isFirst) {
            isFirst = false
        } else {
            webView?.callHandler("webWillAppear", null, null)
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onStop() {
        super.onStop()

        // Payment state is torn down on every stop and again in onDestroy.
        webView?.destroyPay()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroyPay()
        webView?.destroy()
        // Clearing the reference turns later event callbacks into no-ops through their safe calls.
        webView = null
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the file-chooser request is handled: the delegate turns the result intent into file
        // URIs for the chrome client to pass on.
        if (requestCode == 263) {
            webChromeClient?.onReceiveValue(
                resultCode,
                fileChooserDelegate.getFileUri(this, resultCode, data)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStateChange(event: LoginEvent) {
        webView?.loginSuccess()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePurchaseEvent(event: ClosePurchaseEvent) {
        // Payment state is only torn down while the activity is not in the foreground.
        if (!isResume) {
            webView?.destroyPay()
        }
    }


    companion object {
        @JvmStatic
        fun open(
            context: Context,
            url: String = "",
            ext: String? = "",
        ) {
            // No FLAG_ACTIVITY_NEW_TASK is added, so callers need an Activity context; the default
            // url of "" leads to an empty load.
            val intent = Intent(
                context,
                WebBottomActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("ext", ext)
            context.startActivity(intent)
        }
    }

}

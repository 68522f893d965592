/*
 * Shows the stored splash content in a full-screen activity with both the enter and exit
 * transitions turned off. When SplashView reports its end, the activity opens the reported scheme,
 * if there is one, and finishes. open() starts it from any context, and onDestroy tells the view
 * to release itself.
 */
package com.global.live.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.live.view.SplashView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.SplashUtils

class ReSplashActivity : BaseActivity(), SplashView.OnSplashEnd {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setFullScreenFlag(window)
        setContentView(R.layout.activity_splash)

        // With no stored splash JSON, nothing is shown and no end listener is attached here.
        if (SplashUtils.getSplashJson() != null) {
            findViewById<SplashView>(R.id.splashView).showSplash(SplashUtils.getSplashJson()!!)
            findViewById<SplashView>(R.id.splashView).onSplashEnd = this
        }
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, ReSplashActivity::class.java))
        }
    }

    override fun initView() {
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so that the exit transition is suppressed as well.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<SplashView>(R.id.splashView).destroy()
    }

    override fun onSplashEnd(scheme: String?) {
        // A null or empty scheme skips navigation, and the activity still finishes.
        if (!scheme.isNullOrEmpty()) SchemeUtils.openActivityByUrl(this, scheme)
        finish()
    }
}

/*
 * Application startup: fills in the NBDelegate settings, runs the base AppController startup, then
 * starts SocialDelegate with the Hiya type.
 */
package com.global.live

import com.global.live.base.NBDelegate
import com.global.live.common.AppController
import com.global.live.delegate.SocialDelegate

class HiyaAppController : AppController() {
    override fun onCreate() {
        // Runs before super.onCreate, so the NBDelegate values are already set when the base
        // class's startup code runs.
        initNB()
        super.onCreate()

        SocialDelegate.init(instance, true, SocialDelegate.TYPE_HIYA)
    }

    private fun initNB() {
        NBDelegate.setGoogleId { resources.getString(R.string.google_server_client_id)}
        NBDelegate.header = { "habi" }
        NBDelegate.GEE_APPID = "YOUR_GEE_APPID"
        NBDelegate.TD_KEY = "YOUR_TD_KEY"
    }
}

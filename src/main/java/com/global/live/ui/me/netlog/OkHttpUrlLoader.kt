package com.global.live.ui.me.netlog

import fairy.easy.httpmodel.model.ModelLoader
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Lets the network diagnosis fetch its HTTP check with OkHttp.
 */
class OkHttpUrlLoader : ModelLoader {
    private val client = OkHttpClient()

    override fun load(url: String): Int {
        client.newCall(Request.Builder().url(url).build()).execute().use { return it.code }
    }
}

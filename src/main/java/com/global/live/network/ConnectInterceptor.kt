package com.global.live.network

import cn.galbelor.tieba.ServerConstants
import com.global.live.api.ServerHelper
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Sends every API request to the API server ServerHelper names at the time of the call (so a
 * changed server setting applies at once), through the server ServerConstants has switched to
 * after failures. A request that cannot connect marks its server as failed. The setting
 * live.server (a system property such as http://127.0.0.1:8080) sends them to that server instead.
 */
class ConnectInterceptor private constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val server = (System.getProperty("live.server") ?: ServerHelper.SCHEME + ServerHelper.serverAddress()).toHttpUrl()
        val url = request.url.newBuilder()
            .scheme(server.scheme)
            .host(server.host)
            .port(server.port)
            .build()
        val target = ServerConstants.getSuccessUrl(url.toString()).toHttpUrl()
        try {
            return chain.proceed(request.newBuilder().url(target).build())
        } catch (e: IOException) {
            notifyStrategyFailed(target.host, "api")
            throw e
        }
    }

    /**
     * The server in url failed: while it is the one in use, the next server of
     * ServerConstants.serverList takes over. addressType names the kind of address (api, h5...).
     */
    fun notifyStrategyFailed(url: String, addressType: String) {
        val list = ServerConstants.serverList
        if (list.size < 2) return
        val failed = list.firstOrNull { url.contains(it) } ?: return
        synchronized(this) {
            if (failed == ServerConstants.successServer) {
                ServerConstants.successServer = list[(list.indexOf(failed) + 1) % list.size]
            }
        }
    }

    companion object {
        private val instance by lazy { ConnectInterceptor() }

        /** The API server the network diagnosis checks: the one in use, or the live.server setting's (a URL with its port). */
        @JvmStatic
        fun diagnosisHost(): String = System.getProperty("live.server") ?: "api.${ServerConstants.successServer}"

        @JvmStatic
        fun instance(): ConnectInterceptor = instance
    }
}

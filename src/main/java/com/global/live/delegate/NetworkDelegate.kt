package com.global.live.delegate

import android.content.Context
import com.global.base.utils.UiHandler
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.network.ConnectInterceptor
import com.global.live.network.SmartDnsManager
import com.global.live.ui.MainActivity
import com.solvevio.network.HttpEngine2
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

/**
 * Sets up the API client at start-up: OkHttp with the failover DNS and server interceptor, the
 * common header fields in every body, and the handling of a session the server no longer accepts.
 */
object NetworkDelegate {

    var requestErrorHandler: RequestErrorHandler? = null

    fun init(context: Context) {
        val handler = RequestErrorHandler(context.applicationContext)
        requestErrorHandler = handler
        val client = OkHttpClient.Builder()
            .dns(SmartDnsManager.getInstance())
            .addInterceptor(ConnectInterceptor.instance())
            .addInterceptor(handler)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        HttpEngine2.init(ServerHelper.getUrlWithSuffix("/"), client) { ServerHelper.fillHeaderInfo(it) }
    }

    /**
     * An HTTP 401 means the token is no longer valid: the local account is dropped and the user is
     * sent back to sign in, with the server's message ("msg" of the answer) when it gives one.
     * isRetrying keeps that to once until the next sign-in resets it.
     */
    class RequestErrorHandler(private val context: Context) : Interceptor {
        @Volatile
        var isRetrying = false

        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED && AccountManager.getInstance().isLogin &&
                synchronized(this) { if (isRetrying) false else { isRetrying = true; true } }) {
                val message = runCatching { JSONObject(response.peekBody(4096).string()).optString("msg") }.getOrNull()
                UiHandler.postAction {
                    AccountManager.getInstance().logout()
                    MainActivity.openAuthRefresh(context, true, message?.takeIf { it.isNotEmpty() })
                }
            }
            return response
        }
    }
}

/*
 * Reports a login failure as a "login_register"/"error" analytics event with the platform and a
 * message. Unless isPush forces it, only RuntimeException or SocialException is reported. Messages
 * containing "java.net", Google messages containing "12501" or "7", and Facebook
 * CONNECTION_FAILURE are dropped.
 */
package com.global.live.ui.auth

import android.content.Context

import com.global.live.analytics.liveEvent
import com.solvevio.auth.SocialException

import java.util.HashMap

//登录错误事件统计
object LoginErrorEvent {

    /**
     * @param platform 各渠道
     * @param isPush 用于特殊情况主动统计
     */
    fun loginErrorEvent(context: Context, platform: String?, exception: Throwable?, isPush: Boolean = false) {
        if (!isPush && exception !is RuntimeException && exception !is SocialException) return
        val map = HashMap<String, Any?>()
        map["type"] = platform

        if (exception == null || exception.message.isNullOrEmpty()) {
            val trace = exception?.stackTrace?.get(0)
            map["msg"] = trace
        } else {
            if (exception?.message?.contains("java.net") == true) {
                return
            }

            if (platform == "google") {
                if (exception.message?.contains("12501") == true) {
                    return
                }
                // This is a plain substring test, so any message containing the digit 7, such as
                // "17", is dropped.
                if(exception.message?.contains("7") == true){
                    return
                }
            }

            if (platform == "facebook") {
                if (exception.message?.contains("CONNECTION_FAILURE") == true) {
                    return
                }
            }

            map["msg"] = exception?.message
        }

        liveEvent(context, "login_register", "error", map)
    }

}

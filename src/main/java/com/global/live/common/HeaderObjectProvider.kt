/*
 * Returns the current ServerHelper.headerObject JSONObject, read again on each call.
 */
package com.global.live.common

import com.global.live.api.ServerHelper

import org.json.JSONObject

internal object HeaderObjectProvider : () -> JSONObject {
    override fun invoke(): JSONObject {
        return ServerHelper.headerObject
    }
}

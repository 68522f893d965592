/*
 * Fills the given JSONObject with request header info through ServerHelper, forwarding the free
 * flag as is.
 */
package com.global.live.common

import com.global.live.api.ServerHelper

import org.json.JSONObject

/**
 * 填充请求头
 */
internal object ServerHeaderFiller : (JSONObject, Boolean) -> Unit {
    override fun invoke(jo: JSONObject, free: Boolean) {
        ServerHelper.fillHeaderInfo(jo, free)
    }
}

/*
 * Opens web pages through SchemeUtils.openActivityByUrl, passing a JSONObject of parameters built
 * by each helper. openWallet and openWalletTab use recharge_url from LiveConfig's web_url_config,
 * and openWallet1 uses chips_url. openWalletWithUrl and openGuizu take the URL from the caller.
 * openWallet, openWalletWithUrl and openWallet1 also add fromPage and the current RoomInstance
 * roomId when fromPage passes isNNNEmpty.
 */
package com.global.live.ui.me

import android.content.Context

import com.global.base.ext.isNNNEmpty
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig

import org.json.JSONException
import org.json.JSONObject

object OpenWalletUtils {

    @JvmStatic
    fun openWallet(
        context: Context,
        from: String?,
        recharge_num: Long? = 0,
        tab: Long? = 0,
        fromPage: String? = null
    ) {
        val json = JSONObject()
        // JSONObject.put with a null value stores no key, so a null from leaves "from" out.
        json.put("from", from)
        // Sent only when the value is non-null and nonzero. For example, 500 adds "num":500, while
        // the default 0 leaves it out.
        if (recharge_num != null && recharge_num != 0L) {
            json.put("num", recharge_num)
        }
        // A null tab passes this check, but put with null adds no key. A tab of 2 adds "tab":2.
        if (tab != 0L) {
            json.put("tab", tab)
        }
        if (fromPage.isNNNEmpty()) {
            json.put("fromPage", fromPage)
            json.put("roomId", RoomInstance.instance.roomId)
        }
        val web_url_config = LiveConfig.getLiveConfig().web_url_config
        // Null when web_url_config is missing, and it is passed on as null.
        var rechargeUrl = web_url_config?.recharge_url
        SchemeUtils.openActivityByUrl(
            context,
            rechargeUrl,
            "",
            "",
            json
        )
    }

    @JvmStatic
    fun openWalletWithUrl(context: Context, url: String?, fromPage: String? = null) {
        val json = JSONObject()
        if (fromPage.isNNNEmpty()) {
            json.put("fromPage", fromPage)
            json.put("roomId", RoomInstance.instance.roomId)
        }
        SchemeUtils.openActivityByUrl(
            context,
            url,
            "",
            "",
            json
        )
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun openWalletTab(
        context: Context,
        from: String?,
        tab: Long? = 0
    ) {
        val json = JSONObject()
        json.put("from", from)
        // Unlike openWallet, tab is always written, including the default 0.
        json.put("tab", tab)
        SchemeUtils.openActivityByUrl(
            context,
            LiveConfig.getLiveConfig().web_url_config?.recharge_url,
            "",
            "",
            json
        )
    }

    @JvmStatic
    fun openWallet1(
        context: Context,
        from: String?,
        from_game: String? = null,
        from_room: Long = 0,
        fromPage: String? = null
    ) {
        val json = JSONObject()
        json.put("from", from)
        // A null from_game adds no key, but from_room is always written, even 0.
        json.put("from_game", from_game)
        json.put("from_room", from_room)
        if (fromPage.isNNNEmpty()) {
            json.put("fromPage", fromPage)
            json.put("roomId", RoomInstance.instance.roomId)
        }
        SchemeUtils.openActivityByUrl(
            context,
            LiveConfig.getLiveConfig().web_url_config?.chips_url,
            "",
            "",
            json
        )
    }

    fun openGuizu(
        context: Context,
        url: String?,
        from: String?
    ) {
        val json = JSONObject()
        json.put("from", from)
        SchemeUtils.openActivityByUrl(
            context,
            url,
            "",
            "",
            json
        )
    }
}

/*
 * Sends requests from this process back to the binding side. Every method passes an IPCType code
 * and a string payload to GameService.gameCallback, so nothing is sent until the binder's
 * setCallback has stored a callback. Any exception from the call, such as a failed remote call, is
 * caught and dropped, so callers never see a failure.
 */
package com.global.live.process

import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.moshi.MoshiUtils
import org.json.JSONObject

object GameHandler {

    fun exit() {
        try {
            GameService.gameCallback?.callback(IPCType.GAME_EXIT, "")
        } catch (e: Exception) {
        }
    }

    fun openMainRoom(from: String?, roomDetailJson: RoomDetailJson?) {
        try {
            GameService.gameCallback?.callback(
                IPCType.EVENT_OPEN_MAIN_ROOM,
                MoshiUtils.toJSONString(roomDetailJson)
            )
        } catch (e: Exception) {
        }
    }

    fun openGameRoom(data: String) {
        try {
            GameService.gameCallback?.callback(IPCType.EVENT_OPEN_GAME_ROOM, data)
        } catch (e: Exception) {
        }
    }

    fun openVoiceRoom(room_id: Long) {
        try {
            GameService.gameCallback?.callback(IPCType.OPEN_VOICE_ROOM, room_id.toString())
        } catch (e: Exception) {
        }
    }

    fun openVideoRoom(fid: Int) {
        try {
            GameService.gameCallback?.callback(IPCType.OPEN_VIDEO_PROCESS, fid.toString())
        } catch (e: Exception) {
        }
    }

    fun syncGameRoomId(room_id: Long) {
        try {
            GameService.gameCallback?.callback(IPCType.SYNC_GAME_ROOM_ID, room_id.toString())
        } catch (e: Exception) {
        }
    }

    fun refreshMainConfig() {
        try {
            GameService.gameCallback?.callback(IPCType.REFRESH_MAIN_CONFIG, "")
        } catch (e: Exception) {
        }
    }

    fun chargeSuccess() {
        try {
            GameService.gameCallback?.callback(IPCType.CHARGE_SUCCESS, "")
        } catch (e: Exception) {
        }
    }

    /**
     * 打开LudoTab
     */
    fun openLudoTab(from: String? = null) {
        // A null from becomes the text "null" as the payload, because Kotlin's toString on a null
        // reference returns that.
        try {
            GameService.gameCallback?.callback(IPCType.OPEN_LUDO_TAB, from.toString())
        } catch (e: Exception) {
        }
    }

    /**
     * 从主进程获取数据
     */
    fun getSharedData(key: String): String {
        // Yields an empty string when no callback is set, when the callback returns null, or when
        // the call throws, so callers cannot tell an empty value from a failed call.
        return try {
            GameService.gameCallback?.callback(IPCType.GAME_GET_SHARED_DATA, key.toString())
                ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 想主进程发消息存数据
     */
    fun setShareData(key: String, value: String) {
        try {
            // Key and value travel together as one JSON object, for example
            // {"key":"a","value":"b"}, because the callback takes a single string.
            val json = JSONObject()
            json.put("key", key)
            json.put("value", value)
            GameService.gameCallback?.callback(
                IPCType.GAME_SET_SHARED_DATA,
                json.toString()
            )
        } catch (e: Exception) {
        }
    }
}

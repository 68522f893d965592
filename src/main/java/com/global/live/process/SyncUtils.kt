/*
 * Helpers that move room state over IPCInstance. The send methods pair a payload with an IPCType
 * code, and they queue when the game process isn't bound yet. setRoomData applies a room snapshot
 * that arrives as EVENT_OPEN_MAIN_ROOM and joins that room.
 */
package com.global.live.process

import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONObject

object SyncUtils {

    fun syncRoomData(roomDetailJson: RoomDetailJson) {
        // A null serialization is sent as an empty string.
        IPCInstance.instance.sendGameMsg(
            IPCType.SYNC_ROOM_INSTANCE,
            MoshiUtils.toJSONString(roomDetailJson) ?: ""
        )
    }

    fun closeGame(data:String) {
        IPCInstance.instance.sendGameMsg(
            IPCType.CLOSE_GAME_PROCESS,
            data
        )
    }

    fun openVideo(data:String) {
        IPCInstance.instance.sendGameMsg(
            IPCType.GAME_VIDEO_PROCESS,
            data
        )
    }

    fun syncToken() {
    }

    /**
     * An existing GameService.ext wins; only when it is null or empty is it taken from the
     * snapshot, then parsed as JSON for join.
     */
    fun setRoomData(data: String) {
        try {
            // A parse failure or null result lands in the catch before anything is set. If ext
            // holds invalid JSON, setData has already run but join is skipped.
            val json = MoshiUtils.parseObject(data, RoomDetailJson::class.java)!!
            RoomInstance.getInstance().setData(MoshiUtils.parseObject(data,RoomDetailJson::class.java)!!)
            if (GameService.ext.isNullOrEmpty()) {
                GameService.ext = json.ext
            }

            //加入房间
            (RoomInstance.getInstance() as BaseRoomInstance).join(
                if (!GameService.ext.isNullOrEmpty()) JSONObject(GameService.ext!!) else null,
                sdk_type = json.sdk_type,
            )


        } catch (e: Exception) {
            // Logs only whether ext was null plus the message; the error is not rethrown.
            XLLog.d("TAG_TEST", "1-${GameService.ext == null}-${e.message}")
        }
    }
}

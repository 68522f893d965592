/*
 * Sets up the game process when constructed. It initializes Firebase with the context that
 * GameService stored in onCreate and tags Crashlytics with the user id from HiyaBase.getMid. It
 * also installs the handler that GameBinder.callGame forwards incoming requests to. The handler
 * dispatches on the IPCType code, turning payloads into local EventBus posts, room-data updates or
 * requests back through GameHandler, and it always answers with an empty string. GameService
 * constructs this class in onBind, so each bind replaces the previous handler.
 */
package com.global.live.process

import android.os.Process
import com.global.base.HiyaBase
import com.global.base.json.chat.Chat
import com.global.base.json.live.ChatGroupMsgJson
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.net.LiveConnection
import com.global.live.push.event.ChatInsertEvent
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.user.event.UpdateMemberEvent
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.solvevio.json.JSON
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class GameHelper {

    init {
        // The !! requires GameService.onCreate to have run first; otherwise this throws a
        // NullPointerException.
        FirebaseApp.initializeApp(GameService.context!!)
        FirebaseCrashlytics.getInstance().setUserId(HiyaBase.getMid().toString())

        GameService.callGame = object : GameService.CallGame {
            override fun callGame(type: Int, data: String): String {
                when (type) {
                    IPCType.SYNC_ROOM_INSTANCE -> {
                        SyncUtils.setRoomData(data)
                    }

                    IPCType.EXIT_PROCESS -> {
                        Process.killProcess(Process.myPid())
                    }

                    IPCType.EVENT_UPDATE_MEMBER -> {
                        eventUpdateMember(data)
                    }

                    IPCType.EVENT_SESSION_UPDATE -> {
                        EventBus.getDefault().post(SessionUpdateEvent())
                    }

                    IPCType.EVENT_CHAT_INSERT -> {
                        // The parsed chat is posted on this process's own EventBus, so local
                        // subscribers see it as an inserted chat.
                        val chat = JSON.parseObject(data, Chat::class.java)
                        EventBus.getDefault().post(ChatInsertEvent(chat))
                    }

                    IPCType.EVENT_CHAT_GROUP -> {
                        val groupMsg = JSON.parseObject(data, ChatGroupMsgJson::class.java)
                        HiyaBase.eventChatGroup?.invoke(groupMsg)
                    }

                    IPCType.CLOSE_GAME_PROCESS -> {
                        // room_id falls back to 0 when absent, since optLong defaults to 0. The
                        // other side is asked to open either a game room, with the whole payload,
                        // or a voice room by id. The current room is then left, and only in the
                        // liveQuit callback are the room state and connection released.
                        val json = JSONObject(data)
                        val isGame = json.optBoolean("isGame")
                        val roomId = json.optLong("room_id")
                        if (isGame) {
                            GameHandler.openGameRoom(json.toString())
                        } else {
                            GameHandler.openVoiceRoom(roomId)
                        }
                        RoomInstance.getInstance().liveQuit(
                            RoomInstance.getInstance().roomId
                        ) {
                            RoomInstance.getInstance().exit()
                            LiveConnection.getInstance().release()
                        }
                    }

                    IPCType.GAME_VIDEO_PROCESS -> {
                        val json = JSONObject(data)
                        // optInt gives 0 when fid is missing.
                        val fid = json.optInt("fid")
                        GameHandler.openVideoRoom(fid)
                        RoomInstance.getInstance().liveQuit(
                            RoomInstance.getInstance().roomId
                        ) {
                            RoomInstance.getInstance().exit()
                            LiveConnection.getInstance().release()
                        }
                    }
                }
                return ""
            }

        }
    }

    private fun eventUpdateMember(data: String) {
        val updateMemberEvent =
            MoshiUtils.parseObject(data, UpdateMemberEvent::class.java)
        EventBus.getDefault().post(updateMemberEvent)
    }
}

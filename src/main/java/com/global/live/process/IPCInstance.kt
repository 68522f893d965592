/*
 * Keeps one process-wide link from the main process to the game process's GameService over an AIDL
 * binder. bind starts the connection. onServiceConnected then registers a callback so the game
 * side's calls reach handleGameMsg. It also replays whatever sendGameMsg queued while unbound, and
 * runs any launch or room open that was deferred. If the service drops while isNeedRetryStart is
 * still set, it rebinds 400 ms later. unbind asks the game process to exit and releases the
 * context and binder.
 */
package com.global.live.process

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.global.base.HiyaBase
import com.global.base.utils.UiHandler
import com.global.live.IGameAidlInterface
import com.global.live.IGameCallback
import com.global.live.background.AppInstances
import com.global.live.common.LiveConfigHelper
import com.global.live.ui.game.event.CloseActivityEvent
import com.global.live.ui.game.event.OpenLudoTabAndMatchEvent
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class IPCInstance {

    /**
     * Set by unbind and reset by bind. If it is still set when a connection comes up,
     * onServiceConnected sends EXIT_PROCESS and clears it.
     */
    var isExit = false
    /**
     * Room id the game reports through SYNC_GAME_ROOM_ID; it is zeroed on every connect and every
     * disconnect.
     */
    var curGameRoomId = 0L
    var mContext: Context? = null
    var gameBinder: IGameAidlInterface? = null
    /**
     * Holds messages sent while unbound. onServiceConnected replays them in order and clears it;
     * unbind and GAME_EXIT clear it too.
     */
    var msgQueue = ArrayList<IPCMsg>()
    /**
     * Zero means no room is pending. EVENT_OPEN_GAME_ROOM sets it, and the next onServiceConnected
     * opens that room and resets it.
     */
    var needOpenGameId = 0L

    var from : String? = null
    var ext : String? = null
    /**
     * Gates the automatic rebind in onServiceDisconnected. bind sets it and unbind clears it, so a
     * deliberate unbind is not undone.
     */
    var isNeedRetryStart = true


    companion object {
        // Kotlin callers also use the Java form IPCInstance.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance


        //单例项目
        @JvmStatic
        val instance: IPCInstance by lazy { IPCInstance() }
    }

    /**
     * 绑定
     */
    fun bind(context: Context) {
        // Exceptions from bindService are swallowed, which leaves gameBinder null so later
        // messages keep queueing.
        try {
            isExit = false
            isNeedRetryStart = true
            mContext = context
            val intent = Intent(mContext, GameService::class.java)
            // from and ext are whatever startGame or EVENT_OPEN_GAME_ROOM stored last, and may be
            // null.
            intent.putExtra("from", from)
            intent.putExtra("ext", ext)

            mContext?.bindService(intent, gameConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
    }

    /**
     * 延迟启动游戏
     *
     */
    var isDelayStart = false


    /**
     * The defaults mean a bare call overwrites earlier values with an empty from and a null ext.
     */
    fun startGame(from : String = "" , ext : String? = null) {
        // Without a context or binder the launch is only flagged, and onServiceConnected starts
        // the activity. In that case from and ext are stored for that later launch.
        if (mContext == null || gameBinder == null) {
            this.from = from
            this.ext = ext
            isDelayStart = true
            XLLog.d("TAG_TEST", "startGame-Delay")
        } else {
            this.from = from
            this.ext = ext
            startActivity()

            XLLog.d("TAG_TEST", "startGame-startActivity")
        }
    }


    val gameConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // asInterface wraps the remote binder in a proxy; a null service gives a null
            // gameBinder.
            gameBinder = IGameAidlInterface.Stub.asInterface(service)
            try {
                // 游戏进程回调的消息交给 handleGameMsg 处理
                gameBinder?.setCallback(object : IGameCallback.Stub() {
                    override fun callMain(type: Int, data: String?): String? {
                        return handleGameMsg(type, data)
                    }
                })

                //同步未完成的消息
                for (msg in msgQueue) {
                    // If callGame throws partway, clear is skipped and every entry, including ones
                    // already sent, stays queued.
                    gameBinder?.callGame(msg.type, msg.data)
                }
                msgQueue.clear()
            } catch (e: Exception) {
            }
            XLLog.d("TAG_TEST", "onServiceConnected-${isDelayStart}")

            // Performs the launch that startGame deferred because no binder existed yet.
            if (isDelayStart) {
                startActivity()
            }

            // Opens the room at most once per request, because the id is zeroed right after.
            if (needOpenGameId != 0L) {
                OpenRoomUtils.openRoom(mContext, needOpenGameId, from ?: "")
                needOpenGameId = 0L
            }
            curGameRoomId = 0L

            // unbind ran after the bind that led here, so the game process is told to exit at
            // once.
            if (isExit){
                sendGameMsg(IPCType.EXIT_PROCESS,"")
                isExit=false
            }
        }

        // Called when the game process dies or the service is killed, not after unbindService.
        override fun onServiceDisconnected(name: ComponentName?) {
            gameBinder = null

            GameEventInstance.getInstance().unregister()
            XLLog.d("TAG_TEST", "onServiceDisconnected")
            if (mContext != null && isNeedRetryStart) {
                // The check runs again after the delay, so the rebind is skipped if unbind has
                // nulled mContext in the meantime.
                UiHandler.postActionDelay(400) {
                    XLLog.d("TAG_TEST", "onServiceDisconnected--bind")
                    if (mContext != null) {
                        mContext?.let { bind(it) }
                    }
                }
            }

            curGameRoomId = 0L
        }
    }

    /**
     * Does nothing without a context, and then isDelayStart stays set. GameEventInstance is
     * registered here and unregistered on disconnect.
     */
    private fun startActivity() {
        mContext?.let {
            val intent = Intent(it, LiveGameActivity::class.java)

            // Needed because mContext may be a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("from", from)
            intent.putExtra("ext", ext)

            mContext?.startActivity(intent)
            GameEventInstance.getInstance().register()
            isDelayStart = false
        }
    }

    /**
     * Returns null when the message is queued, the game's reply when it is sent, and an empty
     * string if the remote call throws. Null data is queued as an empty string but passed through
     * as null when bound.
     */
    fun sendGameMsg(type: Int, data: String?) : String?{
        if (gameBinder == null) {
            msgQueue.add(IPCMsg(type, data ?: ""))
            return null
        } else {
            return try {
                gameBinder?.callGame(type, data)
            } catch (e: Exception) {
                ""
            }
        }
    }

    /**
     * Branches on type. Only GAME_GET_SHARED_DATA returns a stored value; every other branch
     * returns an empty string.
     */
    fun handleGameMsg(type: Int, data: String?) :  String?{
        if (type == IPCType.GAME_EXIT) {
            // Even with a zero delay the reset runs later on the UI handler, not on the calling
            // thread.
            UiHandler.postActionDelay(0) {
                gameBinder = null
                msgQueue.clear()
            }
            XLLog.d("TAG_TEST", "GAME_EXIT")
        } else if (type == IPCType.EVENT_OPEN_MAIN_ROOM) {
            SyncUtils.setRoomData(data ?: "")
        } else if (type == IPCType.EVENT_OPEN_GAME_ROOM) {
            //打开游戏房间
            val json = JSONObject(data)
            // optLong yields 0 when room_id is absent, which leaves nothing pending.
            needOpenGameId = json.optLong("room_id")
            from = json.optString("from")
        } else if (type == IPCType.SYNC_GAME_ROOM_ID) {
            // Posting CloseActivityEvent lets whichever subscriber holds the current room close
            // it.
            curGameRoomId = data?.toLong() ?: 0L
            //关闭当前房间
            EventBus.getDefault().post(CloseActivityEvent())
        } else if (type == IPCType.OPEN_VOICE_ROOM) {

        }else if (type == IPCType.OPEN_VIDEO_PROCESS) {
            // Missing data maps to id 0, and nothing happens when openVideoRoom is unset.
            mContext?.let { HiyaBase.openVideoRoom?.invoke(it, data?.toInt()?:0) }
        }else if (type == IPCType.REFRESH_MAIN_CONFIG) {
            //更新配置
            mContext?.apply {
                LiveConfigHelper.startConfig(this)
            }

        }else if (type == IPCType.CHARGE_SUCCESS) {
            //更新充值状态
            LiveConfig.getLiveConfig().func_config?.first_recharge_enable = false

        }else if (type == IPCType.OPEN_LUDO_TAB) {
            //跳转Ludo
            EventBus.getDefault().post(OpenLudoTabAndMatchEvent(data))

        }else if (type == IPCType.GAME_GET_SHARED_DATA) {
            // data is the preference key; a missing entry returns an empty string to the game.
            return AppInstances.getCommonPreference().getString(data,"")?:""
        }else if (type == IPCType.GAME_SET_SHARED_DATA) {
            // Expects an object with key and value; for example, {"key":"a","value":"b"} stores
            // "b" under "a". Absent fields become empty strings, and apply writes asynchronously.
            val json = JSONObject(data)
            val key = json.optString("key")
            val data = json.optString("value")
            AppInstances.getCommonPreference().edit().putString(key, data).apply()
        }

        return ""
    }

    /**
     * 解绑
     */
    fun unbind() {
        // Repeated unbind calls send EXIT_PROCESS only once. While unbound the message is queued
        // and then dropped by the clear below.
        if (!isExit){
            sendGameMsg(IPCType.EXIT_PROCESS, "")
        }
        msgQueue.clear()
        // Stops onServiceDisconnected from scheduling a rebind.
        isNeedRetryStart = false
        try {
            // unbindService throws when the connection isn't registered, and that exception is
            // ignored.
            mContext?.unbindService(gameConnection)
        } catch (e: Exception) {
        }
        mContext = null
        gameBinder = null
        isExit = true
    }

}

/*
 * Base activity for live room screens. onCreate prepares the window before calling super.onCreate.
 * initView reads the "from", "ext" and "isJoin" intent extras, restores a room that RoomInstance
 * already reports as joined, and calls initLive when HiyaBase says the live room is not set up for
 * this activity. Subclasses fill in the empty hooks setRoomData, joinRoom and
 * insertOnTurnTablePush. LiveConstants.inLive is set true in initView and false in onDestroy.
 * Picture results with request code 101 are routed to onPicResult.
 */
package com.global.live.ui.live.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.android.compat.statusbar.StatusBarCompat
import com.global.base.HiyaBase
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RoomDetailJson
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.RoomInstance

abstract class BaseLiveRoomActivity : BaseParent2Activity() {
    var roomId: Long = 0
    var isEnableBack = false
    var mType = 0
    var isExit = false

    /**
     * 从哪进入
     */
    var mFrom = ""
    var mExt: String? = ""
    val roomApi: RoomApi by lazy { RoomApi() }
    var giftId: Long = 0
    var startTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        // Below Android M the status bar colour is set to fully transparent black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, 0x00000000)
        }
        if (isFullScreen) {
            setFullScreenFlag(window)
        }
        StatusBarCompat.setLightStatusBar(window, false)
        // Keeps the screen on for as long as the room window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }

    override fun enableStatusBarColor(): Boolean {
        return false
    }

    override fun initView() {
        mFrom = intent.getStringExtra("from") ?: ""
        mExt = intent.getStringExtra("ext")
        val isJoin = intent.getBooleanExtra("isJoin", false)
        val roomJson = RoomInstance.instance.roomDetailJson
        if (roomJson != null && RoomInstance.instance.isJoin) {
            // Relies on roomId being non-null whenever roomDetailJson is set and isJoin is true. A
            // null would throw here.
            roomId = RoomInstance.instance.roomId!!
            setRoomData(roomJson)
            //sdk未初始化
            if (!HiyaBase.isLiveRoom(this)) {
                initLive()
            }
        }
        LiveConstants.inLive = true
        // Runs after any restored room has been applied, so a subclass joinRoom sees the restored
        // roomId.
        if (isJoin) {
            joinRoom()
        }
    }

    open fun setRoomData(roomJson: RoomDetailJson) {
    }

    open fun insertOnTurnTablePush(json: PushMsgJson?) {
    }


    /**
     * sdk还未初始化
     */
    open fun initLive() {
        isEnableBack = true
        RoomInstance.instance.mFrom = mFrom
        // Joins again with the stored room's sdk_type, which is null if no room detail is stored.
        RoomInstance.instance.join(null, false, RoomInstance.instance.roomDetailJson?.sdk_type)
        RoomInstance.instance.isShowActivity = true
    }

    open fun joinRoom() {
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveConstants.inLive = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for request 101 are forwarded. All other results reach only the
        // base class.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            onPicResult(data)
        }
    }

    open fun onPicResult(data: Intent?) {
        // Hands the result to a global handler in HiyaBase. If no handler is set, nothing happens.
        HiyaBase.onPicResult?.invoke(data, this)
    }
}

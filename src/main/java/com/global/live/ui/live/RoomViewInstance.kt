/*
 * Keeps the screen positions of mic seats, the "more" button and a game sheet, along with the
 * current gift, banner and game data, in one lazily created instance. Callers reach it through
 * instance or getInstance(). clear() empties only the two mic location maps and the banner, so
 * voice widths, avatar positions and game data survive it. isGamingUser and getGamingLocation read
 * game lists that callers must store here first.
 */
package com.global.live.ui.live

import com.global.base.json.live.BannerDataJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.utils.UIUtils
import com.global.live.ui.live.bean.UserLocation
import com.global.live.ui.webview.data.JSgameInfo
import com.global.live.ui.webview.data.JSgameUserArrayInfo
import com.global.live.ui.webview.data.JSgameUserInfo

/************************************************************
 * @Description: 所有单例数据
 */
class RoomViewInstance {
    var micLocation = HashMap<Int, UserLocation>() //麦位置
    var micVoiceLocation = HashMap<Int, UserLocation>() //麦声音位置
    var micVoiceWidth = HashMap<Int, Int>()//麦声音宽
    var micAvatarLocation = HashMap<Int, Int>()
    /**
     * Defaults to the screen centre, e.g. (540, 960) on a 1080x1920 screen, until a measured
     * position is stored.
     */
    var moreLocation =
        UserLocation(UIUtils.getScreenWidth() / 2, UIUtils.getScreenHeight() / 2) //全屏下的更多按钮
    var gameSheetLocation = intArrayOf(0, 0)
    var gaming_users: ArrayList<Long>? = null
    var giftMsgJson: GiftMsgJson? = null //礼物消息
    var gameUserList: JSgameUserArrayInfo? = null
    var gameInfo: JSgameInfo? = null
    var bannerDataJson: BannerDataJson? = null
    var isPkRoomShowLevel = false
    fun clear() {
        micLocation.clear()
        micVoiceLocation.clear()
        bannerDataJson = null
    }

    var gamingUser: ArrayList<Long>?
        get() = gaming_users
        set(value) {
            gaming_users = value
        }


    val isGamingUser: Boolean
        get() {
            // A null list means no game user list is set, so the result is false without asking
            // RoomInstance about any id.
            val gamings = gamingUser ?: return false
            for (id in gamings) {
                if (RoomInstance.instance.isSelf(id)) return true
            }
            return false
        }

    fun getGamingLocation(id: Long): JSgameUserInfo? {
        // A missing game user list is treated as empty, so any id then gives null.
        val users = gameUserList?.list ?: ArrayList()
        for (model in users) {
            if (model.uid == id) return model
        }
        return null
    }

    companion object {
        // Kotlin callers also use the Java form RoomViewInstance.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        @JvmStatic
        val instance by lazy { RoomViewInstance() }
    }
}

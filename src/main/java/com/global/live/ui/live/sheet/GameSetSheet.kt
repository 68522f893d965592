/*
 * A bottom sheet of in-room game settings: a speak switch that mirrors the room's mute state,
 * background-music and sound-effect switches saved as a small JSON object in the common
 * preferences, a rules entry, and menu items shown only under debug flags. The constructor
 * registers a room-change listener with RoomInstance so that mute changes refresh the speak
 * switch, and onDetachedFromWindow unregisters it. Each user toggle of music or effects updates
 * the shared JSON, writes it back, posts a CallGameEvent and logs an analytics event; the event
 * code is 1 for music, 2 for effects and 3 for rules.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.LiveLogUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.CallGameEvent
import com.global.live.ui.test.LiveLogBottomSheet
import com.global.live.ui.test.LiveLongLinkBottomSheet
import com.global.live.ui.test.LiveYLMBottomSheet
import com.global.live.widget.AppSwitch
import com.global.live.widget.MenuItemView2
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.json.JSON
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class GameSetSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {

    val MUSIC_STATUS: String = "musicStatus"
    val EFFETC_STATUS: String = "effectStatus"

    /**
     * Parsed once, on first access, from "key_game_config". When the stored string is empty or
     * absent, or parsing yields null, both statuses default to 1 (on). The listeners below mutate
     * this one object and re-save all of it on each change, so the two keys stay together in one
     * preference value.
     */
    val gameConfigJson: JSONObject? by lazy {
        val config = AppInstances.getCommonPreference().getString("key_game_config", null)
        var json: JSONObject? = null
        if (!TextUtils.isEmpty(config)) {
            json = JSON.parseObject(config)
        }
        if (json == null) {
            json = JSONObject().apply {
                put(MUSIC_STATUS, 1)
                put(EFFETC_STATUS, 1)
            }
        }
        json
    }

    /**
     * Detail updates are forwarded to setData with the new room_info. Mute changes re-sync the
     * speak switch from RoomInstance.
     */
    private var onRoomChangedListener: BaseRoomInstance.OnRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            setData(newsDetailJson.room_info)
        }

        override fun muteChange(isRoomMute: Boolean) {
            super.muteChange(isRoomMute)
            setVoiceOff()
        }
    }

    init {
        // This registration is paired with the unregister call in onDetachedFromWindow.
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)


        var tvSheetOk: FilletTextView = findViewById(R.id.tv_sheet_ok)
        tvSheetOk.setOnClickListener(this)
        var flSettingRule: LinearLayout = findViewById(R.id.fl_setting_rule)
        flSettingRule.setOnClickListener(this)
        setData(RoomInstance.getInstance().roomJson)
        setVoiceOff()

        // The listener returns early unless the switch view is pressed, so setChecked calls made
        // from code, such as setVoiceOff, don't toggle the room mute again.
        findViewById<AppSwitch>(R.id.switch_speak).setOnCheckedChangeListener { drawable, isChecked ->
            if (!drawable.isPressed) {
                return@setOnCheckedChangeListener
            }
            // After the mute update, the callback re-reads isRoomMute so the switch shows the
            // resulting state rather than the tapped one.
            RoomInstance.getInstance().updateRoomMute {
                setVoiceOff()
            }

        }
        // The initial states are set before the listeners are attached. Because optInt defaults to
        // 1, a missing key counts as on.
        findViewById<AppSwitch>(R.id.switch_setting_bgm).setChecked(gameConfigJson?.optInt(MUSIC_STATUS, 1) == 1)
        findViewById<AppSwitch>(R.id.switch_setting_sound).setChecked(gameConfigJson?.optInt(EFFETC_STATUS, 1) == 1)
        findViewById<AppSwitch>(R.id.switch_setting_bgm).setOnCheckedChangeListener { drawable, isChecked ->
            if (!drawable.isPressed) {
                return@setOnCheckedChangeListener
            }
            // For example, turning music off sets musicStatus to 0, saves
            // {"musicStatus":0,"effectStatus":1}, and posts CallGameEvent(1, "{\"status\":0}").
            gameConfigJson?.put(MUSIC_STATUS, if (isChecked) 1 else 0)
            AppInstances.getCommonPreference().edit().putString("key_game_config", gameConfigJson.toString()).apply()
            EventBus.getDefault().post(CallGameEvent(1, JSONObject().apply {
                put("status", if (isChecked) 1 else 0)
            }.toString()))

            val kv = HashMap<String, Any?>()
            kv["type"] = 1
            kv["status"] = if (isChecked) 1 else 0
            // The analytics type matches the CallGameEvent code: 1 is music and 2 is effects.
            context.liveEvent("game_music", "click", kv)
        }
        findViewById<AppSwitch>(R.id.switch_setting_sound).setOnCheckedChangeListener { drawable, isChecked ->
            if (!drawable.isPressed) {
                return@setOnCheckedChangeListener
            }
            gameConfigJson?.put(EFFETC_STATUS, if (isChecked) 1 else 0)
            AppInstances.getCommonPreference().edit().putString("key_game_config", gameConfigJson.toString()).apply()
            EventBus.getDefault().post(CallGameEvent(2, JSONObject().apply {
                put("status", if (isChecked) 1 else 0)
            }.toString()))
            val kv = HashMap<String, Any?>()
            kv["type"] = 2
            kv["status"] = if (isChecked) 1 else 0
            context.liveEvent("game_music", "click", kv)
        }
        // These menu items are made visible and given click handling only when the matching flag
        // is set.
        if (LiveLogUtils.isSwitchDebug) {
            findViewById<MenuItemView2>(R.id.menu_live_log).visibility = View.VISIBLE
            findViewById<MenuItemView2>(R.id.menu_log_error).visibility = View.VISIBLE
            findViewById<MenuItemView2>(R.id.menu_live_log).setOnClickListener(this)
            findViewById<MenuItemView2>(R.id.menu_log_error).setOnClickListener(this)
        }
        if (HiyaBase.isSwitchYLM) {
            findViewById<MenuItemView2>(R.id.menu_live_ynm).visibility = View.VISIBLE
            findViewById<MenuItemView2>(R.id.menu_live_ynm).setOnClickListener(this)
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_game_set
    }

    fun setData(roomJson: RoomJson?) {}

    override fun onClick(view: View?) {
        // Every branch runs only when FastClickUtils.isFastClick() returns true; otherwise the
        // click is ignored.
        if (FastClickUtils.isFastClick()) {
            if (view == findViewById<FilletTextView>(R.id.tv_sheet_ok)) {
                dismiss()
            } else if (view == findViewById<LinearLayout>(R.id.fl_setting_rule)) {
                context.liveEvent("game_rule", "click")
                // Code 3 is posted with no payload, and the sheet closes.
                EventBus.getDefault().post(CallGameEvent(3, null))
                dismiss()
            } else if (view == findViewById<MenuItemView2>(R.id.menu_live_log)) {
                // The context is cast to Activity because the debug sheets take an Activity.
                LiveLogBottomSheet(context as Activity).showOption()
            } else if (view == findViewById<MenuItemView2>(R.id.menu_log_error)) {
                LiveLongLinkBottomSheet(context as Activity).showOption()
            } else if (view == findViewById<MenuItemView2>(R.id.menu_live_ynm)) {
                LiveYLMBottomSheet(context as Activity).showOption()
            }
        }
    }

    override fun onDetachedFromWindow() {
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        super.onDetachedFromWindow()
    }

    fun setVoiceOff() {
        // The switch is checked when the room is not muted, the inverse of isRoomMute.
        findViewById<AppSwitch>(R.id.switch_speak).setChecked(!RoomInstance.getInstance().isRoomMute)
    }
}

/*
 * Builds a developer settings screen. initView copies flags from ServerHelper, HiyaBase,
 * LiveLogUtils and ServerConstants into switches and labels, and each switch listener writes a
 * user's change back, some only in memory and some also into the common preferences. onClick sends
 * taps to a sample dialog or other test screens, cycles the active server, or logs in again under
 * an edited device ID. The debug switch goes through updateDebug, which clears cached live config,
 * stores the inverted flag and ends the process. A local log web service is started on Wi-Fi and
 * stopped in onDestroy.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import cn.galbelor.tieba.ServerConstants
import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.json.live.LiveConfigJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.NetUtils
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.common.AppController
import com.global.live.common.LiveConfigHelper
import com.global.live.ui.auth.event.FinishEvent
import com.global.live.ui.auth.event.LogoutEvent
import com.global.live.ui.me.LanguageActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.AppSwitch
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.MenuItemView
import com.global.live.widget.RtlEditText
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.GradientVerticalTextView
import org.greenrobot.eventbus.EventBus
import kotlin.system.exitProcess

class TestActivity : BaseActivity(), View.OnClickListener {


    companion object {

        fun open(context: Context) {
            context.startActivity(Intent(context, TestActivity::class.java))
        }
    }

    private var memberJson :MemberJson ?= null
    override fun getLayoutResId(): Int {
        return R.layout.activity_test1
    }

    override fun initView() {
        memberJson = AccountManager.getInstance().getUserInfo()

        // With no stored user info, memberJson?.id is null and StringBuffer.append writes the text
        // "null", so the row shows "null".
        findViewById<MenuItemView>(R.id.menu_id).setRightText(StringBuffer().append(memberJson?.id).toString())
        findViewById<MenuItemView>(R.id.tv_dialog).setOnClickListener(this)
        findViewById<MenuItemView>(R.id.tv_language).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_webUrl).setOnClickListener(this)
        findViewById<MenuItemView>(R.id.tv_live_connection).setOnClickListener(this)
        findViewById<MenuItemView>(R.id.tv_chat_log).setOnClickListener(this)

        findViewById<MenuItemView>(R.id.tv_language_jiance_ta).setOnClickListener(this)
        findViewById<MenuItemView>(R.id.tv_language_jiance_te).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_domino).setOnClickListener(this)
        // The label picks one of two fixed strings from HiyaBase.debug, and the same flag sets the
        // debug switch below.
        findViewById<GradientVerticalTextView>(R.id.tv_debug_type).text = "(${if (HiyaBase.debug) "测试" else "正式"})"
        findViewById<AppSwitch>(R.id.switch_debug).isChecked = HiyaBase.debug
        // Every listener in this method returns early unless its switch is pressed, so only a
        // user's tap acts, and isChecked assignments made in code, here or in onResume, are
        // ignored. This switch never changes HiyaBase.debug itself; updateDebug stores the inverse
        // and ends the process.
        findViewById<AppSwitch>(R.id.switch_debug).setOnCheckedChangeListener { button, isChecked ->
            if (!button.isPressed)
                return@setOnCheckedChangeListener


            updateDebug()
        }

        findViewById<AppSwitch>(R.id.switch_jiami).isChecked = ServerHelper.isNotNetEncryption
        findViewById<AppSwitch>(R.id.switch_jiami).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener

            // The if/else only copies isChecked into isNotNetEncryption, and the next statement
            // saves that same value under "api_net_encryption".
            if (isChecked) {
                ServerHelper.isNotNetEncryption = true
            } else {
                ServerHelper.isNotNetEncryption = false
            }
            AppInstances.getCommonPreference().edit().putBoolean("api_net_encryption", ServerHelper.isNotNetEncryption).apply()
        }

        findViewById<AppSwitch>(R.id.switch_not_join).isChecked = ServerHelper.isNotJoinRoom
        findViewById<AppSwitch>(R.id.switch_not_join).setOnCheckedChangeListener { buttonView, isNotJoinRoom ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener

            // Only the in-memory flag changes; unlike the encryption, ylm and tmpb switches,
            // nothing is written to preferences.
            ServerHelper.isNotJoinRoom = isNotJoinRoom
        }

        // This switch and the chat log switch get their checked state in onResume, not in
        // initView. LiveLogUtils is set first and then read back, so the stored preference holds
        // what isLiveLogSave reports.
        findViewById<AppSwitch>(R.id.switch_live_connection).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener

            LiveLogUtils.setLiveLogSave(isChecked)
            AppInstances.getCommonPreference().edit().putBoolean("api_live_log_save", LiveLogUtils.isLiveLogSave()).apply()
        }

        // Changes only ServerHelper.isChatLogSave; no preference is written.
        findViewById<AppSwitch>(R.id.switch_chat_log).setOnCheckedChangeListener { buttonView, isChatLogSave ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener
            ServerHelper.isChatLogSave = isChatLogSave
        }

        findViewById<AppSwitch>(R.id.switch_live_switch_mic).isChecked = ServerHelper.isInRoomDialogSave
        findViewById<AppSwitch>(R.id.switch_live_switch_mic).setOnCheckedChangeListener { buttonView, isInRoomDialogSave ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener
            ServerHelper.isInRoomDialogSave = isInRoomDialogSave
        }

        // Same pattern as the encryption switch: isChecked is copied into HiyaBase.isSwitchYLM,
        // then saved under "api_ynm_switch".
        findViewById<AppSwitch>(R.id.switch_ylm).isChecked = HiyaBase.isSwitchYLM
        findViewById<AppSwitch>(R.id.switch_ylm).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener
            if (isChecked) {
                HiyaBase.isSwitchYLM = true

            } else {

                HiyaBase.isSwitchYLM = false
            }
            AppInstances.getCommonPreference().edit().putBoolean("api_ynm_switch", HiyaBase.isSwitchYLM).apply()
        }
        findViewById<AppSwitch>(R.id.switch_tmpb_debug).isChecked = ServerHelper.isSwitchTmpbDebug
        findViewById<AppSwitch>(R.id.switch_tmpb_debug).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed)
                return@setOnCheckedChangeListener
            if (isChecked) {
                ServerHelper.isSwitchTmpbDebug = true

            } else {

                ServerHelper.isSwitchTmpbDebug = false
            }
            AppInstances.getCommonPreference().edit().putBoolean("api_tmpb_debug_switch", ServerHelper.isSwitchTmpbDebug).apply()
        }

        // Screen recording mode: 2 when enabled, 0 otherwise
        findViewById<AppSwitch>(R.id.switch_screen_recording).isChecked = ServerHelper.isSwitchScreenRecording == 2
        findViewById<AppSwitch>(R.id.switch_screen_recording).setOnCheckedChangeListener { button, isChecked ->
            if (!button.isPressed)
                return@setOnCheckedChangeListener

            // Checking stores 2 and unchecking stores 0. initView treats only 2 as checked, so any
            // other stored value shows the switch off.
            ServerHelper.isSwitchScreenRecording = if (isChecked) 2 else 0
        }

        findViewById<FilletTextView>(R.id.tv_did_refresh).setOnClickListener(this)
        // The device ID field is prefilled so it can be edited and applied by the tv_did_refresh
        // tap. If AppController.instance is null, setText receives null.
        findViewById<RtlEditText>(R.id.et_did).setText(AppController.instance?.deviceID())

        findViewById<MenuItemView>(R.id.menu_push_log).setOnClickListener(this)
        findViewById<GradientVerticalTextView>(R.id.tv_debug_type).colors = intArrayOf(ColorUtils.parseColor("#ff0000"), ColorUtils.parseColor("#00ff00"))

        findViewById<MenuItemView>(R.id.menu_gcwj).setOnClickListener(this)

        // The service starts only on Wi-Fi, and the row then shows the Wi-Fi IP and 8853 filled
        // into the http_address string. Off Wi-Fi the row keeps its layout text.
        if (NetUtils.isWifiConnected(this)) {
            LogWebService.start(this, null)
            val ipAddress: String = NetUtils.getWifiIp(this)
            findViewById<MenuItemView>(R.id.menu_ip).setRightText(String.format(getString(R.string.http_address), ipAddress, 8853))
        }

        // Shows the server currently held as successServer; the ll_domino tap updates this same
        // label after switching.
        findViewById<FakeBoldTextView>(R.id.tv_cur_domino).text = ServerConstants.successServer

    }

    /**
     * Re-reads the two log flags each time the activity resumes, so both switches match the
     * current values; the isPressed guard keeps these assignments from writing back.
     */
    override fun onResume() {
        super.onResume()
        findViewById<AppSwitch>(R.id.switch_live_connection).isChecked = LiveLogUtils.isLiveLogSave()
        findViewById<AppSwitch>(R.id.switch_chat_log).isChecked = ServerHelper.isChatLogSave
    }

    /**
     * Each branch compares the clicked view by identity with a fresh findViewById lookup, in
     * order. A view that matches no branch does nothing.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<MenuItemView>(R.id.tv_dialog)) {
            GLAlertDialog.Builder(this)
                    .setMessage("Your account has been logged in on another device at 2020-6-15 10:45:30, " +
                            "please confirm your account security,thank you.",
                            "Remote login reminder")
                    .show()
        } else if (v == findViewById<MenuItemView>(R.id.tv_language)) {
            LanguageActivity.open(this)
        } else if (v == findViewById<LinearLayout>(R.id.ll_domino)) {
            // Cycle to the next server in the list, wrapping around to the first
            val position = ServerConstants.serverList.indexOf(ServerConstants.successServer) + 1

            // With three servers and the current one at index 2, position is 3, which is not below
            // size 3, so index 0 is chosen. A current server not in the list gives indexOf -1 and
            // position 0, the first server. The WebSocket server is then set to the same value.
            ServerConstants.successServer = ServerConstants.serverList[if (position < ServerConstants.serverList.size) position else 0]
            ServerConstants.webSocketServer = ServerConstants.successServer
            findViewById<FakeBoldTextView>(R.id.tv_cur_domino).text = ServerConstants.successServer
        } else if (v == findViewById<FilletTextView>(R.id.tv_webUrl)) {
            val url = findViewById<RtlEditText>(R.id.et_webUrl).text.toString()
            // An empty field does nothing; any other text goes to SchemeUtils unchanged.
            if (url.isNotEmpty()) {
                SchemeUtils.openActivityByUrl(this, url)
            }
        } else if (v == findViewById<MenuItemView>(R.id.tv_live_connection)) {
            LiveLogActivity.open(this)
        } else if (v == findViewById<MenuItemView>(R.id.tv_chat_log)) {
            ChatLogActivity.open(this)
        } else if (v == findViewById<MenuItemView>(R.id.tv_language_jiance_ta)) {
            TestLanguageActivity.open(this, "ta")
        } else if (v == findViewById<MenuItemView>(R.id.tv_language_jiance_te)) {
            TestLanguageActivity.open(this, "te")
        } else if (v == findViewById<FilletTextView>(R.id.tv_did_refresh)) {
            // The device ID is replaced after logout and before login, so login runs with the
            // edited ID already set, and LogoutEvent is posted last.
            AccountManager.getInstance().logout()
            AppController.instance?.updateDeviceID(findViewById<RtlEditText>(R.id.et_did).text.toString())
            AccountManager.getInstance().login(this)
            EventBus.getDefault().post(LogoutEvent())
        } else if (v == findViewById<MenuItemView>(R.id.menu_push_log)) {
            PushLogActivity.open(this)
        }
    }

    /**
     * Clears the cached live config both in the default preferences and in memory, then stores the
     * opposite of the current HiyaBase.debug under "api_debug". After 200 ms it posts FinishEvent
     * and ends the process with exitProcess(0). The delay runs the exit through the switch's
     * message queue after the click handling returns.
     */
    fun updateDebug() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(LiveConfigHelper.CACHE_NAME_LIVE, null).apply()
        LiveConfig.setLiveConfig(LiveConfigJson())
        AppInstances.getCommonPreference().edit().putBoolean("api_debug", !HiyaBase.debug).apply()
        findViewById<AppSwitch>(R.id.switch_debug).postDelayed({
            EventBus.getDefault().post(FinishEvent())
            exitProcess(0)
        }, 200)
    }


    override fun onDestroy() {
        // Stopped in every case, even when initView did not start the service because Wi-Fi was
        // off.
        LogWebService.stop(this)
        super.onDestroy()
    }
}

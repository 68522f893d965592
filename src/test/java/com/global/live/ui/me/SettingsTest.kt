package com.global.live.ui.me

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.ui.auth.AccountSecurityActivity
import com.global.live.ui.live.activity.SetPushSettingActivity
import com.global.live.ui.me.netlog.NetLogActivity
import com.global.live.widget.MenuItemView2
import com.solvevio.common.PathManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.mail.SmtpStandIn
import standin.server.LiveServerStandIn
import java.io.File

/**
 * The settings screens, from the Me tab: each Settings row, privacy, stealth, greetings, network diagnosis, About,
 * the debug screens and leaving the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val server = LiveServerStandIn()
    private lateinit var token: String

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        val me = AppStart.signIn(server, "5550160")
        AccountApi().initInfo(0, "Sara", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        token = AccountManager.getInstance().token
        mid = me.id!!
    }

    private var mid = 0L

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    private fun settings(main: Activity): Activity {
        AppStart.tap(main, "ME")
        AppStart.tap(main, "menu_setings")
        return AppStart.follow()
    }

    private fun right(screen: Activity, row: String) = AppStart.view<MenuItemView2>(screen, row).findViewById<TextView>(com.global.live.app.R.id.tv_right).text.toString()

    /** Taps the row, checks the screen it opens, and goes back. */
    private fun opens(settings: Activity, row: String, screen: Class<*>) {
        AppStart.tap(settings, row)
        val shown = AppStart.follow()
        assertEquals(screen, shown.javaClass)
        shown.onBackPressed()
        AppStart.settle()
    }

    /** Answers the app's question (a GLAlertDialog) with its confirm button. */
    private fun confirm(question: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(question, dialog.findViewById<TextView>(com.global.live.app.R.id.dialog_msg).text.toString())
        AppStart.waitFor(600)
        dialog.findViewById<View>(com.global.live.app.R.id.dialog_confirm).performClick()
        AppStart.settle()
    }

    /** Taps the shown view with this id with a finger (down and up at its middle), as switches that act only when pressed need. */
    private fun touch(activity: Activity, idName: String) {
        val view = AppStart.view<View>(activity, idName)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        AppStart.waitFor(600)
        val time = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(time, time + if (action == MotionEvent.ACTION_UP) 100 else 0, action, x, y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
        }
        AppStart.settle()
    }

    private fun profile() = AppStart.post(server, "/live/account/profile", JSONObject().put("token", token))

    /** Each row of Settings opens its screen or changes its setting. */
    @Test
    fun settingsRows() {
        server.settings.greeters += mid
        // Pictures the app cached earlier, with the media permission the user gave then.
        File(PathManager.getInstance().picUrlDir(), "cached.jpg").apply { parentFile.mkdirs() }.writeBytes(ByteArray(20 * 1024))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        val main = AppStart.launch()
        var settings = settings(main)
        AppStart.report(settings, "settings")
        // Not white-listed: no privilege row.
        assertEquals(View.GONE, settings.findViewById<View>(com.global.live.app.R.id.menu_privilege_setting).visibility)

        // Who may message me.
        AppStart.tap(settings, "menu_permission_to_receive_messages")
        AppStart.tap(settings, "Hide")
        assertEquals("Hide", right(settings, "menu_permission_to_receive_messages"))
        assertEquals(1, AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getInt("user_receive_permission"))

        // Clean the cache.
        val before = right(settings, "menu_clean_up_the_cache")
        AppStart.tap(settings, "menu_clean_up_the_cache")
        AppStart.answerPermissions(AppStart.follow(), true)
        confirm("Clear the cache?")
        AppStart.report(settings, "settings-cache-cleared")
        assertEquals("20.00KB", before)
        assertEquals("0KB", right(settings, "menu_clean_up_the_cache"))
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast())

        opens(settings, "menu_info_url", Class.forName("com.global.live.ui.webview.WebActivity"))
        opens(settings, "menu_push", SetPushSettingActivity::class.java)
        opens(settings, "menu_account_security", AccountSecurityActivity::class.java)
        opens(settings, "menu_privacy_Setting", PrivacySettingActivity::class.java)
        opens(settings, "menu_net_log", NetLogActivity::class.java)
        opens(settings, "menu_blocked_list", BlackListActivity::class.java)
        opens(settings, "menu_about", AboutComposeActivity::class.java)
        opens(settings, "menu_new_task", NewTaskSettingActivity::class.java)

        // Appearance: light, which restarts the app and is kept.
        AppStart.tap(settings, "menu_appearance")
        AppStart.tap(settings, "Light")
        settings = settings(AppStart.follow())
        AppStart.report(settings, "settings-light")
        assertEquals("Light", right(settings, "menu_appearance"))
    }

    /**
     * Who sees my lists and gender privacy are kept; an Earl (a trial card the operator gave, used) turns on
     * "nobody can follow me", while "nobody can find me" stays locked below the Duke level the config sets.
     */
    @Test
    fun privacySettings() {
        server.area<standin.server.WalletRoutes>().giveNobleCard(mid, 3, 7)
        AppStart.post(server, "/live/aristocracy/open_experience_aristocracy", JSONObject().put("token", token).put("level", 3).put("days", 7))
        val main = AppStart.launch()
        AppStart.tap(settings(main), "menu_privacy_Setting")
        val privacy = AppStart.follow()
        AppStart.tap(privacy, "menu_view_lists_related_to_me")
        AppStart.tap(privacy, "Friends only")
        AppStart.tap(privacy, "menu_gender_privacy")
        AppStart.tap(privacy, "Open")
        assertEquals("Friends only", right(privacy, "menu_view_lists_related_to_me"))
        assertEquals("Open", right(privacy, "menu_gender_privacy"))
        assertEquals(1, profile().getInt("user_data_privacy"))
        assertEquals(1, profile().getInt("gender_fixed"))

        AppStart.tap(privacy, "menu_forbid_follow")
        assertTrue(AppStart.view<MenuItemView2>(privacy, "menu_forbid_follow").getAppSwitch())
        assertEquals(1, profile().getInt("open_forbid_follow"))

        // Below the level: the row offers the unlock, and tapping it shows what the title gives.
        assertEquals("Unlock with Duke", right(privacy, "menu_failed_find"))
        AppStart.tap(privacy, "menu_failed_find")
        AppStart.report(privacy, "privacy")
        assertEquals("Unlock with Duke", AppStart.view<TextView>(privacy, "fltv_unlock_vip").text.toString())
        assertTrue(AppStart.visibleTexts(privacy).contains("Nobody can find you"))
        assertTrue(profile().isNull("open_failed_to_find"))
    }

    /** A white-listed account turns room invisibility on from the privilege setting. */
    @Test
    fun stealthSetting() {
        server.settings.whiteList += mid
        val main = AppStart.launch()
        AppStart.tap(settings(main), "menu_privilege_setting")
        val privilege = AppStart.follow()
        assertTrue(privilege is PrivilegeSettingActivity)
        touch(privilege, "switch_view_room_invisible")
        AppStart.report(privilege, "stealth")
        assertEquals("Room invisibility is on", ShadowToast.getTextOfLatestToast())
        assertTrue(AppStart.view<android.widget.Switch>(privilege, "switch_view_room_invisible").isChecked)
        assertEquals(1, AppStart.post(server, "/live/misc/get_stealth_status", JSONObject().put("token", token)).getInt("status"))
    }

    /** The web page shown calls the app's handler [name] through the page's bridge, as its script does. */
    private fun pageCalls(web: Activity, name: String) {
        val bridge = shadowOf(AppStart.view<android.webkit.WebView>(web, "webView")).getJavascriptInterface("JsBridgeNative")
        bridge.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java).apply { isAccessible = true }.invoke(bridge, name, "{}", "")
        AppStart.settle()
    }

    /**
     * A greeter turns greeting new users off and on, and from the settings-info page sets the text new users get
     * (a new user is greeted with it), then records a voice instead; each is shown when the screen opens again.
     */
    @Test
    fun greetingSettings() {
        server.settings.greeters += mid
        val main = AppStart.launch()
        val settings = settings(main)
        AppStart.tap(settings, "menu_new_task")
        val task = AppStart.follow()
        assertTrue(AppStart.view<android.widget.Switch>(task, "switch_view_chat_open").isChecked)
        touch(task, "switch_view_chat_open")
        assertEquals(1, profile().getInt("hi_switch"))
        touch(task, "switch_view_chat_open")
        AppStart.report(task, "greeting-switch")
        assertEquals(0, profile().getInt("hi_switch"))
        task.onBackPressed()

        AppStart.tap(settings, "menu_info_url")
        pageCalls(AppStart.follow(), "show_greeting_set_view")
        var sayHi = AppStart.follow()
        assertTrue(sayHi is com.global.live.ui.activity.AnchorSayHiSettingActivity)
        AppStart.type(sayHi, "et_content", "Welcome! Come and sing with me")
        AppStart.report(sayHi, "say-hi-text")
        // The text page's own save (the voice page beside it has one too).
        val textPage = AppStart.view<View>(sayHi, "et_content").parent as View
        AppStart.waitFor(600)
        textPage.findViewById<View>(com.global.live.app.R.id.tv_confirm).performClick()
        AppStart.settle()
        assertTrue(sayHi.isFinishing)
        // A new user, a second into the app, gets the greeting.
        val newcomer = AppStart.account(server, "5550171", "Lina")
        assertEquals(listOf(60, 300), AppStart.post(server, "/live/account/new_user_hi", JSONObject().put("token", newcomer).put("second", 1)).getJSONArray("seconds").let { a -> (0 until a.length()).map { a.getInt(it) } })
        assertEquals("Welcome! Come and sing with me" to mid, server.messages.last().let { it.content to it.from })

        // Opened again, the text page shows the kept text; the voice page: record more than three seconds and save it.
        pageCalls(AppStart.follow(), "show_greeting_set_view")
        sayHi = AppStart.follow()
        assertEquals("Welcome! Come and sing with me", AppStart.view<TextView>(sayHi, "et_content").text.toString())
        AppStart.tap(sayHi, "Voice")
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 32000)
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = if (i / 2 % 40 < 20) 0x40 else 0
                return sizeInBytes
            }
        })
        AppStart.tap(sayHi, "iv_voice_button")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(4000)
        AppStart.tap(sayHi, "iv_voice_button")
        AppStart.report(sayHi, "say-hi-voice")
        AppStart.tap(sayHi, "tv_confirm")
        assertEquals("Published", ShadowToast.getTextOfLatestToast())
        val letter = AppStart.post(server, "/live/activity/save_strategy_letter", JSONObject().put("token", token).put("kind", 3))
        assertEquals(1, letter.getInt("kind"))
        assertTrue(letter.getLong("dur") >= 3000)
        // Opened again, the voice page offers the kept voice.
        pageCalls(AppStart.follow(), "show_greeting_set_view")
        sayHi = AppStart.follow()
        AppStart.tap(sayHi, "Voice")
        AppStart.report(sayHi, "say-hi-kept-voice")
        assertEquals("Tap to play", AppStart.view<TextView>(sayHi, "tv_voice_tip").text.toString())
    }

    /**
     * The main screen's first greeting request fails (its server is out of reach for a moment): the timer reports a
     * later second, and the new user still gets a greeter's text at the next second the server names (60).
     */
    @Test
    fun greetingAfterFailedRequest() {
        val greeter = AppStart.account(server, "5550172", "Omar")
        AppStart.post(server, "/live/activity/save_strategy_letter", JSONObject().put("token", greeter).put("kind", 0).put("content", "Hello Sara"))
        server.settings.greeters += server.caller(JSONObject().put("token", greeter)).mid
        AppStart.launch()
        System.setProperty("live.server", "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort })
        AppStart.waitFor(2000)
        System.setProperty("live.server", server.url)
        // The request sent again is answered before the minute passes.
        AppStart.waitFor(2000)
        AppStart.waitFor(60_000)
        assertTrue(server.messages.any { it.content == "Hello Sara" && it.to == mid })
    }

    /** Lets the app run until the shown view with this id shows, for at most a while (checks run on their own threads). */
    private fun until(activity: Activity, idName: String) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && runCatching { AppStart.view<View>(activity, idName) }.isFailure) AppStart.settle(500)
    }

    /**
     * The network checks run against the server the app uses (here the stand-in); the report's upload to
     * Firebase Storage fails (its stand-in) and the mail reaches the mail server the setting names.
     */
    @Test
    fun networkDiagnosis() {
        val smtp = SmtpStandIn()
        smtp.start()
        System.setProperty("mail.server", smtp.address)
        try {
            val main = AppStart.launch()
            AppStart.tap(settings(main), "menu_net_log")
            val netLog = AppStart.follow()
            assertEquals(server.url, AppStart.view<TextView>(netLog, "et_domino").text.toString())
            AppStart.tap(netLog, "tv_start")
            until(netLog, "tv_resut")
            assertEquals("Net", AppStart.view<TextView>(netLog, "tv_title").text.toString())

            AppStart.tap(netLog, "tv_share")
            until(netLog, "iv_net_done")
            AppStart.report(netLog, "net-log")
            val mail = smtp.mails.single()
            assertTrue(mail.subject!!.startsWith("net_diagnostics_"))
            val report = JSONObject(mail.body)
            assertEquals(200, report.getJSONObject("Http").getInt("code"))
            assertEquals("127.0.0.1", report.getJSONObject("Host").getString("host"))
            AppStart.tap(netLog, "tv_confirm")
            assertTrue(runCatching { AppStart.view<View>(netLog, "iv_net_done") }.isFailure)
        } finally {
            System.clearProperty("mail.server")
            smtp.stop()
        }
    }

    /** About shows the app's name and version, and opens its policies and rules. */
    @Test
    fun aboutPage() {
        val main = AppStart.launch()
        AppStart.tap(settings(main), "menu_about")
        val about = AppStart.follow()
        AppStart.report(about, "about")
        assertTrue(AppStart.composeTexts(about).contains("Hiya 1.0.0"))
        for ((row, page) in listOf("Privacy Policy" to "ToyBricksView/2885", "Community Guidelines" to "ToyBricksView/2897")) {
            AppStart.composeTap(about, row)
            val web = AppStart.follow()
            assertTrue(web.intent.getStringExtra("url")!!.contains(page))
            web.onBackPressed()
            AppStart.settle()
        }
    }

    /** Back on the main screen leaves the app through MainActivity.exit, which reports the way out (0, back). */
    @Test
    fun exitApp() {
        // A new process has no started screens (the count outlives the tests run before in this JVM).
        com.solvevio.delegate.ProcessDelegate::class.java.getDeclaredField("startedActivities").apply { isAccessible = true }.setInt(com.solvevio.delegate.ProcessDelegate.getInstance(), 0)
        val main = AppStart.launch()
        main.onBackPressed()
        AppStart.settle()
        assertTrue(main.isFinishing)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().apply { callActivityOnPause(main); callActivityOnStop(main) }
        AppStart.settle()
        assertEquals(0, server.web.events("exit", "app").single().getJSONObject("data").getInt("way"))
    }

    /**
     * In a debug build (ServerHelper.isSwitchDebug, set here as such a build sets it) the Me tab offers the
     * test menu: its switches take effect and its log screens open; its YLM switch adds the debug info to a room's
     * More panel, which opens the YLM sheet.
     */
    @Test
    fun debugScreens() {
        ServerHelper.isSwitchDebug = true
        AppStart.post(server, "/live/room/create", JSONObject().put("token", token).put("title", "Sara's den"))
        try {
            val main = AppStart.launch()
            AppStart.tap(main, "ME")
            AppStart.tap(main, "menu_test")
            val test = AppStart.follow()
            assertTrue(test is com.global.live.ui.test.TestActivity)
            touch(test, "switch_not_join")
            touch(test, "switch_chat_log")
            AppStart.report(test, "debug")
            assertTrue(ServerHelper.isNotJoinRoom && ServerHelper.isChatLogSave)
            for ((row, screen) in listOf("tv_chat_log" to "ChatLogActivity", "tv_live_connection" to "LiveLogActivity", "menu_push_log" to "PushLogActivity")) {
                AppStart.tap(test, row)
                val log = AppStart.follow()
                assertEquals(screen, log.javaClass.simpleName)
                log.onBackPressed()
                AppStart.settle()
            }
            // The YLM switch (scrolled to) adds the debug info to a room's More panel.
            AppStart.view<View>(test, "switch_ylm").let { it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height), true) }
            AppStart.waitFor(600)
            touch(test, "switch_ylm")
            test.onBackPressed()
            AppStart.tap(main, "PARTY")
            AppStart.tap(main, "Sara's den")
            AppStart.answerPermissions(AppStart.follow(), true)
            AppStart.waitFor(2000)
            val room = AppStart.follow()
            com.global.live.ui.gift.RoomSteps(server).closeBroadcastOffer(room)
            AppStart.tap(room, "iv_bottom_activity")
            AppStart.tap(room, "Debug info")
            AppStart.report(room, "debug-room")
            assertTrue(generateSequence(AppStart.view<View>(room, "refreshLayout")) { it.parent as? View }.any { it is com.global.live.ui.test.LiveYLMBottomSheet })
        } finally {
            com.global.base.HiyaBase.isSwitchYLM = false
            ServerHelper.isSwitchDebug = false
            ServerHelper.isNotJoinRoom = false
            ServerHelper.isChatLogSave = false
        }
    }
}

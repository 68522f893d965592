package com.global.live.ui.me

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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

    /** J96: each row of Settings opens its screen or changes its setting. */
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
}

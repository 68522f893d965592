package com.global.live.ui.web

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.ui.live.activity.SetPushSettingActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.AppSwitch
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
import standin.server.LiveServerStandIn

/**
 * With notifications refused, a page's prompt sends the user to the system's notification settings (the server
 * keeps the push switches it sets); Settings' push screen lists the server's push settings, and a preset, a choice
 * of whose messages notify and a switch are kept by the server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushSettingsTest {
    private val server = LiveServerStandIn()
    private var mid = 0L

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        mid = AppStart.signIn(server, "5550293").id
        AccountApi().initInfo(0, "Salma", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** The switch of the push setting row named [name]. */
    private fun switchOf(screen: SetPushSettingActivity, name: String): AppSwitch {
        val found = ArrayList<View>()
        screen.window.decorView.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
        var row: View = found.first { it.isShown }
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        return (row as ViewGroup).findViewById(com.global.live.app.R.id.switch_button)
    }

    @Test
    fun promptAndPushSettingsAreKept() {
        // Notifications refused at the start: Android then reports the app's notifications off.
        val main = AppStart.answerPermissions(AppStart.launch(), false)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        SchemeUtils.openActivityByUrl(main, server.web.page("event"))
        val web = AppStart.follow()
        WebPage.of(web).apply { load(); call("showOpenPush") }
        AppStart.report(web, "push-prompt")
        AppStart.tap(web, "tv_notifications_open")
        val settings = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(0, server.web.pushSwitches.getValue(mid).getInt("friend_msg_push"))
        web.onBackPressed()

        AppStart.tap(main, "ME")
        AppStart.tap(main, "menu_setings")
        AppStart.tap(AppStart.follow(), "menu_push")
        val push = AppStart.follow() as SetPushSettingActivity
        // "Nothing" asks first; the user keeps things as they are.
        AppStart.tap(push, "Nothing")
        assertTrue(AppStart.visibleTexts(push).contains("Turn off all notifications?"))
        AppStart.tap(push, "Not now")
        assertEquals(listOf(0L, 0L, 0L, 0L), server.web.statusOf(server.accounts.getValue(mid)).values.toList())
        // The important ones only, then messages from people I follow, then no room invitations.
        AppStart.tap(push, "Important")
        AppStart.tap(push, "Private messages")
        AppStart.tap(push, "People I follow")
        switchOf(push, "Room invitations").performClick()
        AppStart.settle()
        AppStart.report(push, "push-settings")
        assertEquals(mapOf(11L to 1L, 12L to 1L, 13L to 1L, 14L to 1L), server.web.statusOf(server.accounts.getValue(mid)))
        assertTrue(AppStart.visibleTexts(push).contains("People I follow"))
        assertTrue(!switchOf(push, "Room invitations").isChecked)
    }
}

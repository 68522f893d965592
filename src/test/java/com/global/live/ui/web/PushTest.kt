package com.global.live.ui.web

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.firebase.MlFirebaseMessageService
import com.global.live.push.PushClickReceiver
import com.global.live.ui.me.SetingsActivity
import com.global.live.ui.webview.WebActivity
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * The main screen binds the device's push token; a push the server sends to it arrives while the app is in the
 * background, shows its notification, and tapping it opens its page through the splash and main screens; a push
 * click broadcast opens its target in the running app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [FcmHost::class], instrumentedPackages = ["com.google.firebase.iid"])
class PushTest {
    private val server = LiveServerStandIn()
    private var mid = 0L

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
        mid = AppStart.signIn(server, "5550292").id
        AccountApi().initInfo(0, "Huda", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun pushShowsAndOpensItsPage() {
        // The main screen asks to post notifications (allowed) and binds the token.
        val main = AppStart.answerPermissions(AppStart.launch(), true)
        assertEquals(FcmHost.TOKEN, server.web.pushTokens[mid])

        // The user leaves the app; the operator's push reaches the device.
        InstrumentationRegistry.getInstrumentation().apply { callActivityOnPause(main); callActivityOnStop(main) }
        server.web.push(mid, "Weekend event", "It starts in an hour", "hiya://openWindow?url=" + android.net.Uri.encode(server.web.page("event")))
        val (token, sent) = server.web.sentPushes.single()
        assertEquals(FcmHost.TOKEN, token)
        val extras = Bundle().apply { sent.keys().forEach { putString(it, sent.getString(it)) } }
        Robolectric.buildService(MlFirebaseMessageService::class.java).create().get().onMessageReceived(RemoteMessage(extras))
        AppStart.settle()

        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        val shown = notifications.single()
        assertEquals("Weekend event" to "It starts in an hour", shadowOf(shown).contentTitle.toString() to shadowOf(shown).contentText.toString())

        // Tapping it: the splash screen, the main screen, the page.
        shown.contentIntent.send()
        val page = AppStart.follow()
        assertTrue(page is WebActivity)
        assertTrue(WebPage.of(page).url.startsWith(server.web.page("event") + "?other_info={}&header="))
        WebPage.of(page).load()
        AppStart.report(page, "push-opened")

        // A push click broadcast (the manifest's receiver, as Android hands it over) opens its target in the running app.
        PushClickReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent(PushClickReceiver.action)
            .putExtra(PushClickReceiver.INTENT_NOTIFY, JSONObject().put("url", "hiya://openSetting").put("message_id", "2").toString()))
        AppStart.settle()
        assertTrue(AppStart.follow() is SetingsActivity)
    }
}

package com.global.live.ui.live

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.ui.live.activity.LiveRoomActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/** What the room job tests share: the stand-in, a room another account (Rana) opened, and the signed-in user (Sami) in it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class RoomTestBase {
    protected val server = LiveServerStandIn()
    protected lateinit var ownerToken: String
    protected var roomId = 0L
    protected var me = 0L

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    /** Rana opens a room; Sami signs in, starts the app and enters it from the home tab. */
    protected fun enterRoom(ownerPhone: String, phone: String): Activity {
        ownerToken = AppStart.account(server, ownerPhone, "Rana")
        roomId = post("/live/room/create", ownerToken, JSONObject().put("title", "Night owls")).getJSONObject("room_info").getLong("room_id")
        me = AppStart.signIn(server, phone).id
        post("/live/account/init_info", AccountManager.getInstance().token, JSONObject().put("name", "Sami"))
        val main = AppStart.launch()
        AppStart.tap(main, "Night owls")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity) }
    }

    /** Posts to the stand-in as the client with this token, for this room. */
    protected fun post(path: String, token: String, body: JSONObject = JSONObject()): JSONObject =
        AppStart.post(server, path, body.put("token", token).apply { if (!has("room_id") && roomId > 0) put("room_id", roomId) })

    /** The shown view of this type drawn on top. */
    protected inline fun <reified T : View> shown(activity: Activity): T =
        shownViews(activity.window.decorView).lastOrNull { it is T } as T? ?: error("No shown ${T::class.java.simpleName} in ${activity.javaClass.simpleName}")

    protected fun shownViews(v: View): List<View> = if (!v.isShown) emptyList() else
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { shownViews(v.getChildAt(it)) } else emptyList()

    /** The activity below a finished one starts again, as Android does (AppStart.follow does not yet). */
    protected fun cameBack(activity: Activity) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity)
        AppStart.settle()
    }

    /** Taps a view as a finger does (down, up), for views that read touches rather than clicks. */
    protected fun touch(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f, 0))
        AppStart.settle()
    }
}

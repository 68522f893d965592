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

/** What the room tests share: the stand-in, a room another account (Rana) opened, and the signed-in user (Sami) in it. */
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
        // The voice engine outlives a test here as the app's singletons do; the process's end would take it.
        com.global.live.ui.live.agora.LiveVoiceModel.getInstance().exitRoom()
        System.clearProperty("live.server")
        server.stop()
    }

    /** Rana opens a room; Sami signs in, starts the app and enters it from the home tab. */
    protected fun enterRoom(ownerPhone: String, phone: String, before: (token: String) -> Unit = {}): Activity {
        ownerToken = AppStart.account(server, ownerPhone, "Rana")
        roomId = post("/live/room/create", ownerToken, JSONObject().put("title", "Night owls")).getJSONObject("room_info").getLong("room_id")
        me = AppStart.signIn(server, phone).id
        post("/live/account/init_info", token(), JSONObject().put("name", "Sami"))
        before(token())
        val main = AppStart.launch()
        AppStart.tap(main, "Night owls")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity) }
    }

    /** Sami signs in and opens a room of her own, then starts the app and enters it from the home tab. */
    protected fun ownRoom(phone: String): Activity {
        me = AppStart.signIn(server, phone).id
        post("/live/account/init_info", token(), JSONObject().put("name", "Sami"))
        ownerToken = token()
        roomId = post("/live/room/create", ownerToken, JSONObject().put("title", "Night owls")).getJSONObject("room_info").getLong("room_id")
        AppStart.tap(AppStart.launch(), "Night owls")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        // She closes the broadcast sheet the room offers its owner a few seconds after entry.
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity); com.global.live.ui.gift.RoomSteps(server).closeBroadcastOffer(it) }
    }

    protected fun token(): String = AccountManager.getInstance().token

    /** A third account, Lina, comes into the room (straight through the server) and takes seat pos; returns her token. */
    protected fun guestOnSeat(phone: String, pos: Int): String {
        val token = AppStart.account(server, phone, "Lina")
        post("/live/room/join_v2", token)
        post("/live/room/force_up_mic", token, JSONObject().put("pos", pos))
        AppStart.waitFor(1000)
        return token
    }

    /** Sami joins the room's members and Rana makes her an admin. */
    protected fun makeAdmin(token: String) {
        post("/live/room/join_group", token)
        post("/live/room/update_group_manager", ownerToken, JSONObject().put("target_mid", post("/live/account/profile", token).getLong("id")).put("role", 2))
    }

    /** The message the stand-in turns this request down with. */
    protected fun refusal(path: String, token: String, body: JSONObject = JSONObject()): String {
        val connection = java.net.URL(server.url + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.put("token", token).put("room_id", roomId).toString().toByteArray()) }
        val answer = JSONObject(connection.inputStream.use { String(it.readBytes()) })
        check(answer.getInt("ret") != 1) { "$path was not refused" }
        return answer.getString("msg")
    }

    /** Taps the text in the dialog the app showed last (GLAlertDialog draws in a window of its own). */
    protected fun tapInDialog(text: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() ?: error("No dialog")
        val view = shownViews(dialog.window!!.decorView).lastOrNull { it is android.widget.TextView && it.text.toString() == text }
            ?: error("No $text in the dialog")
        AppStart.waitFor(600)
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
        AppStart.settle()
    }

    /** The latest toast's text. */
    protected fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString()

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

    /**
     * Lets the download library's service (its own process on a device) be bound, as Android starts
     * and binds it; the room downloads its background through it.
     */
    protected fun bindDownloadService() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val type = com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService::class.java
        val service = org.robolectric.Robolectric.buildService(type).create().get()
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, type), service.onBind(android.content.Intent(app, type)))
    }

    /** The system's crop screen the app asked for (another app here) crops the picture as asked and answers. */
    protected fun crop(screen: Activity) {
        var asked = org.robolectric.Shadows.shadowOf(screen).nextStartedActivityForResult
        while (asked.intent.action != android.content.Intent.ACTION_CHOOSER) asked = org.robolectric.Shadows.shadowOf(screen).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val crop = asked.intent.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val out = java.io.File(crop.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!.path!!)
        java.io.File(crop.data!!.path!!).copyTo(out, overwrite = true)
        org.robolectric.Shadows.shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, android.content.Intent())
        AppStart.settle()
    }

    /** Scrolls the screen to the view with this id, as a user does to reach a row below the window's edge. */
    protected fun reach(activity: Activity, idName: String) {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        val view = activity.findViewById<View>(id)
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
        AppStart.settle()
    }

    /** Taps the view with this id in the list row that shows text. */
    protected fun tapInRow(activity: Activity, text: String, idName: String) {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        var row: View? = shownViews(activity.window.decorView).last { it is android.widget.TextView && it.text.toString() == text }
        while (row != null && row.findViewById<View>(id) == null) row = row.parent as? View
        AppStart.waitFor(600)
        (row ?: error("No $idName beside $text")).findViewById<View>(id).performClick()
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

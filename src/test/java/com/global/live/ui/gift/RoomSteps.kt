package com.global.live.ui.gift

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.live.AppStart
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.accont.AccountManager
import com.global.live.process.GameService
import com.global.live.process.IPCType
import com.global.live.process.IPCInstance
import com.global.live.process.SyncUtils
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.LiveServerStandIn
import standin.server.RoomFeatureRoutes
import java.io.File
import java.io.FileOutputStream

/**
 * Steps the room-feature tests share (gifts, red packets, PK, ...): a room another account opened,
 * entered from the home tab, and the app's dialogs, which show in a window of their own.
 */
class RoomSteps(private val server: LiveServerStandIn) {
    var ownerToken = ""
    var ownerMid = 0L
    var roomId = 0L
    var me = 0L
    /** The game process's screen openGameRoom opened, which endGameProcess closes. */
    private var game: Activity? = null

    /**
     * Another account (Rana) opens a room (of the type an operator gave it, if any, and what else an
     * operator sets up for it in prepare); the signed-in user (Sami, with coins) enters it from the home tab,
     * after what before sets up once she is signed in.
     */
    fun enterRoom(ownerPhone: String, phone: String, coins: Long = 0, type: Int? = null, prepare: (Long) -> Unit = {}, before: () -> Unit = {}): Activity {
        ownerToken = AppStart.account(server, ownerPhone, "Rana")
        val owner = AppStart.post(server, "/live/room/create", JSONObject().put("token", ownerToken).put("title", "Night owls"))
        roomId = owner.getJSONObject("room_info").getLong("room_id")
        ownerMid = owner.getJSONObject("room_info").getLong("mid")
        type?.let { server.area<RoomFeatureRoutes>().roomTypes[roomId] = it }
        prepare(roomId)
        me = AppStart.signIn(server, phone).id
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", AccountManager.getInstance().token).put("name", "Sami"))
        server.setCoins(me, coins)
        before()
        val main = AppStart.launch()
        AppStart.tap(main, "Night owls")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity) }
    }

    /**
     * The signed-in user (Sami, with coins, and what an operator sets up for her in prepare) opens a room of her own
     * and enters it from the home tab.
     */
    fun enterOwnRoom(phone: String, coins: Long = 0, prepare: (Long) -> Unit = {}): Activity {
        me = AppStart.signIn(server, phone).id
        val token = AccountManager.getInstance().token
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", token).put("name", "Sami"))
        prepare(me)
        roomId = AppStart.post(server, "/live/room/create", JSONObject().put("token", token).put("title", "Sami's den")).getJSONObject("room_info").getLong("room_id")
        ownerMid = me
        server.setCoins(me, coins)
        val main = AppStart.launch()
        AppStart.tap(main, "Sami's den")
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity) }
    }

    /** The game process's service (":game"), created as Android creates it when the main process binds it. */
    fun bindGameService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, GameService::class.java)
        val service = Robolectric.buildService(GameService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GameService::class.java), service.onBind(intent))
        // Here one JVM holds both processes and one EventBus: the game side heard the main side's chat events already,
        // and taking the copies the main side forwards (posting them again) would send them back, round and round.
        val game = GameService.callGame!!
        val echoes = setOf(IPCType.EVENT_SESSION_UPDATE, IPCType.EVENT_CHAT_INSERT, IPCType.EVENT_CHAT_GROUP)
        GameService.callGame = object : GameService.CallGame {
            override fun callGame(type: Int, data: String) = if (type in echoes) "" else game.callGame(type, data)
        }
    }

    /**
     * The signed-in user starts the app; the main side hands the game process the game room's detail
     * (SYNC_ROOM_INSTANCE) and asks for the game screen (LiveGameActivity), which joins the room: that screen.
     */
    fun openGameRoom(roomId: Long): Activity {
        bindGameService()
        AppStart.launch()
        AppStart.waitFor(200)
        val detail = AppStart.post(server, "/live/room/detail", JSONObject().put("token", AccountManager.getInstance().token).put("room_id", roomId))
        SyncUtils.syncRoomData(MoshiUtils.parseObject(detail.toString(), RoomDetailJson::class.java)!!)
        AppStart.waitFor(2000)
        IPCInstance.getInstance().startGame("game_list")
        val game = AppStart.follow()
        this.game = game
        AppStart.waitFor(1000)
        return game.also { assertTrue(it.javaClass.name, it is LiveGameActivity) }
    }

    /**
     * Unbinds the game process, as the main side does when the game ends (a no-op when none was bound), and the game
     * process's screen goes with it: here, in one JVM, it would stay on the one EventBus and hear the next test's rooms
     * (a later room's lucky bag refreshed its banner, holding this room's treasury packet).
     */
    fun endGameProcess() {
        game?.let { it.finish(); AppStart.follow() }
        game = null
        IPCInstance.getInstance().unbind()
        GameService.gameCallback = null
        GameService.callGame = null
    }

    /** The room's owner closes the broadcast sheet the room offers her a few seconds after entry, as a user does. */
    fun closeBroadcastOffer(room: Activity) {
        repeat(12) { if (runCatching { AppStart.view<View>(room, "iv_close") }.isFailure) AppStart.waitFor(500) }
        AppStart.tap(room, "iv_close")
    }

    /** Lets the download library's service (its own process on a device) be bound, as Android starts and binds it. */
    fun bindDownloadService() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val type = com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService::class.java
        val service = org.robolectric.Robolectric.buildService(type).create().get()
        // In its own process the service takes the downloads' news; in the app's, the tasks' gate does (set once, by
        // the first download): the service made here would otherwise take them back and forth with the app.
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(com.liulishuo.filedownloader.MessageSnapshotGate())
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, type), service.onBind(android.content.Intent(app, type)))
    }

    /** Taps the shown view with this id inside the view named parent (the room's bottom bar holds the gift button). */
    fun tapIn(activity: Activity, parent: String, id: String) {
        val bar = AppStart.view<View>(activity, parent)
        val view = bar.findViewById<View>(activity.resources.getIdentifier(id, "id", activity.packageName))
        assertTrue("$id is not shown", view.isShown)
        AppStart.waitFor(600)
        view.performClick()
        AppStart.settle()
    }

    /** The dialog shown last, if it is still showing. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        dialog()?.window?.decorView?.let { walk(it) }
        return texts
    }

    /** Taps the shown text in the dialog shown last, as a user does. */
    fun tapInDialog(text: String) {
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val view = dialog()?.window?.decorView?.let { find(it) } ?: error("No shown \"$text\" in the dialog: ${dialogTexts()}")
        AppStart.waitFor(600)
        view.performClick()
        AppStart.settle()
    }

    /** Saves the screen with the dialog shown last drawn over it, centred as the window manager puts it. */
    fun reportDialog(activity: Activity, name: String) {
        val file = AppStart.report(activity, name)
        val dialogView = dialog()?.window?.decorView ?: return
        println("Dialog: ${dialogTexts()}")
        val root = activity.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        root.draw(canvas)
        canvas.drawColor(0x66000000)
        canvas.translate((screen.width - dialogView.width) / 2f, (screen.height - dialogView.height) / 2f)
        dialogView.draw(canvas)
        FileOutputStream(file).use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** An operator's message in the room with a link; its row opens the link (its text keeps taps for the names in it): a tap beside the text. */
    fun tapLink(room: Activity, text: String, link: String) {
        server.announce(roomId, text, link)
        AppStart.waitFor(1000)
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (find(room.window.decorView)!!.parent as View).performClick()
        AppStart.waitFor(1000)
    }

    /** A song file put on the phone (in its Music folder), which the phone's media store then knows by its title and artist. */
    fun songOnPhone(file: String, title: String, artist: String): File {
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.apply { mkdirs() }
        val song = File(dir, file).apply { writeBytes(ByteArray(4096) { (it % 251).toByte() }) }
        PhoneSongs.rows = listOf(arrayOf(song.path, title, artist))
        Robolectric.setupContentProvider(PhoneSongs::class.java, MediaStore.AUTHORITY)
        return song
    }

    /** The phone's media store: its audio is the songs put on the phone (path, title, artist). */
    class PhoneSongs : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST)).apply { if ("audio" in uri.toString()) rows.forEach { addRow(it) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            var rows = listOf<Array<String>>()
        }
    }
}

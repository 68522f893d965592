package com.global.live.ui.chat

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.live.AppStart
import com.global.live.push.database.MessageDBHelper
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import standin.server.LiveServerStandIn

/**
 * Steps the chat tests share: opening a chat the way a user does and reading what the
 * server kept.
 */
object ChatScreens {

    /**
     * Lets the app open its chat store anew, in this test's files, as a new process of the app
     * does (the store's singleton outlives a test here and would show an earlier test's chats).
     */
    fun freshChatStore() {
        val field = MessageDBHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as? MessageDBHelper)?.close()
        field.set(null, null)
    }

    /**
     * The other user (token from) sends text to me; the app starts, and the user opens that chat
     * from the MESSAGE tab (answering the storage prompt). Returns the chat screen.
     */
    fun openChatFrom(server: LiveServerStandIn, from: String, me: Long, text: String): ChatActivity {
        AppStart.post(server, "/chat/send", JSONObject().put("token", from).put("data", JSONObject().put("touser", me).put("mtype", 1).put("content", text)))
        val main = AppStart.launch()
        AppStart.tap(main, "MESSAGE")
        AppStart.tap(main, text)
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        return AppStart.follow() as ChatActivity
    }

    /** The messages between the holder of token and other, oldest first, as the server keeps them. */
    fun messages(server: LiveServerStandIn, token: String, other: Long): List<JSONObject> {
        val list = AppStart.post(server, "/chat/message", JSONObject().put("token", token).put("fromuser", other)).getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    /** Posts body as another client and returns the message the server refused it with. */
    fun refusal(server: LiveServerStandIn, path: String, body: JSONObject): String {
        val connection = URL(server.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val answer = JSONObject(connection.inputStream.use { String(it.readBytes()) })
        check(answer.getInt("ret") < 0) { "$path was not refused: $answer" }
        return answer.getString("msg")
    }

    /** Taps the item at index (or the view with id part inside it) of the first list shown inside the view with this id. */
    fun tapItem(activity: Activity, idName: String, index: Int, part: String? = null) {
        val list = find(AppStart.view(activity, idName)) ?: error("No list in $idName")
        AppStart.waitFor(300)
        val item = list.getChildAt(index)
        (part?.let { item.findViewById<View>(activity.resources.getIdentifier(it, "id", activity.packageName)) } ?: item).performClick()
        AppStart.settle()
    }

    /** How many items the first list shown inside the view with this id shows. */
    fun itemCount(activity: Activity, idName: String) = (find(AppStart.view(activity, idName)) ?: error("No list in $idName")).childCount

    /**
     * Taps the control that opens the app's picture picker and picks the one picture of the
     * device's media store (the test's stand-in for it); the picker hands it back to screen.
     */
    fun pickPicture(screen: Activity, control: String) {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 120, 200)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Pictures.path = photo.path
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        AppStart.tap(screen, control)
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        val picker = AppStart.follow()
        AppStart.waitFor(500)
        val grid = find(picker.findViewById(android.R.id.content)) ?: error("The picker shows no pictures")
        grid.getChildAt(0).performClick()
        shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppStart.settle()
    }

    /** The device's media store, holding one picture. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { if (uri.toString().contains("images")) addRow(arrayOf<Any?>(1L, path, "image/png", 64, 48)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            var path = ""
        }
    }

    private fun find(v: View): RecyclerView? = when {
        v is RecyclerView && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
}

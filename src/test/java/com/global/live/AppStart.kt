package com.global.live

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.account.MemberJson
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.solvevio.json.JSON
import org.robolectric.RuntimeEnvironment
import standin.server.LiveServerStandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app the way Android does, doing the host's part only: the Application from the
 * manifest (Robolectric makes it), the launcher activity, and each activity that one opens.
 */
object AppStart {

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var shown = start(intent)
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            shown = start(next)
        }
        return shown
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        return activity
    }

    /** Lets the main looper run what the app posted, including answers from its server. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in through the app's AccountApi with the code the stand-in sent, and keeps the account as the app does. */
    fun signIn(server: LiveServerStandIn, phone: String): MemberJson {
        val api = AccountApi()
        api.sendCode(phone, 1, "login").toBlocking().first()
        val login = api.login(phone, 1, server.codeFor(1, phone)).toBlocking().first()
        val member = JSON.parseObject(login.getJSONObject("member_info").toString(), MemberJson::class.java)
        AccountManager.getInstance().setToken(login.getString("token"))
        AccountManager.getInstance().saveToPreference(member)
        return member
    }

    fun visibleTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Prints the activity that shows with its texts, and saves its screenshot as target/screenshots/NAME.png. */
    fun report(activity: Activity, name: String): File {
        println("Showing: ${activity.javaClass.name}")
        println("Texts: ${visibleTexts(activity)}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        return file
    }
}

/*
 * Tests the login screen's tv_can_login for two cases. If an account signed in on this device
 * before, it leads to QuickLoginActivity. If none has, feedback fields open on the login screen
 * itself. For the feedback's picture, pickPicture writes a PNG and registers the Pictures provider
 * under MediaStore's authority, so the app's picker lists that one file. The picker's result is
 * then handed back to the login screen by hand.
 */
package com.global.live.ui.auth

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.live.AppStart
import com.global.live.app.R
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.ui.MainActivity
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.AccountRoutes
import standin.server.LiveServerStandIn
import java.io.File

/**
 * The login screen's "Can't log in?": quick login to an account used on this device, or feedback
 * when there is none.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginHelpTest {
    private val server = LiveServerStandIn()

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

    @Test
    fun quickLoginToRecentAccount() {
        // Sara signed in on this device before, then signed out.
        val sara = AppStart.signIn(server, "5550401")
        // The profile is completed while signed in, so the account has a name to be listed under
        // after logout.
        AccountApi().initInfo(0, "Sara", 2, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        AccountManager.getInstance().logout()

        // The launch's permission request is refused, which leaves the login screen.
        val login = AppStart.answerPermissions(AppStart.launch(), false)
        AppStart.tap(login, "tv_can_login")
        val quick = AppStart.follow()
        assertTrue(quick is QuickLoginActivity)
        AppStart.report(quick, "quick-login-list")
        // The account is picked by its name in the list.
        AppStart.tap(quick, "Sara")

        // Signed in, the app offers to set a password; the user skips it.
        val setPwd = AppStart.follow()
        assertTrue(setPwd is SetPwdActivity)
        // Going back skips setting a password, and the app goes on to MainActivity.
        setPwd.onBackPressed()
        val main = AppStart.follow()
        AppStart.report(main, "quick-login")
        assertTrue(main is MainActivity)
        assertEquals(sara.id, AccountManager.getInstance().id)
        val kept = AppStart.post(server, "/live/account/profile", JSONObject().put("token", AccountManager.getInstance().token))
        // did_count stays 1, so the quick login adds no device beyond the earlier sign-in's.
        assertEquals(1, kept.getInt("did_count"))
    }

    @Test
    fun feedbackWithTextAndPicture() {
        // No account has been used on this device, so the same tap shows et_text and tv_submit on
        // the login screen.
        val login = AppStart.answerPermissions(AppStart.launch(), false)
        AppStart.tap(login, "tv_can_login")
        AppStart.type(login, "et_text", "The code never arrives")
        pickPicture(login)
        AppStart.report(login, "login-feedback")
        AppStart.tap(login, "tv_submit")

        assertEquals(login.getString(R.string.habi_feedback_confirm_tip), ShadowToast.getTextOfLatestToast())
        // single() also checks that exactly one feedback reached the server.
        val kept = server.area<AccountRoutes>().feedback.single()
        assertEquals("The code never arrives", kept.remark)
        assertTrue(kept.image > 0)
    }

    /** Picks a picture on the app's picker from the device's pictures (the device's media store holds one). */
    private fun pickPicture(screen: Activity) {
        // A 64 by 64 PNG of one colour is written to the cache. Its path is what the provider
        // reports.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2E7D32.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // path lives in the companion so that the provider instance Robolectric creates can read
        // it. It must be set before the picker queries.
        Pictures.path = photo.path
        Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
        AppStart.tap(screen, "iv_select_img")
        // The picker asks for a permission, which is granted here. The waits give it time to load
        // its list.
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(500)
        val picker = AppStart.follow()
        AppStart.waitFor(500)
        // The grid is found by its place in the layout: the first child of the content root's
        // first child.
        val grid = (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        grid.getChildAt(0).performClick()
        // The picker's result is delivered to the login screen by hand, with the picker's result
        // code and intent.
        shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppStart.settle()
    }

    /** The device's media store, holding one picture. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { if (uri.toString().contains("images")) addRow(arrayOf<Any?>(1L, path, "image/png", 64, 64)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            var path = ""
        }
    }
}

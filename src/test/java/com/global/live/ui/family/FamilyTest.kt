/*
 * Covers creating a family through the app's screens and joining another user's family from its
 * page. Creation runs from the list to the create screen, the intro, the label picker and then the
 * family's details page. pickPicture drives the picture step: it registers the Pictures provider
 * under the media store authority and plays the picker, chooser and crop results back to the
 * screen. Both tests sign in with signIn, which also names the account, and read the family back
 * with this file's own family helper. FamilyProfileTest reuses pickPicture for a new cover.
 */
package com.global.live.ui.family

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import org.json.JSONArray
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
import standin.server.LiveServerStandIn
import java.io.File

/**
 * A signed-in user creates a family on the app's screens (cover, name, introduction, tag); another
 * user opens a family's page and joins it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FamilyTest {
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
    fun createFamilyShowsItsPage() {
        signIn("5550191", "Lina")
        val main = AppStart.launch()
        RecFamilyListActivity.open(main)
        val list = AppStart.follow()
        AppStart.tap(list, "tv_create_family")
        val create = AppStart.follow()
        AppStart.type(create, "et_family_name", "Desert Roses")
        pickPicture(create)
        AppStart.tap(create, "tv_confirm")
        val intro = AppStart.follow()
        AppStart.type(intro, "et_data", "We sing every night")
        AppStart.tap(intro, "tv_confirm")
        val label = AppStart.follow()
        AppStart.tap(label, "Music")
        AppStart.tap(label, "ll_confirm")

        // The success screen's progress runs without animator time here, so it opens the family's page at once.
        val details = AppStart.follow() as FamilyDetailsActivity
        AppStart.waitFor(500)
        AppStart.report(details, "family-created")
        assertTrue(AppStart.visibleTexts(details).containsAll(listOf("Desert Roses", "We sing every night", "Members 1/50")))
        // The new family's id is read from the details activity itself, since the test learns it
        // no other way.
        val kept = family(AccountManager.getInstance().token, details.family_id!!)
        // cur_cnt 1 and role 1: the creator is the only member and holds role 1.
        assertEquals("Desert Roses/We sing every night/[\"Music\"]/1/1", "${kept.getString("name")}/${kept.getString("desc")}/${kept.getJSONArray("tags")}/${kept.getInt("cur_cnt")}/${kept.getInt("role")}")
    }

    @Test
    fun anotherUserJoinsFromFamilyPage() {
        val host = AppStart.account(server, "5550192", "Host")
        val cover = AppStart.post(server, LiveServerStandIn.UPLOAD, JSONObject().put("token", host).put("file", "cover")).getLong("id")
        // Made the same way as FamilyFindTest.family, but with its own description.
        val fid = AppStart.post(server, "/live/family/create_v2", JSONObject().put("token", host).put("name", "Night Owls")
            .put("desc", "Late talks").put("cover_id", cover).put("tags", JSONArray().put("Chat")).put("step", 3)).getLong("family_id")
        signIn("5550193", "Omar")
        val main = AppStart.launch()
        FamilyDetailsActivity.open(main, fid, null)
        val details = AppStart.follow()
        assertTrue(AppStart.visibleTexts(details).containsAll(listOf("Night Owls", "Join", "Members 1/50")))
        AppStart.tap(details, "tv_join")

        AppStart.report(details, "family-joined")
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())
        // The count moves from 1/50 to 2/50 and the Join button goes away.
        assertTrue(AppStart.visibleTexts(details).contains("Members 2/50") && !AppStart.visibleTexts(details).contains("Join"))
        val kept = family(AccountManager.getInstance().token, fid)
        // The joiner sees cur_cnt 2, join_status 2 and role 0.
        assertEquals("2/2/0", "${kept.getInt("cur_cnt")}/${kept.getInt("join_status")}/${kept.getInt("role")}")
    }

    private fun signIn(phone: String, name: String) {
        AppStart.signIn(server, phone)
        // toBlocking().first() waits for the call's first result, so the name is saved before the
        // test goes on.
        AccountApi().initInfo(0, name, 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
    }

    /**
     * Unlike FamilyFindTest.home, sends no kind and returns only the family object.
     */
    private fun family(token: String, fid: Long) =
        AppStart.post(server, "/live/family/homepage", JSONObject().put("token", token).put("family_id", fid)).getJSONObject("family")

    /** The device's media store, holding one picture. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        // Any URI containing images gets one row of five values (id 1, the file path, image/png,
        // 64, 64), and any other URI gets an empty cursor. The values fill the caller's projection
        // columns by position, and MatrixCursor rejects a row whose length differs from the
        // projection.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { if (uri.toString().contains("images")) addRow(arrayOf<Any?>(1L, path, "image/png", 64, 64)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Set by pickPicture before the provider is registered, and read at each query.
             */
            var path = ""
        }
    }

    companion object {
        /**
         * Picks a picture on the app's picker (opened by tapping opener) from the device's pictures and
         * crops it, doing the parts of the device's media store and crop screen.
         */
        fun pickPicture(screen: Activity, opener: String = "wiv_cover") {
            val app = RuntimeEnvironment.getApplication()
            val photo = File(app.cacheDir, "photo.png")
            // A 64 by 64 PNG, the same size the provider reports for it.
            photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Pictures.path = photo.path
            // Registered under MediaStore.AUTHORITY, so the picker's media queries reach Pictures.
            Robolectric.setupContentProvider(Pictures::class.java, MediaStore.AUTHORITY)
            AppStart.tap(screen, opener)
            AppStart.answerPermissions(AppStart.follow(), true)
            AppStart.waitFor(500)
            val picker = AppStart.follow()
            AppStart.waitFor(500)
            // The grid is the first child of the first child of the picker's content view, and its
            // first cell is the only picture.
            val grid = (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
            grid.getChildAt(0).performClick()
            // Robolectric does not deliver activity results on its own, so the picker's result is
            // handed to screen by hand.
            shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            // peek leaves the chooser queued, so the follow below can still take it.
            val chooser = shadowOf(app).peekNextStartedActivity()
            AppStart.follow()
            @Suppress("DEPRECATION")
            val crop = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            @Suppress("DEPRECATION")
            photo.copyTo(File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), true)
            // The result is delivered against the chooser intent with RESULT_OK and an empty
            // Intent.
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Intent())
            AppStart.settle()
        }
    }
}

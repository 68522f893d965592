package com.global.base.home

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.background.AppInstances
import com.global.base.home.sheet.InTheRoomSheet
import com.global.base.json.RecAttJson
import com.global.base.json.RecAttListJson
import com.global.base.json.account.MemberJson
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.home.RecAttListActivity
import com.global.live.ui.user.EditInfoActivity_V3
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.solvevio.json.JSON
import org.json.JSONObject
import org.junit.After
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.HomeRoutes
import standin.server.LiveServerStandIn

/** The home tab's own jobs: the country filter, the banner, the ranking page, quick match, its pop-ups and the followed friends in rooms. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeJobsTest {
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        AppStart.end()
        com.global.live.ui.live.agora.LiveVoiceModel.getInstance().exitRoom()
        System.clearProperty("live.server")
        server.stop()
    }

    /** Egypt picked on the country sheet; the list keeps only the room of the Egyptian owner, and the choice is kept. */
    @Test
    fun countryFilterKeepsThatCountrysRooms() {
        room("5552111", "Rana", "Riyadh nights")
        room("5552112", "Omar", "Cairo talks", region = 20)
        val main = launch("5552113")
        AppStart.report(main, "home-tab")
        assertTrue(AppStart.visibleTexts(main).containsAll(listOf("Riyadh nights", "Cairo talks")))

        AppStart.tap(main, "ll_country")
        AppStart.tap(main, "Egypt")
        AppStart.report(main, "home-country-sheet")
        main.onBackPressed()
        AppStart.waitFor(1000)
        AppStart.report(main, "home-country-egypt")
        assertTrue(AppStart.visibleTexts(main).contains("Cairo talks"))
        assertFalse(AppStart.visibleTexts(main).contains("Riyadh nights"))
        assertTrue(AppInstances.getCommonPreference().getString("key_home_select_country", "")!!.contains("\"kind_id\":20"))
    }

    /**
     * An account the server reminds (it never set its home country) scrolls the home list two screens down; the
     * reminder sheet leads to the profile editor, where the home country is changed, and the server keeps it was given.
     */
    @Test
    fun homeCountryReminderOpensProfileEditor() {
        (1..30).forEach { room("5552160$it", "Host $it", "Room $it") }
        val home = server.area<HomeRoutes>()
        home.offer(AppStart.signIn(server, "5552169").id, HomeRoutes.REMIND_COUNTRY)
        val main = launch("5552169")
        // The list the rooms show in (the pager holds another tab's list too): swiped up, screen by screen, as a user
        // reads down it; at its end the list loads its next page, until the reminder shows past two screens.
        fun find(v: View): View? = if (v is TextView && v.text.startsWith("Room ") && v.isShown && v.getGlobalVisibleRect(Rect())) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val list = generateSequence(find(main.window.decorView)) { it.parent as? View }.filterIsInstance<RecyclerView>().first()
        val reminder = "Change your country/region to Saudi Arabia? It can only be changed once."
        for (i in 1..12) {
            if (reminder in AppStart.visibleTexts(main)) break
            AppStart.swipeUp(main, list)
        }
        AppStart.report(main, "home-country-reminder")
        assertTrue(AppStart.visibleTexts(main).contains(reminder))
        AppStart.tap(main, "tv_modify")
        val edit = AppStart.follow()
        AppStart.settle(500)
        AppStart.report(edit, "home-country-edit")
        assertTrue(edit is EditInfoActivity_V3 && "Saudi Arabia" in AppStart.visibleTexts(edit))
        assertTrue(mid(AccountManager.getInstance().token) in home.reminded)
    }

    /** The banner the operator put up at the top of the home list opens its page. */
    @Test
    fun homeBannerOpensItsPage() {
        room("5552181", "Rana", "Night owls")
        server.area<HomeRoutes>().putBanner(HomeRoutes.HOME_BANNER, server.url + "/cdn/weekend.png", server.web.page("event"))
        val main = launch("5552182")
        AppStart.report(main, "home-banner")
        AppStart.tap(main, "wiv_banner")
        val web = AppStart.follow()
        AppStart.report(web, "home-banner-page")
        assertTrue(AppStart.loadedUrl(web).startsWith(server.web.page("event")))
    }

    /** The cup opens WebActivity on the ranking page the config names. */
    @Test
    fun cupOpensRankingPage() {
        val main = launch("5552121")
        AppStart.tap(main, "iv_cup")
        val web = AppStart.follow()
        AppStart.report(web, "home-ranking")
        assertTrue(AppStart.loadedUrl(web).startsWith(server.url + "/web/rank"))
    }

    /** With no room open the party card gives the server's message; once one is open it matches into it. */
    @Test
    fun quickMatchIntoPartyRoom() {
        val main = launch("5552131")
        AppStart.tap(main, "Party")
        assertEquals(HomeRoutes.NO_MATCH, ShadowToast.getTextOfLatestToast())
        val rana = room("5552132", "Rana", "Night owls")
        AppStart.tap(main, "Party")
        val room = enteredRoom()
        AppStart.report(room, "quick-match-room")
        assertTrue(AppStart.visibleTexts(room).contains("Night owls"))
        assertEquals(ownRoom(rana), RoomInstance.getInstance().roomId)
    }

    /** The quick-match rank area, tapped while the server's Ludo entry has a season but no level yet, leaves the home tab as it is. */
    @Test
    fun quickMatchRankAreaWithoutLevel() {
        val main = launch("5552133")
        AppStart.tap(main, "ll_rank")
        assertFalse(main.isFinishing)
    }

    /**
     * The pop-ups the server calls for. The welcome gifts: their button opens the room the server names. The
     * new-user missions, all three done (profile, a follow, a room): the reward is taken and shown. The invitation
     * into a room whose host is in it, 15 s after coming to the home tab: its button opens that room.
     */
    @Test
    fun homePopupsShowAndAct() {
        val rana = room("5552151", "Rana", "Night owls")
        val home = server.area<HomeRoutes>()
        val main = launch("5552152") { home.offer(mid(it), HomeRoutes.WELCOME_GIFTS) }
        AppStart.report(main, "home-welcome-gifts")
        assertTrue(AppStart.visibleTexts(main).containsAll(listOf("Welcome gifts", "Rose", "Crown", "Car")))
        AppStart.tap(main, "tv_reveive")
        val room = enteredRoom()
        assertEquals(ownRoom(rana), RoomInstance.getInstance().roomId)
        val me = mid(AccountManager.getInstance().token)
        assertTrue(me in home.giftsGiven)

        AppStart.post(server, "/live/attention/add", JSONObject().put("token", AccountManager.getInstance().token).put("uid", mid(rana)))
        home.offer(me, HomeRoutes.MISSIONS)
        room.finish()
        // Back on the home tab, the missions sheet shows over it.
        val back = AppStart.follow()
        AppStart.report(back, "home-missions")
        assertEquals("Receive", AppStart.view<TextView>(back, "tv_btn").text.toString())
        AppStart.tap(back, "tv_btn")
        AppStart.report(back, "home-missions-reward")
        assertTrue(AppStart.visibleTexts(back).containsAll(listOf("Received", "Coins x100")))
        assertTrue(me in home.missionRewarded)
        AppStart.tap(back, "layout_sheet_dialog")

        val omar = room("5552153", "Omar", "Cairo talks")
        home.offer(me, HomeRoutes.JOIN_GUIDE)
        AppStart.waitFor(15000)
        AppStart.report(back, "home-join-guide")
        assertTrue(AppStart.visibleTexts(back).contains("Omar invites you to join Cairo talks"))
        AppStart.tap(back, "ll_join_btn")
        enteredRoom()
        assertEquals(ownRoom(omar), RoomInstance.getInstance().roomId)
    }

    /**
     * The pop-ups the server's version and rating answers call for. A version the operator published: the upgrade
     * dialog with its notes, whose Update opens the app's Play Store page. Three minutes in a room, for an account the
     * server asks to rate the app: the home tab, when the app is opened again, shows the rating sheet, whose "Not really"
     * opens the feedback page.
     */
    @Test
    // The room keeps its time in a room by the wall clock (System.currentTimeMillis): with its class instrumented, the
    // clock is Robolectric's, which the three minutes the test waits move on.
    @Config(instrumentedPackages = ["com.global.live.ui.live.base.BaseRoomInstance"])
    fun upgradeAndRatingPopupsAct() {
        room("5552171", "Rana", "Night owls")
        val home = server.area<HomeRoutes>()
        home.publish("1.1.0", "Rooms load faster in 1.1.0", false)
        val main = launch("5552172") { home.offer(mid(it), HomeRoutes.RATE_APP) }
        // The dialog draws in a window of its own.
        val upgrade = ShadowDialog.getLatestDialog()
        reportDialog(upgrade, "home-upgrade")
        assertEquals("Rooms load faster in 1.1.0", upgrade.findViewById<TextView>(R.id.dialog_msg).text.toString())
        assertEquals("Cancel", upgrade.findViewById<TextView>(R.id.dialog_cancel).text.toString())
        upgrade.findViewById<View>(R.id.dialog_confirm).performClick()
        AppStart.settle()
        val store = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertEquals("market://details?id=" + main.packageName, store.dataString)
        assertEquals("com.android.vending", store.`package`)
        assertFalse(upgrade.isShowing)

        AppStart.tap(main, "Night owls")
        val room = enteredRoom()
        AppStart.waitFor(180_000)
        AppStart.tap(room, "iv_live_close")
        AppStart.tap(room, "tv_room_edit")
        // The app opened again: its home tab asks the server whether to ask for a rating.
        val back = AppStart.launch()
        AppStart.report(back, "home-rating")
        assertTrue(AppStart.visibleTexts(back).contains("Do you enjoy the app?"))
        assertTrue(mid(AccountManager.getInstance().token) in home.askedToRate)
        AppStart.tap(back, "ll_score_bad")
        val feedback = AppStart.follow()
        AppStart.report(feedback, "home-rating-feedback")
        assertTrue(AppStart.loadedUrl(feedback).startsWith(server.url + HomeRoutes.FEEDBACK_PAGE))
    }

    /**
     * The rooms of people one follows (InTheRoomSheet, shown by its own constructor as no screen opens it) lead
     * into the room; the recommended users (RecAttListActivity's open(); nothing in the app fills its list, so the
     * test hands it the server's members) are followed all at once.
     */
    @Test
    fun followedInRoomsAndFollowAll() {
        val rana = room("5552141", "Rana", "Night owls")
        val omar = AppStart.account(server, "5552142", "Omar")
        val lina = AppStart.account(server, "5552143", "Lina")
        val main = launch("5552144") { AppStart.post(server, "/live/attention/add", JSONObject().put("token", it).put("uid", mid(rana))) }
        InTheRoomSheet(main).showOption()
        AppStart.settle()
        AppStart.report(main, "in-the-room")
        AppStart.tap(main, "Rana")
        assertEquals(ownRoom(rana), enteredRoom().let { RoomInstance.getInstance().roomId })

        LiveConstants.recAttListJson = RecAttListJson(arrayListOf(omar, lina).map { t ->
            RecAttJson(JSON.parseObject(AppStart.post(server, "/live/account/profile", JSONObject().put("token", t)).toString(), MemberJson::class.java), "New here")
        }.let { ArrayList(it) })
        RecAttListActivity.open(AppStart.follow())
        val rec = AppStart.follow()
        AppStart.report(rec, "recommended-users")
        assertTrue(AppStart.visibleTexts(rec).containsAll(listOf("Omar", "Lina")))
        AppStart.tap(rec, "tv_follow_all")
        assertTrue(rec.isFinishing)
        assertEquals("Followed", ShadowToast.getTextOfLatestToast())
        val following = AppStart.post(server, "/live/attention/my_atts", JSONObject().put("token", AccountManager.getInstance().token)).getJSONArray("list")
        assertEquals(setOf("Rana", "Omar", "Lina"), (0 until following.length()).map { following.getJSONObject(it).getString("name") }.toSet())
    }

    /**
     * The same picture (a file, then a drawable) loaded square and then with round corners, with and without a
     * placeholder: the second load shows its own corners, not the square ones the cache kept of the first.
     */
    @Test
    fun roundedCornersAreNotTakenFromTheCache() {
        val main = launch("5552191")
        val file = picture(main, "square.png", Color.BLUE)
        fun cornerAlpha(load: ImageView.(Float) -> Unit, radius: Float): Int {
            val view = ImageView(main)
            (main.window.decorView as ViewGroup).addView(view, 60, 60)
            view.load(radius)
            AppStart.settle()
            return Color.alpha((view.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        }
        listOf<ImageView.(Float) -> Unit>(
            { glideLoad(file.path, R.drawable.ic_gold, it, it, it, it) },
            { glideLoad(file.path, null, it, it, it, it) },
            { glideLoad(R.drawable.ic_room_bg_img_max2, it, it, it, it) }
        ).forEach { load ->
            assertEquals(255, cornerAlpha(load, 0f))
            assertEquals(0, cornerAlpha(load, 20f))
        }
    }

    /**
     * A picture view reused for another picture, as a list row is, while its first picture is still coming: the first
     * load is cancelled, so its picture, come late, does not take the second one's place.
     */
    @Test
    fun reusedPictureViewKeepsItsLastPicture() {
        val main = launch("5552192")
        // The first picture's file is a pipe: its read waits until the test writes the picture into it.
        val late = File(main.cacheDir, "late.png").also { ProcessBuilder("mkfifo", it.path).start().waitFor() }
        val view = ImageView(main)
        view.glideLoad(late.path)
        AppStart.settle()
        view.glideLoad(picture(main, "second.png", Color.BLUE).path)
        AppStart.settle()
        val first = picture(main, "first.png", Color.RED).readBytes()
        thread(isDaemon = true) { late.writeBytes(first) }.join(5000)
        AppStart.settle()
        assertEquals(Color.BLUE, (view.drawable as BitmapDrawable).bitmap.getPixel(30, 30))
    }

    /** Saves the shown dialog's window as target/screenshots/NAME.png. */
    private fun reportDialog(dialog: Dialog, name: String) {
        val root = dialog.window!!.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshots/$name.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A square PNG of one colour in the app's cache folder. */
    private fun picture(main: Activity, name: String, color: Int) = File(main.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun mid(token: String) = AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getLong("id")

    private fun ownRoom(token: String) = AppStart.post(server, "/live/room/config", JSONObject().put("token", token)).getLong("user_create_room_id")

    private fun enteredRoom(): Activity {
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(2000)
        return AppStart.follow().also { assertTrue(it is LiveRoomActivity) }
    }

    /** An account opens a room (straight through the server); region is its home country's calling code. Returns its token. */
    private fun room(phone: String, name: String, title: String, region: Int = 966): String {
        val token = AppStart.account(server, phone, name)
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", token).put("name", name).put("region_code", region))
        AppStart.post(server, "/live/room/create", JSONObject().put("token", token).put("title", title))
        return token
    }

    /** Sami signs in and starts the app on the home tab. */
    private fun launch(phone: String, before: (String) -> Unit = {}): Activity {
        AppStart.signIn(server, phone)
        // As the new-account profile screen does: the profile sent, the member it answers kept.
        AccountManager.getInstance().saveToPreference(AccountApi().initInfo(0, "Sami", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first())
        before(AccountManager.getInstance().token)
        return AppStart.launch()
    }
}

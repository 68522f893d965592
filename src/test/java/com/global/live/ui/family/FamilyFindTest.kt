/*
 * Drives the family search screen, the recommended-families list and that list's banner on the app
 * against a fresh LiveServerStandIn, and checks both what the screens show and what the server
 * then holds. Each test builds its families over HTTP through the companion's family helper, signs
 * in a different phone number on the app, launches it and follows each activity that a tap opens.
 * The private helpers card, findRecycler, textsIn and tapIn find rows in the list's view tree and
 * click inside them. family and home are shared with the other family tests.
 */
package com.global.live.ui.family

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.server.HomeRoutes
import standin.server.LiveServerStandIn

/** A signed-in user finds families by search and on the recommended list, and joins them; the list's banner opens its page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FamilyFindTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own server, and
     * no accounts or families carry over between tests.
     */
    private val server = LiveServerStandIn()

    @Before
    fun setUp() {
        // Port 0 takes any free port, so the address is only known from server.url after start.
        server.start(0)
        System.setProperty("live.server", server.url)
    }

    @After
    fun tearDown() {
        // The app is ended before the property is cleared and the server stopped, which is the
        // reverse of setUp followed by launch.
        AppStart.end()
        System.clearProperty("live.server")
        server.stop()
    }

    @Test
    fun searchFamilyByIdAndJoin() {
        // Rana owns the family, and the user signed in next is a different account, so the search
        // result must offer Join.
        val fid = family(server, AppStart.account(server, "5550601", "Rana"), "Night Owls")
        AppStart.signIn(server, "5550602")
        val main = AppStart.launch()

        AppStart.tap(main, "iv_search")
        val search = AppStart.follow()
        // The search text is the id returned by family, not the name.
        AppStart.type(search, "et_search", fid.toString())
        AppStart.tap(search, "tv_search")
        // The first number in 1/50 counts the owner alone. After a join, other tests see it become
        // 2.
        assertTrue(AppStart.visibleTexts(search).containsAll(listOf("Families", "Night Owls", "1/50", "Join")))
        // Tapping by visible text, so the one view reading Join is the one clicked.
        AppStart.tap(search, "Join")

        AppStart.report(search, "family-search-joined")
        assertEquals("Joined", ShadowToast.getTextOfLatestToast())
        assertFalse(AppStart.visibleTexts(search).contains("Join"))
        // The family's join_status is read with the joining user's own token. The value 2 after a
        // join is the same value the other tests expect of a member.
        assertEquals(2, home(server, AccountManager.getInstance().token, fid).getJSONObject("family").getInt("join_status"))
    }

    @Test
    fun recommendedFamiliesApplyAndJoin() {
        // Open gets no edit and approved gets the edit_info call below, so joining the two
        // families takes different paths.
        val open = family(server, AppStart.account(server, "5550611", "Rana"), "Night Owls")
        val owner = AppStart.account(server, "5550612", "Lina")
        val approved = family(server, owner, "Desert Roses")
        // type 1 is what FamilyProfileTest reads back after Approval required is picked. Here it
        // turns a join on this family into an application, as the In review toast below shows.
        AppStart.post(server, "/live/family/edit_info", JSONObject().put("token", owner).put("family_id", approved).put("field_type", 4).put("type", 1))
        AppStart.signIn(server, "5550613")
        val main = AppStart.launch()
        RecFamilyListActivity.open(main)
        val list = AppStart.follow()
        assertTrue(AppStart.visibleTexts(list).containsAll(listOf("Desert Roses", "Night Owls")))

        // Applying to the approval family comes first because only a real join closes the list,
        // which is checked at the end.
        tapIn(card(list, "Desert Roses"), "ll_join")
        AppStart.report(list, "family-list-applied")
        assertEquals("In review", ShadowToast.getTextOfLatestToast())
        assertTrue(textsIn(card(list, "Desert Roses")).contains("In review"))
        // The application count is read with the owner's token: one pending application.
        assertEquals(1, home(server, owner, approved).getInt("apply_count"))

        tapIn(card(list, "Night Owls"), "ll_join")
        assertEquals("Success!", ShadowToast.getTextOfLatestToast())
        assertTrue("the list closes once one has a family", list.isFinishing)
        val token = AccountManager.getInstance().token
        // Both results go into one string: join_status 2 for Night Owls, and Desert Roses'
        // apply_count back from 1 to 0 once the user has joined Night Owls.
        assertEquals("2/0", "${home(server, token, open).getJSONObject("family").getInt("join_status")}/${home(server, owner, approved).getInt("apply_count")}")
    }

    /** The banner the operator put up over the recommended families opens its page. */
    @Test
    fun recommendedFamiliesBannerOpensItsPage() {
        family(server, AppStart.account(server, "5550615", "Rana"), "Night Owls")
        // The banner's image and target page both come from this server, so the page the app loads
        // can be compared with server.web.page("event").
        server.area<HomeRoutes>().putBanner(HomeRoutes.FAMILY_BANNER, server.url + "/cdn/family-week.png", server.web.page("event"))
        AppStart.signIn(server, "5550616")
        RecFamilyListActivity.open(AppStart.launch())
        val list = AppStart.follow()
        AppStart.report(list, "family-list-banner")
        AppStart.tap(list, "wiv_banner")
        val page = AppStart.follow()
        AppStart.report(page, "family-list-banner-page")
        // startsWith lets the loaded URL carry anything after the page's address.
        assertTrue(AppStart.loadedUrl(page).startsWith(server.web.page("event")))
    }

    /** The recommended list's card that shows this family's name. */
    private fun card(list: android.app.Activity, name: String): View {
        // The list sits somewhere below refreshLayout, so findRecycler searches down for the first
        // RecyclerView.
        val rows = AppStart.view<ViewGroup>(list, "refreshLayout").let { findRecycler(it) }
        // Only rows currently laid out are children of the RecyclerView, so a card scrolled out of
        // view is not found. first throws NoSuchElementException when no card shows the name.
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { name in textsIn(it) }
    }

    /**
     * Depth first: returns v if it is a RecyclerView, otherwise the first child group that holds
     * one. A subtree with none makes firstNotNullOf throw, and runCatching turns that into null
     * for the level above. At the top level, with no list anywhere, the exception escapes.
     */
    private fun findRecycler(v: View): RecyclerView =
        v as? RecyclerView ?: (0 until (v as ViewGroup).childCount).firstNotNullOf { i -> (v.getChildAt(i) as? ViewGroup)?.let { runCatching { findRecycler(it) }.getOrNull() } }

    /**
     * A TextView gives its text even when hidden or blank, but only a shown group is searched, and
     * blanks are dropped from a group's children. A hidden card therefore yields nothing.
     */
    private fun textsIn(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup && v.isShown) (0 until v.childCount).flatMap { textsIn(v.getChildAt(it)) }.filter { it.isNotBlank() } else emptyList()

    /** Taps the view with this id inside a list row, after the pause a user takes. */
    private fun tapIn(row: View, idName: String) {
        // Ids are looked up by name at run time. An unknown name gives id 0 and findViewById then
        // returns null, so the isShown check fails with a NullPointerException rather than an
        // assertion.
        val view = row.findViewById<View>(row.resources.getIdentifier(idName, "id", row.context.packageName))
        assertTrue(view.isShown)
        AppStart.waitFor(600)
        view.performClick()
        // Assertions after tapIn rely on settle having run the work the click started.
        AppStart.settle()
    }

    companion object {
        /** The owner (a token) makes a family straight through the server; returns its id. */
        fun family(server: LiveServerStandIn, owner: String, name: String): Long {
            // The cover is uploaded first because create_v2 takes the upload's id, not a file.
            val cover = AppStart.post(server, LiveServerStandIn.UPLOAD, JSONObject().put("token", owner).put("file", "cover")).getLong("id")
            // Every family made here has the same description and the single tag Chat.
            // FamilyProfileTest relies on this when it expects the tags Chat and Music after
            // adding Music.
            return AppStart.post(server, "/live/family/create_v2", JSONObject().put("token", owner).put("name", name)
                .put("desc", "We talk at night").put("cover_id", cover).put("tags", JSONArray().put("Chat")).put("step", 3)).getLong("family_id")
        }

        /**
         * Returns the whole response, so callers pick either family or apply_count from it. For a
         * dissolved family the post fails, which FamilyProfileTest checks with runCatching.
         */
        fun home(server: LiveServerStandIn, token: String, fid: Long) =
            AppStart.post(server, "/live/family/homepage", JSONObject().put("token", token).put("family_id", fid).put("kind", 3))
    }
}

package com.global.live.ui.me

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.api.account.AccountApi
import com.global.live.ui.family.RecFamilyListActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.webview.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * The Me tab shows the account (name, ID, counts), each of its rows (the centres the server opened to her too) opens what the code says and the ID row copies the ID.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeTabTest {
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
    fun eachRowOpensItsScreen() {
        val id = AppStart.signIn(server, "5550290").id
        AccountApi().initInfo(0, "Lina", 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        // Set before launch so the Me tab's first load already includes these centres, which the
        // "BD center" text checked below relies on.
        server.profile.centres[id] = setOf("anchor", "bd", "trader")
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        AppStart.report(main, "me-tab")
        assertTrue(AppStart.visibleTexts(main).containsAll(listOf("Lina", "ID:$id", "BD center")))
        assertEquals("0", AppStart.view<TextView>(main, "tv_followers").text.toString())

        // linkedMapOf keeps insertion order, so the rows are tried in the order written.
        val rows = linkedMapOf(
            "fl_header" to UserDetails3Activity::class.java,
            "ll_followers" to FollowersActivity::class.java,
            "ll_following" to FollowingActivity::class.java,
            "ll_friends" to FriendsListActivity::class.java,
            "ll_visitors" to VisitedMemberActivity::class.java,
            "fl_coin" to WebActivity::class.java,
            "fl_wealth_level" to WebActivity::class.java,
            "fl_charm_level" to WebActivity::class.java,
            "menu_feedback" to WebActivity::class.java,
            "menu_blocked_list" to BlackListActivity::class.java,
            "menu_language" to LanguageActivity::class.java,
            "menu_setings" to SetingsActivity::class.java,
            "menu_about" to AboutComposeActivity::class.java,
            // the centres the server opened to her
            "menu_anchor" to WebActivity::class.java,
            "menu_bd" to WebActivity::class.java,
            "menu_currency" to WebActivity::class.java,
            // the server's tools
            "Medals" to WebActivity::class.java,
            "Family" to RecFamilyListActivity::class.java
        )
        for ((row, screen) in rows) {
            scrollTo(main, row)
            AppStart.tap(main, row)
            val opened = AppStart.follow()
            // The row name is the assertion message, so a failure says which row opened the wrong
            // screen.
            assertEquals(row, screen, opened.javaClass)
            // Finishing the opened screen and settling briefly return to the Me tab before the
            // next row is tried.
            opened.finish()
            AppStart.settle(100)
        }
        scrollTo(main, "ll_user_id")
        AppStart.tap(main, "ll_user_id")
        // The !! fails the test at once if tapping the row put nothing on the clipboard.
        val clip = main.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        assertEquals("$id", clip.getItemAt(0).text.toString())
    }

    /** Scrolls the Me tab until the row (an id, or a tool's name) shows, as the user does on a screen that holds more rows than the window. */
    private fun scrollTo(main: Activity, row: String) {
        // getIdentifier returns 0 when no id has this name, so a tool name such as "Medals" is
        // matched by its text alone.
        val id = main.resources.getIdentifier(row, "id", main.packageName)
        // Searches depth first and skips any view that is not shown along with its children. The
        // first view that matches the id or has exactly this text is returned.
        fun find(v: View): View? = if (!v.isShown) null else if ((id != 0 && v.id == id) || (v is TextView && v.text.toString() == row)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // If no shown view matches, nothing is scrolled, and the caller's tap runs as is.
        val view = find(main.window.decorView) ?: return
        // With immediate set to true, the ancestors scroll the whole view into sight without
        // animation.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        AppStart.settle()
    }
}

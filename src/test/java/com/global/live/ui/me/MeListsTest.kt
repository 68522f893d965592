/*
 * Tests three people lists reached from the Me tab: followers, visitors and blocked members. Only
 * the signed-in account drives the screens. The other accounts come from AppStart.account, which
 * returns a token, and act by posting straight to the server with that token. The helpers connect
 * these: signIn creates and names the signed-in account and returns its id, mid turns a token into
 * an id, and blocks reads a token's block list. Each test gets its own server, and the system
 * property is cleared in tearDown.
 */
package com.global.live.ui.me

import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.ui.user.UserDetails3Activity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/**
 * The Me tab's lists of people: followers, visitors (VIP-gated), and the blacklist.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeListsTest {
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

    /**
     * Returns the id rather than a token, because the server calls below take this account as a
     * uid or mid.
     */
    private fun signIn(phone: String, name: String): Long {
        val id = AppStart.signIn(server, phone).id
        AccountApi().initInfo(0, name, 1, 0, null, null, null, null, 0, 966, null).toBlocking().first()
        return id
    }

    /**
     * Used where a profile must be opened by id but the account is known only by its token.
     */
    private fun mid(token: String) = AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getLong("id")

    /** A member who follows one shows under Followers on the Me tab, and one follows them back from the list. */
    @Test
    fun followerListedAndFollowedBack() {
        val omar = AppStart.account(server, "5550275", "Omar")
        val lina = signIn("5550276", "Lina")
        // Omar follows Lina on the server before launch, so the Me tab already counts him when it
        // first loads.
        AppStart.post(server, "/live/attention/add", JSONObject().put("token", omar).put("uid", lina))
        val main = AppStart.launch()
        AppStart.tap(main, "ME")
        assertEquals("1", AppStart.view<TextView>(main, "tv_followers").text.toString())
        AppStart.tap(main, "ll_followers")
        val followers = AppStart.follow()
        assertTrue(followers is FollowersActivity && AppStart.visibleTexts(followers).contains("Omar"))
        AppStart.tap(followers, "icv_me_follow")
        AppStart.report(followers, "followers-followed-back")
        val kept = AppStart.post(server, "/live/attention/my_fans", JSONObject().put("token", AccountManager.getInstance().token)).getJSONArray("list").getJSONObject(0)
        // Name and atted are joined into one string so a single assertion reports both. After the
        // follow back, Omar's entry reads atted 2.
        assertEquals("Omar/2", "${kept.getString("name")}/${kept.getInt("atted")}")
    }

    /** Block someone from their profile's menu, then unblock them in the blacklist. */
    @Test
    fun blockFromProfileAndUnblockInBlacklist() {
        val omar = mid(AppStart.account(server, "5550271", "Omar"))
        signIn("5550270", "Lina")
        val main = AppStart.launch()
        UserDetails3Activity.open(main, omar)
        val profile = AppStart.follow()
        AppStart.tap(profile, "ic_more")
        AppStart.tap(profile, "Block")
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm dialog's message must warn that blocking makes the two unfollow each other
        // before the block is confirmed.
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_msg).text.contains("unfollow each other"))
        dialog.findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast())
        val token = AccountManager.getInstance().token
        // The server's block list is checked as well as the toast.
        assertEquals(omar, blocks(token).getJSONObject(0).getLong("id"))

        AppStart.tap(profile, "ic_arrow_left")
        AppStart.tap(AppStart.follow(), "ME")
        AppStart.tap(main, "menu_blocked_list")
        val blacklist = AppStart.follow()
        AppStart.report(blacklist, "blacklist")
        assertTrue(blacklist is BlackListActivity && AppStart.visibleTexts(blacklist).contains("Omar"))
        AppStart.tap(blacklist, "tv_unblock")
        AppStart.report(blacklist, "blacklist-unblocked")
        // Once Omar is unblocked, the list shows this text, and the server's block list is empty.
        assertTrue(AppStart.visibleTexts(blacklist).contains("Block the bad guys"))
        assertEquals(0, blocks(token).length())
    }

    /**
     * Two members open one's profile; the Me tab counts them, the visitors list shows the newest and hides the
     * other until VIP (tapping it offers VIP); the other tab lists whom one visited.
     */
    @Test
    fun visitorsShowNewestAndAskVipForTheRest() {
        val omar = AppStart.account(server, "5550273", "Omar")
        val sara = AppStart.account(server, "5550274", "Sara")
        val lina = signIn("5550272", "Lina")
        // Omar visits Lina's profile first and Sara second, so Sara is the newest visitor.
        for (visitor in listOf(omar, sara)) AppStart.post(server, "/live/account/info_v2", JSONObject().put("token", visitor).put("mid", lina))
        val main = AppStart.launch()
        UserDetails3Activity.open(main, mid(omar))
        AppStart.tap(AppStart.follow(), "ic_arrow_left")
        AppStart.tap(AppStart.follow(), "ME")
        // Both the counter and the second count field read 2 for the two visits.
        assertEquals("2", AppStart.view<TextView>(main, "tv_visitors").text.toString())
        assertEquals("2", AppStart.view<TextView>(main, "tv_visitors_count").text.toString())

        AppStart.tap(main, "ll_visitors")
        val visitors = AppStart.follow()
        assertTrue(visitors is VisitedMemberActivity)
        // Only the newest visitor, Sara, is shown; Omar's entry is hidden.
        assertTrue(AppStart.visibleTexts(visitors).contains("Sara") && !AppStart.visibleTexts(visitors).contains("Omar"))
        AppStart.tap(visitors, "iv_avatar")
        AppStart.report(visitors, "visitors-vip")
        assertTrue(AppStart.visibleTexts(visitors).contains("Unlock at VIP1"))
        AppStart.tap(visitors, "iv_close")
        AppStart.tap(visitors, "I visited")
        AppStart.report(visitors, "visitors-i-visited")
        assertTrue(AppStart.visibleTexts(visitors).contains("Omar"))
        val me = AppStart.post(server, "/live/account/profile", JSONObject().put("token", AccountManager.getInstance().token))
        // After the visitors list has been opened, visit_num still reads 2 and new_visited_num
        // reads 0.
        assertEquals("2/0", "${me.getInt("visit_num")}/${me.getInt("new_visited_num")}")
    }

    /**
     * Returns the server's list of members blocked by the account that owns the token.
     */
    private fun blocks(token: String) = AppStart.post(server, "/live/user/my_blocks", JSONObject().put("token", token)).getJSONArray("list")
}

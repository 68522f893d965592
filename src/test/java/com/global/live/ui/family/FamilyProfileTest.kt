/*
 * Checks the family profile page in two roles. An owner renames the family, rewrites the
 * introduction, adds a tag, switches the join setting and replaces the cover before dissolving it;
 * a member quits. Each test reaches the page through openProfile, which launches the app, opens
 * the family's details and taps its description. After each flow the family is read back with
 * FamilyFindTest.home, so the screens and the stored data are checked together.
 */
package com.global.live.ui.family

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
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

/** The family's profile page: the owner edits and dissolves the family, a member leaves it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FamilyProfileTest {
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
    fun ownerEditsThenDissolves() {
        // Another family already named Desert Roses exists, so the first rename must be refused.
        FamilyFindTest.family(server, AppStart.account(server, "5550621", "Rana"), "Desert Roses")
        AppStart.signIn(server, "5550622")
        val token = AccountManager.getInstance().token
        val fid = FamilyFindTest.family(server, token, "Night Owls")
        val profile = openProfile(fid)

        AppStart.tap(profile, "ll_family_name")
        rename(AppStart.follow(), "Desert Roses")
        assertEquals("This family name is taken", ShadowToast.getTextOfLatestToast())
        // The second try takes the name screen from follow again, expecting it to be still open
        // after the refusal.
        val nick = AppStart.follow()
        rename(nick, "Night Larks")
        AppStart.tap(profile, "ll_family_intro")
        val intro = AppStart.follow()
        // Cleared first so the typed text replaces whatever the field holds, as rename does for
        // the name.
        AppStart.view<EditText>(intro, "et_data").setText("")
        AppStart.type(intro, "et_data", "Songs until dawn")
        AppStart.tap(intro, "tv_confirm")
        AppStart.tap(profile, "ll_family_label")
        val label = AppStart.follow()
        // Music is added beside the Chat tag that every family made by FamilyFindTest.family
        // starts with.
        AppStart.tap(label, "Music")
        AppStart.tap(label, "ll_confirm")
        AppStart.tap(profile, "ll_join_setting")
        // The option is picked by its text on the profile screen itself, with no follow, and is
        // read back below as type 1.
        AppStart.tap(profile, "Approval required")
        // The avatar row opens the picker here, instead of the default wiv_cover.
        FamilyTest.pickPicture(AppStart.follow(), "ll_avatar")

        AppStart.report(profile, "family-profile-edited")
        assertTrue(AppStart.visibleTexts(profile).containsAll(listOf("Night Larks", "Songs until dawn", "Chat", "Music", "Approval required", "Dissolve the family")))
        val kept = FamilyFindTest.home(server, token, fid).getJSONObject("family")
        // Expected stored values after the edits: the new name, the introduction, the tags Chat
        // then Music, and type 1.
        assertEquals("Night Larks/Songs until dawn/[\"Chat\",\"Music\"]/1", "${kept.getString("name")}/${kept.getString("desc")}/${kept.getJSONArray("tags")}/${kept.getInt("type")}")
        assertTrue("a new cover", kept.getLong("cover_id") > 1)

        // For the owner, tv_action dissolves the family; in memberQuits the same id quits it.
        AppStart.tap(profile, "tv_action")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()
        assertTrue(profile.isFinishing)
        // homepage for a dissolved family makes post throw, and runCatching turns that into the
        // asserted failure.
        assertTrue("the family is gone", runCatching { FamilyFindTest.home(server, token, fid) }.isFailure)
    }

    @Test
    fun memberQuits() {
        val fid = FamilyFindTest.family(server, AppStart.account(server, "5550631", "Rana"), "Night Owls")
        AppStart.signIn(server, "5550632")
        val token = AccountManager.getInstance().token
        // The family has no approval setting, so this join is direct and the user is a member
        // before launch.
        AppStart.post(server, "/live/family/join", JSONObject().put("token", token).put("family_id", fid))
        val profile = openProfile(fid)
        AppStart.report(profile, "family-profile-member")
        // 2/50 counts the owner and this member.
        assertTrue(AppStart.visibleTexts(profile).containsAll(listOf("Night Owls", "2/50", "Quit the family")))

        AppStart.tap(profile, "tv_action")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()
        assertTrue(profile.isFinishing)
        // After quitting, this user's join_status drops from 2 to 0, and cur_cnt drops from 2 to
        // 1, the owner alone.
        assertEquals("0/1", FamilyFindTest.home(server, token, fid).getJSONObject("family").let { "${it.getInt("join_status")}/${it.getInt("cur_cnt")}" })
    }

    /** From the app's start, the family's page, then its profile page. */
    private fun openProfile(fid: Long): Activity {
        val main = AppStart.launch()
        FamilyDetailsActivity.open(main, fid, null)
        val details = AppStart.follow()
        AppStart.tap(details, "ll_family_desc")
        // The type check makes a tap that opened some other screen fail here, not later.
        return AppStart.follow().also { assertTrue(it is FamilyProfileActivity) }
    }

    private fun rename(screen: Activity, name: String) {
        AppStart.view<EditText>(screen, "et_data").setText("")
        AppStart.type(screen, "et_data", name)
        // The name screen confirms with tv_right, while the intro screen uses tv_confirm.
        AppStart.tap(screen, "tv_right")
    }
}

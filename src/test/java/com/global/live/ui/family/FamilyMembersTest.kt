/*
 * Follows one owner through the family's application and member screens: other accounts join or
 * apply over HTTP, then the owner, signed in on the app, accepts, rejects and changes roles on
 * screen. The setup order matters. Rana joins before edit_info turns on the setting that makes
 * later joins into applications, so she is a member while Omar, Sami and Noor are pending. The
 * helpers operate, idOf and join talk to the server directly. row, findText and tapIn locate views
 * in list rows and click them.
 */
package com.global.live.ui.family

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.LiveServerStandIn

/** The owner handles join applications and manages the members. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FamilyMembersTest {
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
    fun ownerHandlesApplicationsAndMembers() {
        AppStart.signIn(server, "5550641")
        val owner = AccountManager.getInstance().token
        AppStart.post(server, "/live/account/init_info", JSONObject().put("token", owner).put("name", "Lina"))
        val fid = FamilyFindTest.family(server, owner, "Night Owls")
        val rana = AppStart.account(server, "5550642", "Rana")
        // Rana joins while joins are still direct, before the edit below.
        join(rana, fid)
        AppStart.post(server, "/live/family/edit_info", JSONObject().put("token", owner).put("family_id", fid).put("field_type", 4).put("type", 1))
        val omar = AppStart.account(server, "5550643", "Omar")
        val sami = AppStart.account(server, "5550644", "Sami")
        join(omar, fid)
        join(sami, fid)
        join(AppStart.account(server, "5550645", "Noor"), fid)
        // Rana's standing is changed before launch because the later operate call accepting Sami
        // is made with her token.
        operate(owner, fid, 1, rana)

        val main = AppStart.launch()
        FamilyDetailsActivity.open(main, fid, null)
        val details = AppStart.follow()
        AppStart.tap(details, "fl_family")
        val members = AppStart.follow()
        // 3 is the pending count (Omar, Sami and Noor), while Rana shows as a member.
        assertTrue(AppStart.visibleTexts(members).containsAll(listOf("Join applications", "3", "Rana")))
        AppStart.tap(members, "ll_count")
        val applications = AppStart.follow()
        assertTrue(applications is ApplyMemberActivity)
        // Rana, an admin, accepts Sami on her phone while the owner's list still shows him.
        operate(rana, fid, 3, sami)
        // The owner's row for Sami is out of date, so the app reports the application as already
        // handled instead of accepting it twice.
        tapIn(row(applications, "Sami"), "iv_agree")
        assertEquals("This application has been handled", ShadowToast.getTextOfLatestToast())
        tapIn(row(applications, "Omar"), "iv_agree")
        tapIn(row(applications, "Noor"), "iv_reject")
        AppStart.report(applications, "family-applications")
        assertFalse(AppStart.visibleTexts(applications).let { "Omar" in it || "Noor" in it })
        // All three applications are settled: Sami by Rana, Omar accepted and Noor rejected on
        // screen, so the count drops from 3 to 0.
        assertEquals(0, FamilyFindTest.home(server, owner, fid).getInt("apply_count"))

        // Two backs return to the details screen, and fl_family opens the member list again, now
        // with Omar in it.
        applications.onBackPressed()
        members.onBackPressed()
        AppStart.tap(details, "fl_family")
        val list = AppStart.follow()
        assertTrue(AppStart.visibleTexts(list).containsAll(listOf("Rana", "Omar", "Sami")))
        // Each change first taps the row's ll_content, which must bring the role buttons into
        // view; tapIn asserts that before clicking.
        tapIn(row(list, "Omar"), "ll_content")
        tapIn(row(list, "Omar"), "view_admin")
        tapIn(row(list, "Rana"), "ll_content")
        tapIn(row(list, "Rana"), "view_common")
        tapIn(row(list, "Sami"), "ll_content")
        tapIn(row(list, "Sami"), "view_delete")
        // Removing a member asks for confirmation, and the dialog's confirm button is clicked
        // directly.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm).performClick()
        AppStart.settle()
        AppStart.report(list, "family-members-managed")
        assertFalse(AppStart.visibleTexts(list).contains("Sami"))
        val kept = AppStart.post(server, "/live/family/member_list", JSONObject().put("token", owner).put("family_id", fid)).getJSONArray("list")
        // Expected roles in list order: index 0 has role 1, as the creator does in FamilyTest;
        // Omar, made admin, has 2; Rana, made common, has 0. Sami is gone, leaving three entries.
        assertEquals("[1, 2, 0]/Omar/Rana", (0 until kept.length()).map { kept.getJSONObject(it).getInt("role") }.toString() +
            "/${kept.getJSONObject(1).getString("name")}/${kept.getJSONObject(2).getString("name")}")
    }

    /**
     * mid must be the member's numeric id, which idOf looks up from the token, so each operate
     * costs two requests.
     */
    private fun operate(token: String, fid: Long, action: Int, mid: String) =
        AppStart.post(server, "/live/family/operate", JSONObject().put("token", token).put("family_id", fid).put("action", action).put("mid", idOf(mid)))

    private fun idOf(token: String) = AppStart.post(server, "/live/account/profile", JSONObject().put("token", token)).getLong("id")

    private fun join(token: String, fid: Long) =
        AppStart.post(server, "/live/family/join", JSONObject().put("token", token).put("family_id", fid))

    /** The list row (a RecyclerView child) that shows this name. */
    private fun row(screen: Activity, name: String): View {
        // error throws IllegalStateException when no shown TextView carries exactly this name.
        var v: View = findText(AppStart.view(screen, "refreshLayout"), name) ?: error("No row with $name")
        // Climbs from the matching TextView to the direct child of the RecyclerView. With no
        // RecyclerView above it, the climb reaches a parent that is not a View and the cast
        // throws.
        while ((v.parent as View) !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Unlike textsIn in FamilyFindTest, each level down to the TextView must be shown. The first
     * exact match in depth-first order wins.
     */
    private fun findText(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    private fun tapIn(row: View, idName: String) {
        val view = row.findViewById<View>(row.resources.getIdentifier(idName, "id", row.context.packageName))
        assertTrue("$idName shows", view.isShown)
        AppStart.waitFor(600)
        view.performClick()
        AppStart.settle()
    }
}

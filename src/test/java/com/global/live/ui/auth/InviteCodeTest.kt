/*
 * Drives the invitation-code screens against a per-test LiveServerStandIn. A signed-in user opens
 * InviteCodeActivity, gets a code on InviteCodeActivity2, copies it and views the history on
 * InviteCodeActivity3. Each screen is compared with the server's AccountRoutes area and with the
 * clipboard.
 */
package com.global.live.ui.auth

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.global.live.AppStart
import com.global.live.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.AccountRoutes
import standin.server.LiveServerStandIn

/**
 * Invitation codes: no screen of the app opens InviteCodeActivity, so the running app opens it by
 * its own open(), with the month's invitations; a code is made, copied and listed in the history.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteCodeTest {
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
    fun generateCopyAndHistory() {
        AccountScreens.signIn(server, "5551901", "Sami")
        val main = AppStart.launch()
        InviteCodeActivity.open(main, AccountRoutes.INVITES_PER_MONTH, AccountRoutes.INVITES_PER_MONTH)
        val invite = AppStart.follow()
        AppStart.tap(invite, "tv_get_invitation_code")

        val made = AppStart.follow()
        assertTrue(made is InviteCodeActivity2)
        val code = AppStart.view<TextView>(made, "tv_invitation_code").text.toString()
        // single() also checks that the server made exactly one code.
        assertEquals(server.area<AccountRoutes>().inviteCodes.single().code, code)
        // After one code is made, the remaining count shown is "2".
        assertTrue(AppStart.visibleTexts(made).contains(made.getString(R.string.Invitations_remaining_this_month, made.getString(R.string.num_times, "2"))))
        AppStart.report(made, "invite-code")
        AppStart.tap(made, "tv_copy_invitation_code")
        val clipboard = made.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The check is contains rather than equals, so the copied text may hold more than the code
        // itself.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains(code))

        AppStart.tap(made, "tv_history_record")
        val history = AppStart.follow()
        assertTrue(history is InviteCodeActivity3)
        AppStart.report(history, "invite-history")
        // The code just made is listed as R.string.Unused.
        assertTrue(AppStart.visibleTexts(history).contains(history.getString(R.string.Unused)))
    }
}

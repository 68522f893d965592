package com.global.live

import com.global.base.home.HomeTabV3Fragment
import com.global.live.ui.MainActivity
import com.global.live.ui.auth.LoginActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * The start command: `mvn -B test -Dtest=StartTest` starts the app as Android does, prints the activity that
 * shows with its texts and saves target/screenshots/visitor.png and account.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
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
    fun visitorReachesLoginScreen() {
        // LoginActivity asks for the location permission first; the visitor allows it.
        val shown = AppStart.answerPermissions(AppStart.launch(), true)
        AppStart.report(shown, "visitor")
        assertTrue(shown is LoginActivity)
    }

    @Test
    fun storedAccountReachesHomeTab() {
        AppStart.signIn(server, "5550100")

        val shown = AppStart.launch()
        AppStart.report(shown, "account")
        assertTrue(shown is MainActivity)
        val home = (shown as MainActivity).supportFragmentManager.fragments.filterIsInstance<HomeTabV3Fragment>()
        assertTrue(home.any { it.isVisible })
    }
}

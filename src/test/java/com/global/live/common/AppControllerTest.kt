/*
 * Checks under Robolectric that the manifest's application is HiyaAppController and that it plugs
 * the app into the HiyaBase hooks. One test reads AppController.kt's source text and gathers each
 * name assigned as "HiyaBase.NAME = ". It then asserts that every such static field has a function
 * type and is not null. The other test clears the account and calls the login hook as a visitor.
 */
package com.global.live.common

import com.global.base.HiyaBase
import com.global.live.HiyaAppController
import com.global.live.accont.AccountManager
import com.global.live.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The manifest's application, started by Robolectric, plugs the app into the HiyaBase hooks. */
@RunWith(RobolectricTestRunner::class)
class AppControllerTest {

    @Test
    fun everyHookFromInitHiyaBaseIsAssigned() {
        assertTrue(RuntimeEnvironment.getApplication() is HiyaAppController)
        // The path is relative, so the test must run from the module's directory.
        val source = File("src/main/java/com/global/live/common/AppController.kt").readText()
        val hooks = Regex("""HiyaBase\.(\w+) = """).findAll(source).map { it.groupValues[1] }.toSet()
        // Requiring more than 50 names keeps the check from passing when the regex matches little
        // or nothing.
        assertTrue(hooks.size > 50)
        val unassigned = hooks.filter { name ->
            val field = HiyaBase::class.java.getDeclaredField(name).apply { isAccessible = true }
            assertTrue(name, Function::class.java.isAssignableFrom(field.type))
            field.get(null) == null
        }
        assertEquals(emptyList<String>(), unassigned)
    }

    @Test
    fun loginHookOpensLoginScreenForVisitor() {
        val app = RuntimeEnvironment.getApplication()
        // The account singleton outlives earlier tests in this sandbox: start as a visitor.
        AccountManager.getInstance().account.clear()
        // As a visitor, the hook returns false and starts LoginActivity instead.
        assertFalse(HiyaBase.login!!(app))
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}

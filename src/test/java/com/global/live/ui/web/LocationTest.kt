package com.global.live.ui.web

import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.global.live.AppStart
import com.global.live.api.ServerHelper
import com.global.live.ui.auth.LoginActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn

/**
 * The login screen asks for the location permission; once allowed, the location the device's location service
 * hands over (Robolectric's, the host) goes with the app's requests as h_loc, and the server sees it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocationTest {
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
    fun loginScreenAsksAndRequestsCarryTheLocation() {
        // The device knows where it is (Riyadh).
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.7136; longitude = 46.6753; accuracy = 8f })

        // The login screen asks through the permission screen put over it.
        val asking = AppStart.launch()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asking).lastRequestedPermission.requestedPermissions.single())
        // Allowed: Android grants precise location, and the approximate one it includes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val login = AppStart.answerPermissions(asking, true)
        assertTrue(login is LoginActivity)
        AppStart.waitFor(500)
        AppStart.report(login, "location-login")

        val header = JSONObject().also { ServerHelper.fillHeaderInfo(it) }
        assertEquals(24.7136 to 46.6753, header.getJSONObject("h_loc").let { it.getDouble("h_lat") to it.getDouble("h_lon") })
        // The next request of the login screen (the user signs in) carries it to the server.
        AppStart.signIn(server, "5550297")
        assertEquals(24.7136, server.web.locations.getValue(header.getString("h_did")).getDouble("h_lat"), 0.0)
    }
}

/*
 * Checks that a room created through RoomApi is the only room the home list request returns, with
 * both calls going to a server started on a free port for each test. Each call is made blocking
 * with toBlocking().first(), so the assertion runs only after both answers arrive.
 */
package com.global.base.home.api

import com.global.live.AppStart
import com.global.live.api.room.RoomApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.LiveServerStandIn

/** The home tab's room list, asked through the app's own API wrappers of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RoomListTest {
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
    fun createdRoomIsListedOnHomeTab() {
        AppStart.signIn(server, "5550101")
        val created = RoomApi().roomCreate("Evening chat").toBlocking().first()
        val rooms = BaseLiveApi().roomListV2(null, null, 1, null).toBlocking().first().list!!
        // Comparing whole lists also fails if the server lists any extra room.
        assertEquals(listOf(created.room_info.room_id), rooms.map { it.room_id })
    }
}

package com.global.live.ui.gift

import com.global.live.AppStart
import com.global.live.app.R
import io.agora.rtc2.RtcEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.LiveServerStandIn
import standin.server.RoomFeatureRoutes

/** In a KTV room, a user picks a song: she is put on a seat, the song and its lyric download, and she sings it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KtvTest {
    private val server = LiveServerStandIn()
    private val steps = RoomSteps(server)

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
    fun pickAndSingASong() {
        steps.bindDownloadService()
        val room = steps.enterRoom("5552397", "5552398", type = 1001)
        AppStart.tap(room, "Choose a song")
        AppStart.tap(room, "ll_agree")
        AppStart.tap(room, room.getString(R.string.Confirm))
        AppStart.waitFor(1000)
        AppStart.report(room, "ktv-songs")
        assertTrue("Moonlight Road" in AppStart.visibleTexts(room))
        AppStart.tap(room, room.getString(R.string.Sing))
        // The lyric and the song download, the song is chosen and the room hears it start; 3 s later it plays.
        repeat(20) { if (RtcEngine.current().mixingFile == null) AppStart.waitFor(500) }
        AppStart.report(room, "ktv-singing")
        val queue = server.area<RoomFeatureRoutes>().queues.getValue(steps.roomId)
        assertEquals(steps.me, queue.single().mid)
        assertTrue(RtcEngine.current().mixingFile!!.endsWith(".mp3"))
        assertTrue("Desert Rain - Lina Sky" in AppStart.visibleTexts(room))
    }
}

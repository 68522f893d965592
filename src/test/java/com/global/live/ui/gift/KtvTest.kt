package com.global.live.ui.gift

import com.global.live.AppStart
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.utils.NumberUtils
import io.agora.rtc2.RtcEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.KtvRoutes
import standin.server.LiveServerStandIn
import standin.server.RoomFeatureRoutes

/** In a KTV room, a user picks a song: she is put on a seat, the song and its lyric download, and she sings it; she grabs the mic in a rush game, or sings in a song PK. */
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
        // The voice engine outlives a test here as the app's singletons do; the process's end would take it.
        com.global.live.ui.live.agora.LiveVoiceModel.getInstance().exitRoom()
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

    /**
     * From the pick-song sheet Sami uploads a song of her phone: she agrees to the copyright notice, chooses the
     * song on the upload screen (titled and credited from its file), and uploads it; the stand-in keeps its file, and
     * the sheet's My songs then lists it.
     */
    @Test
    fun uploadASongFromThePickSheet() {
        val file = steps.songOnPhone("night.mp3", "Night Drive", "Mira Vale")
        val room = steps.enterRoom("5552405", "5552406", type = 1001)
        AppStart.tap(room, "Choose a song")
        AppStart.tap(room, "ll_agree")
        AppStart.tap(room, room.getString(R.string.Confirm))
        AppStart.tap(room, "iv_uploading")
        AppStart.tap(room, "ll_agree")
        AppStart.tap(room, room.getString(R.string.Confirm))
        val upload = AppStart.follow()
        AppStart.composeTap(upload, room.getString(R.string.Choose_a_local_music))
        AppStart.answerPermissions(AppStart.follow(), true)
        AppStart.waitFor(1000)
        AppStart.composeTap(AppStart.follow(), "Night Drive")
        AppStart.waitFor(500)
        assertTrue(AppStart.follow() === upload && "Night Drive" in AppStart.composeTexts(upload))
        AppStart.report(upload, "ktv-upload")
        AppStart.composeTap(upload, room.getString(R.string.Upload))
        val song = server.area<RoomFeatureRoutes>().songs.last()
        assertEquals(steps.me, song.uploader)
        assertTrue(file.readBytes().contentEquals(server.files[server.area<RoomFeatureRoutes>().songFiles.getValue(song.sid).second]))
        AppStart.report(upload, "ktv-uploaded")
        AppStart.tap(upload, "dialog_confirm")
        assertTrue(AppStart.follow() === room)
        AppStart.tap(room, "Choose a song")
        AppStart.tap(room, room.getString(R.string.Song_My))
        AppStart.waitFor(1000)
        AppStart.report(room, "ktv-my-songs")
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("Night Drive", "Mira Vale")))
    }

    /**
     * Rush to sing, which the operator opened in the room: Sami, an admin, starts the game; the first
     * round's song plays its lead part, she grabs the mic first and sings the rest, and Lina's grab
     * after hers is refused. Sami ends her song and the second round begins.
     */
    @Test
    fun rushToSing() {
        steps.bindDownloadService()
        val ktv = server.area<KtvRoutes>()
        val room = steps.enterRoom("5552401", "5552402", type = 1001) {
            val token = AccountManager.getInstance().token
            AppStart.post(server, "/live/room/join_group", JSONObject().put("token", token).put("room_id", steps.roomId))
            AppStart.post(server, "/live/room/update_group_manager", JSONObject().put("token", steps.ownerToken).put("room_id", steps.roomId).put("target_mid", steps.me).put("role", 2))
            ktv.openRush(steps.roomId)
        }
        // A singer sings from a seat: Sami, an admin, taps the lowest seat on the left (numbered 4) and takes it from its menu.
        AppStart.tap(room, "4")
        AppStart.tap(room, "Take the seat")
        AppStart.waitFor(1500)
        // Robolectric draws a running animation's frames back to back, each moving the clock on a frame, so the grab
        // ring's 24 s would pass within one step; paused, its frames come as time passes, as on a phone.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        AppStart.tap(room, "Start game")
        // The round's song loads and its lead part plays: after a 3-2-1 count the mic can be grabbed.
        repeat(30) { if (room.getString(R.string.Grab) !in AppStart.visibleTexts(room)) AppStart.waitFor(200) }
        AppStart.tap(room, room.getString(R.string.Grab))
        repeat(20) { if (RtcEngine.current().mixingFile == null) AppStart.waitFor(500) }
        AppStart.report(room, "ktv-rush")
        val rush = ktv.rushes.getValue(steps.roomId)
        assertEquals(steps.me, rush.singer)
        assertTrue(RtcEngine.current().mixingFile!!.endsWith(".mp3"))
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("Sami", "End singing", "1/2")))
        val lina = AppStart.account(server, "5552403", "Lina")
        AppStart.post(server, "/live/room/join_v2", JSONObject().put("token", lina).put("room_id", steps.roomId))
        AppStart.post(server, "/live/room/force_up_mic", JSONObject().put("token", lina).put("room_id", steps.roomId).put("pos", 3))
        val late = runCatching { AppStart.post(server, "/live/song/rush_to_sing", JSONObject().put("token", lina).put("room_id", steps.roomId).put("rush_id", rush.id).put("round", 1)) }
        assertTrue(late.exceptionOrNull()!!.message!!.contains("Sami grabbed the song first"))
        AppStart.tap(room, "End singing")
        AppStart.waitFor(1500)
        assertEquals(2L, rush.round)
        assertEquals(null, RtcEngine.current().mixingFile)
        assertTrue("2/2" in AppStart.visibleTexts(room))
    }

    /**
     * Song PK, which the operator opened in the room: Lina sits on the blue team's seat with her song;
     * Sami takes a red seat and chooses hers, Rana (the host) starts the PK and Sami sings first. Lina
     * votes for her and sends her a rose; Sami ends her song and votes for Lina's; Lina ends hers, and
     * the scores show Sami's team won.
     */
    @Test
    fun songPk() {
        steps.bindDownloadService()
        val ktv = server.area<KtvRoutes>()
        var lina = ""
        val room = steps.enterRoom("5552501", "5552502", type = 1001) {
            ktv.openPk(steps.roomId)
            lina = AppStart.account(server, "5552503", "Lina")
            post("/live/room/join_v2", lina)
            post("/live/room/force_up_mic", lina, JSONObject().put("pos", 6))
            post("/live/song/pk_choose_song", lina, JSONObject().put("sid", 2).put("from", 0))
        }
        // Sami taps the red team's first seat (pos 2, numbered 1).
        AppStart.tap(room, "1")
        repeat(10) { if ("Choose a song" !in AppStart.visibleTexts(room)) AppStart.waitFor(500) }
        AppStart.tap(room, "Choose a song")
        AppStart.tap(room, "ll_agree")
        AppStart.tap(room, room.getString(R.string.Confirm))
        AppStart.waitFor(1000)
        AppStart.tap(room, room.getString(R.string.Sing))
        val pk = ktv.pks.getValue(steps.roomId)
        // The song and its lyric download, then it is chosen for the PK.
        repeat(30) { if (pk.picks[2]?.sid == null) AppStart.waitFor(500) }
        AppStart.waitFor(1000)
        AppStart.tap(room, "iv_close")
        assertEquals(2L, pk.picks.getValue(2).sid)
        post("/live/song/pk_song_begin", steps.ownerToken)
        repeat(20) { if (RtcEngine.current().mixingFile == null) AppStart.waitFor(500) }
        assertTrue(RtcEngine.current().mixingFile!!.endsWith(".mp3"))
        post("/live/song/pk_song_vote", lina, JSONObject().put("mid", steps.me))
        server.setCoins(post("/live/account/profile", lina).getLong("id"), 100)
        post("/live/gift/send_gift", lina, JSONObject().put("gift_id", 1).put("cnt", 1).put("to_mids", JSONArray().put(steps.me)))
        AppStart.tap(room, "ic_singer_top_cut_song")
        AppStart.waitFor(1500)
        AppStart.tap(room, "Vote")
        AppStart.waitFor(1000)
        post("/live/song/pk_song_finish", lina)
        AppStart.waitFor(1500)
        AppStart.tap(room, "rcl_ktv_score_column")
        AppStart.waitFor(1000)
        AppStart.report(room, "ktv-song-pk")
        assertEquals(1, ktv.pairJson(server.rooms.getValue(steps.roomId), pk)!!.getInt("status"))
        assertTrue(AppStart.visibleTexts(room).containsAll(listOf("Sami", "Lina", NumberUtils.getTwoStepStr(2.0), NumberUtils.getTwoStepStr(1.0))))
    }

    private fun post(path: String, token: String, body: JSONObject = JSONObject()) =
        AppStart.post(server, path, body.put("token", token).put("room_id", steps.roomId))
}

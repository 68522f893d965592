package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused
import standin.server.LiveServerStandIn.Room

/**
 * The stand-in server's paths for a KTV room's games, in the KTV rooms an operator opened them
 * in (openRush, openPk: no screen of the app switches them on). They sing RoomFeatureRoutes' catalogue.
 *
 * Rush to sing: a manager starts a game of ROUNDS rounds. Each round the room hears a song begin
 * (2036, then 2037 as its lead part plays); whoever grabs the mic first gets the rest of the song
 * (2038, result 1, with the member) and its file, and the others are refused. When the singer ends
 * it (rush_end), the next round begins; after the last the room hears the game end (2039) and fetch
 * the detail again (2040), back to the game's start.
 */
internal class KtvRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    init {
        server.detailHooks += ::decorate
        // In a song PK the room hears its team seats again when someone takes one (2024), and its apps fetch the detail
        // again: the app reads 2024 before its own seat (817, parsed off the main thread), so the seated user's Choose a
        // song would otherwise wait for the next heartbeat.
        server.seatedHooks += { room -> pks[room.id]?.let { server.push(room, 2024, pkJson(room, it, null)); server.area<RoomRoutes>().refresh(room, whole = true) } }
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/song/rush_begin" to ::rushBegin,
        "/live/song/rush_to_sing" to ::rushToSing,
        "/live/song/rush_end" to ::rushEnd,
        "/live/song/singer_sing_ratio" to ::singRatio,
        "/live/song/pk_choose_song" to ::pkChooseSong,
        "/live/song/pk_cancel_song" to ::pkCancelSong,
        "/live/song/pk_song_list" to ::pkSongList,
        "/live/song/pk_song_begin" to ::pkSongBegin,
        "/live/song/pk_song_finish" to ::pkFinish,
        "/live/song/pk_skip_song" to ::pkFinish,
        "/live/song/pk_song_vote" to ::pkSongVote,
        "/live/song/pk_score_detail" to ::pkScoreDetail
    )

    /*************************************RUSH TO SING***************************************/

    /** A room's rush game: its id (0 while none runs), round, the round's song, since when (ms), who grabbed it and whether they sang enough of it. */
    class Rush {
        var id = 0L
        var round = 0L
        var sid = 0L
        var since = 0L
        var singer: Long? = null
        var sangEnough = false
    }

    val rushes = HashMap<Long, Rush>()
    var nextRushId = 1L

    /** An operator opens rush to sing in a room. */
    fun openRush(roomId: Long) = synchronized(server) { rushes[roomId] = Rush() }

    /** The room's rush_song_info: open and shown, with the running round's song, its parts and its singer. */
    fun rushJson(r: Rush, viewer: Account?): JSONObject {
        val info = server.obj("is_open" to true, "is_show" to true)
        if (r.id == 0L) return info
        val songs = server.area<RoomFeatureRoutes>()
        val song = songs.songs.first { it.sid == r.sid }
        val files = songs.songJson(song)
        val singer = r.singer?.let { server.accounts.getValue(it) }
        return info.put("rush_id", r.id).put("round", r.round).put("total_round", ROUNDS).put("name", song.name).put("author", song.author)
            .put("upload_desc", song.author).put("lrc", files.getString("lrc_url"))
            .put("lead_dur", LEAD_MS).put("lead_lrc_offset", 0).put("continue_lrc_offset", CONTINUE_AT_MS).put("continue_dur", CONTINUE_MS)
            .put("start_offset", System.currentTimeMillis() - r.since)
            .put("member", singer?.let { server.obj("mid" to it.mid, "name" to it.name, "avatar" to server.member(it, null).opt("avatar")) })
            .put("result", if (singer == null) null else 1)
            .put("song", if (singer != null && singer === viewer) files.getString("mp3_url") else null)
    }

    fun decorate(room: Room, viewer: Account?, d: JSONObject) {
        rushes[room.id]?.let { d.put("rush_song_info", rushJson(it, viewer)) }
        pks[room.id]?.let { p ->
            d.put("pk_song_info", pkJson(room, p, viewer))
            p.order.getOrNull(p.singing)?.let { d.put("song", pkSongJson(p, it)) }
        }
    }

    fun rush(room: Room) = rushes[room.id] ?: throw Refused(ERR, "Rush to sing is not open in this room")

    /** The round asked for (rush_id, round), which must be the one running. */
    fun running(room: Room, body: JSONObject): Rush {
        val r = rush(room)
        if (r.id == 0L || r.id != server.long(body, "rush_id") || r.round != server.long(body, "round")) throw Refused(ERR, "This round is over")
        return r
    }

    /** A manager starts the game: its first round begins. */
    fun rushBegin(body: JSONObject): JSONObject {
        val (_, room) = server.area<RoomRoutes>().manager(body)
        val r = rush(room)
        if (r.id != 0L) throw Refused(ERR, "The game has started")
        r.id = nextRushId++
        r.round = 0
        nextRound(room, r)
        return JSONObject()
    }

    /** The next round's song begins; the room hears it load (2036) and its lead part play (2037). */
    fun nextRound(room: Room, r: Rush) {
        val songs = server.area<RoomFeatureRoutes>().songs
        r.round++
        r.sid = songs[((r.round - 1) % songs.size).toInt()].sid
        r.since = System.currentTimeMillis()
        r.singer = null
        r.sangEnough = false
        val info = rushJson(r, null)
        server.push(room, 2036, info)
        server.push(room, 2037, info)
    }

    /**
     * The first to grab the mic in a round sings the rest of its song (the room hears it, 2038) and gets its file; later
     * grabs are refused, as are those of listeners off the seats (the app ends the song of a singer with no seat).
     */
    fun rushToSing(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val r = running(room, body)
        if (me.mid !in server.seats[room.id].orEmpty().values) throw Refused(ERR, "Please take a seat first")
        r.singer?.let { throw Refused(ERR, "${server.accounts.getValue(it).name} grabbed the song first") }
        r.singer = me.mid
        server.push(room, 2038, rushJson(r, null).put("delay_dur", DELAY_MS))
        return server.obj("song" to rushJson(r, me).getString("song"))
    }

    /** The singer (or a manager) ends the round: the next begins, or after the last the game ends. */
    fun rushEnd(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val r = running(room, body)
        if (r.singer != me.mid && !server.area<RoomRoutes>().isManager(me, room)) throw Refused(ERR, "Only the singer can end the song")
        if (r.round < ROUNDS) return JSONObject().also { nextRound(room, r) }
        server.push(room, 2039, server.obj("rush_id" to r.id, "round" to r.round))
        r.id = 0L
        r.round = 0L
        r.singer = null
        server.push(room, 2040, server.obj("room_id" to room.id))
        return JSONObject()
    }

    /** The singer's voice was heard through enough of the song (rush round, or a queued song by sid). */
    fun singRatio(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if (server.long(body, "rush_id") != null) running(room, body).takeIf { it.singer == me.mid }?.sangEnough = true
        return JSONObject()
    }

    /*************************************SONG PK***************************************/

    /** A competitor's song in a PK: who sits on the team seat and the song (sid) chosen, if any. */
    class Pick(val mid: Long, var sid: Long? = null)

    /**
     * A room's song PK: its stage (1 choosing songs, 2 singing and voting), until when songs may be
     * chosen (seconds), the songs chosen by team seat, the singers in order (a red then a blue) and
     * who sings now (-1 before, their count after the last), who voted for whom (singer to voters)
     * and since when gifts count (seconds).
     */
    class Pk {
        var status = 1
        var chooseUntil = 0L
        val picks = HashMap<Int, Pick>()
        val order = ArrayList<Int>()
        var singing = -1
        val votes = HashMap<Long, MutableSet<Long>>()
        var since = 0L
    }

    val pks = HashMap<Long, Pk>()

    /** An operator opens a song PK in a room: the competitors on the team seats choose their songs. */
    fun openPk(roomId: Long) = synchronized(server) { pks[roomId] = Pk().apply { chooseUntil = server.seconds() + CHOOSE_SECONDS } }

    fun pk(room: Room) = pks[room.id] ?: throw Refused(ERR, "There is no song PK in this room")

    /** Seats 2-5 are the red team's, 6-9 the blue team's; each team numbers its seats 1-4. */
    fun isRed(pos: Int) = pos in 2..5
    fun teamSlot(pos: Int) = (pos - 2) % 4 + 1

    /** The competitors on the team seats now, with their songs. */
    fun competitors(room: Room, p: Pk): Map<Int, Pick> = server.seats[room.id].orEmpty()
        .filter { (pos, mid) -> pos in 2..9 && mid in room.online }
        .mapValues { (pos, mid) -> p.picks[pos]?.takeIf { it.mid == mid } ?: Pick(mid) }

    /** A singer's score in hundredths: a point for each vote, and one for each 10 coins of gifts got in the room since the PK began. */
    fun voteScore(p: Pk, mid: Long) = p.votes[mid].orEmpty().size * 100L
    fun giftScore(room: Room, p: Pk, mid: Long) = server.area<RoomFeatureRoutes>().sent.filter { it.roomId == room.id && it.to == mid && it.at >= p.since }.sumOf { it.coins } * 10L

    fun pairInfo(room: Room, p: Pk, pos: Int): JSONObject {
        val a = server.accounts.getValue(p.picks.getValue(pos).mid)
        val song = server.area<RoomFeatureRoutes>().songs.first { it.sid == p.picks.getValue(pos).sid }
        val vote = voteScore(p, a.mid)
        val gift = if (p.status == 2) giftScore(room, p, a.mid) else 0L
        return server.obj("mid" to a.mid, "name" to a.name, "avatar" to server.member(a, null).opt("avatar"), "song_name" to song.name,
            "vote_score" to vote, "gift_score" to gift, "total_score" to vote + gift)
    }

    /** The pair singing (red then blue): 0 while it sings, then 1 red won, 2 blue won, 3 a draw. */
    fun pairJson(room: Room, p: Pk): JSONObject? {
        if (p.order.size < 2) return null
        val red = pairInfo(room, p, p.order[0])
        val blue = pairInfo(room, p, p.order[1])
        val status = if (p.singing < p.order.size) 0 else red.getLong("total_score").compareTo(blue.getLong("total_score")).let { if (it > 0) 1 else if (it < 0) 2 else 3 }
        return server.obj("red_info" to red, "blue_info" to blue, "status" to status)
    }

    /** The room's pk_song_info as viewer sees it: the stage, the time left to choose, whom viewer voted for, the team seats and both singers' scores. */
    fun pkJson(room: Room, p: Pk, viewer: Account?): JSONObject {
        val map = JSONObject()
        competitors(room, p).forEach { (pos, pick) -> map.put(pos.toString(), server.obj("mid" to pick.mid, "avatar" to server.member(server.accounts.getValue(pick.mid), null).opt("avatar"), "is_choice" to (pick.sid != null))) }
        val pair = pairJson(room, p)
        return server.obj("status" to p.status, "choose_duration" to (p.chooseUntil - server.seconds()).coerceAtLeast(0),
            "vote_mids" to server.arr(p.votes.filterValues { viewer != null && viewer.mid in it }.keys.toList()), "pk_song_map" to map,
            "red_team_info" to pair?.let { server.obj("current_user_score" to it.getJSONObject("red_info").getLong("total_score")) },
            "blue_team_info" to pair?.let { server.obj("current_user_score" to it.getJSONObject("blue_info").getLong("total_score")) })
    }

    /** The song a PK singer sings now, as the room hears it start (2001). */
    fun pkSongJson(p: Pk, pos: Int): JSONObject {
        val pick = p.picks.getValue(pos)
        val songs = server.area<RoomFeatureRoutes>()
        val a = server.accounts.getValue(pick.mid)
        return server.obj("id" to pick.sid, "song" to songs.songJson(songs.songs.first { it.sid == pick.sid }), "mid" to a.mid, "nickname" to a.name, "sing_status" to 1)
    }

    /** The competitor's seat in the room, which must be a team seat. */
    fun teamSeat(room: Room, me: Account): Int =
        server.seats[room.id].orEmpty().entries.firstOrNull { it.value == me.mid && it.key in 2..9 }?.key ?: throw Refused(ERR, "Please take a seat first")

    /** A competitor on a team seat chooses the song to sing while songs are chosen; the room hears the seats' choices (2024). */
    fun pkChooseSong(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val p = pk(room)
        if (p.status != 1) throw Refused(ERR, "Songs are chosen before the PK starts")
        val pos = teamSeat(room, me)
        val song = server.area<RoomFeatureRoutes>().songs.firstOrNull { it.sid == server.long(body, "sid") } ?: throw Refused(ERR, "The song does not exist")
        p.picks[pos] = Pick(me.mid, song.sid)
        server.push(room, 2024, pkJson(room, p, null))
        return JSONObject()
    }

    fun pkCancelSong(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val p = pk(room)
        if (p.status != 1) throw Refused(ERR, "The PK has started")
        val mid = server.long(body, "mid") ?: me.mid
        if (mid != me.mid && !server.area<RoomRoutes>().isManager(me, room)) throw Refused(ERR, "Sorry, you don't have permission")
        p.picks.values.removeIf { it.mid == mid }
        server.push(room, 2024, pkJson(room, p, null))
        return JSONObject()
    }

    /** The songs chosen by each team, by team seat (1-4). */
    fun pkSongList(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val p = pk(room)
        val songs = server.area<RoomFeatureRoutes>().songs
        fun item(pos: Int, pick: Pick) = songs.first { it.sid == pick.sid }.let {
            server.obj("sid" to it.sid, "song_name" to it.name, "author" to it.author, "mid" to pick.mid, "mic_pos" to teamSlot(pos), "is_score" to false)
        }
        val chosen = competitors(room, p).filterValues { it.sid != null }
        return server.obj("red_list" to server.arr(chosen.filterKeys { isRed(it) }.map { (pos, pick) -> item(pos, pick) }),
            "blue_list" to server.arr(chosen.filterKeys { !isRed(it) }.map { (pos, pick) -> item(pos, pick) }),
            "choose_map" to JSONObject(chosen.values.associate { it.mid.toString() to true }), "mid" to me.mid, "status" to p.status)
    }

    /** The host starts the PK once each team has a song: the first red singer sings, then the first blue one. */
    fun pkSongBegin(body: JSONObject): JSONObject {
        val (_, room) = server.area<RoomRoutes>().manager(body)
        val p = pk(room)
        if (p.status != 1) throw Refused(ERR, "The PK has started")
        val chosen = competitors(room, p).filterValues { it.sid != null }.keys.sorted()
        val red = chosen.firstOrNull { isRed(it) }
        val blue = chosen.firstOrNull { !isRed(it) }
        if (red == null || blue == null) throw Refused(ERR, "Each team needs a singer with a song")
        p.picks.keys.retainAll(chosen.toSet())
        p.order.clear(); p.order += listOf(red, blue)
        p.status = 2
        p.since = server.seconds()
        server.push(room, 2027, server.obj("status" to 2))
        nextSinger(room, p)
        return JSONObject()
    }

    /** The next singer's song starts (2001); after the last the room hears the song stop (2002) and the pair's result holds. */
    fun nextSinger(room: Room, p: Pk) {
        val last = p.order.getOrNull(p.singing)
        p.singing++
        val next = p.order.getOrNull(p.singing)
        if (next != null) server.push(room, 2001, pkSongJson(p, next)) else last?.let { server.push(room, 2002, pkSongJson(p, it)) }
        server.area<RoomRoutes>().refresh(room, whole = true)
    }

    /** The PK singer singing now, who ends the song (or the host cuts it). */
    fun pkFinish(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val p = pk(room)
        val pos = p.order.getOrNull(p.singing) ?: throw Refused(ERR, "No one is singing in the PK")
        if (p.picks.getValue(pos).mid != me.mid && !server.area<RoomRoutes>().isManager(me, room)) throw Refused(ERR, "Only the singer can end the song")
        nextSinger(room, p)
        return JSONObject()
    }

    /** A listener votes once for each PK singer but not for oneself; the room reads the new scores. */
    fun pkSongVote(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val p = pk(room)
        if (p.status != 2 || p.singing >= p.order.size) throw Refused(ERR, "Votes are taken while the PK is on")
        val mid = server.long(body, "mid")
        if (p.order.none { p.picks.getValue(it).mid == mid }) throw Refused(ERR, "This user is not singing in the PK")
        if (mid == me.mid) throw Refused(ERR, "You can't vote for yourself")
        if (!p.votes.getOrPut(mid!!) { HashSet() }.add(me.mid)) throw Refused(ERR, "You have voted")
        server.area<RoomRoutes>().refresh(room, whole = true)
        return JSONObject()
    }

    /** The pair's scores: the one singing (or sung), both singers' totals and the finished pair with its winner. */
    fun pkScoreDetail(body: JSONObject): JSONObject {
        val (_, room) = server.inRoom(body)
        val p = pk(room)
        val pair = pairJson(room, p)
        return server.obj("status" to p.status, "is_show_sing_score" to false, "current_pair" to pair, "total_pair" to pair,
            "finish_pair" to server.arr(listOfNotNull(pair?.takeIf { it.getInt("status") > 0 })))
    }

    companion object {
        const val ROUNDS = 2
        const val LEAD_MS = 30000L
        const val CONTINUE_AT_MS = 5000L
        const val CONTINUE_MS = 20000L
        const val DELAY_MS = 3000L
        const val CHOOSE_SECONDS = 300L
    }
}

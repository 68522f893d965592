package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused
import standin.server.LiveServerStandIn.Room

/**
 * The stand-in server's paths for a room's roulette (the turntable): a manager opens a game
 * (status 0) with a ticket in coins and at most max_user players; members join, each paying the
 * ticket; a manager starts it once two have joined: the wheel drops the players out one by one in
 * a random order and the last one left wins every ticket paid (status 3 while the rounds play,
 * then 4, over). Stopped before it starts, the tickets go back. With no game yet the status is 1.
 * The room hears each step: 840 opened, 842 joined, 841 started, 843 stopped.
 */
internal class TurntableRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    init {
        server.detailHooks += { room, _, d -> d.put("turntable_info", infoJson(room)) }
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/turntable/create" to ::create,
        "/live/turntable/join" to ::join,
        "/live/turntable/start" to ::start,
        "/live/turntable/stop" to ::stop,
        "/live/turntable/info" to { body -> infoJson(server.inRoom(body).second) }
    )

    /** A roulette game: who joined, in order; once started (startAt, ms), who dropped out, in order, and who won. */
    class Game(val ticket: Int, val maxUser: Int, val mode: Int) {
        val joined = LinkedHashSet<Long>()
        var startAt = 0L
        var losers = emptyList<Long>()
        var winner: Long? = null
    }

    val games = HashMap<Long, Game>()
    val random = java.util.Random(52)

    /** How long a started game plays (ms): the countdown, a round for each player dropped out, the winner shown. */
    fun playMs(g: Game) = COUNTDOWN_MS + ROUND_MS * g.losers.size + VICTORY_MS

    fun status(g: Game?) = when {
        g == null -> 1
        g.winner == null -> 0
        System.currentTimeMillis() - g.startAt < playMs(g) -> 3
        else -> 4
    }

    fun infoJson(room: Room): JSONObject {
        val g = games[room.id]
        fun members(mids: Collection<Long>) = server.arr(mids.map { server.member(server.accounts.getValue(it), null) })
        return server.obj("timestamp" to System.currentTimeMillis(), "status" to status(g), "mode" to (g?.mode ?: 0),
            "join_users" to g?.let { members(it.joined) }, "rewards" to g?.let { it.ticket.toLong() * it.joined.size },
            "elapsed_mil_sec" to g?.takeIf { it.winner != null }?.let { System.currentTimeMillis() - it.startAt },
            "result" to g?.winner?.let { server.obj("lose_user" to members(g.losers), "win_user" to server.member(server.accounts.getValue(it), null)) })
    }

    fun managed(body: JSONObject): Pair<Account, Room> {
        val (me, room) = server.inRoom(body)
        if (!server.area<RoomRoutes>().isManager(me, room)) throw Refused(ERR, "Only the room's managers can do this")
        return me to room
    }

    /** A manager opens a game (mode 1, or 2 to play again after one is over); one at a time. */
    fun create(body: JSONObject): JSONObject {
        val (_, room) = managed(body)
        if (status(games[room.id]) in listOf(0, 3)) throw Refused(ERR, "A game is on in this room")
        val ticket = body.optInt("ticket").takeIf { it in 1..TICKET_MAX } ?: throw Refused(ERR, "The coins are out of range")
        val maxUser = body.optInt("max_user").takeIf { it in 2..PLAYERS_MAX } ?: throw Refused(ERR, "The members are out of range")
        games[room.id] = Game(ticket, maxUser, body.optInt("mode").takeIf { it == 2 } ?: 1)
        server.push(room, 840, infoJson(room))
        return infoJson(room)
    }

    /** A member of the room joins the open game, paying its ticket. */
    fun join(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val g = games[room.id]?.takeIf { status(it) == 0 } ?: throw Refused(ERR, "No game is open to join")
        if (me.mid in g.joined) throw Refused(ERR, "You have joined this game")
        if (g.joined.size >= g.maxUser) throw Refused(ERR, "The game is full")
        if (me.coins < g.ticket) throw Refused(ERR, "Not enough coins")
        me.coins -= g.ticket
        g.joined.add(me.mid)
        server.push(room, 842, infoJson(room))
        return JSONObject()
    }

    /** A manager starts the open game: the drop-out order is drawn now; the winner gets the tickets. */
    fun start(body: JSONObject): JSONObject {
        val (_, room) = managed(body)
        val g = games[room.id]?.takeIf { status(it) == 0 } ?: throw Refused(ERR, "No game is open")
        if (g.joined.size < 2) throw Refused(ERR, "At least two players are needed")
        val order = g.joined.shuffled(random)
        g.losers = order.dropLast(1)
        g.winner = order.last()
        g.startAt = System.currentTimeMillis()
        server.accounts.getValue(order.last()).coins += g.ticket.toLong() * g.joined.size
        server.push(room, 841, infoJson(room))
        return JSONObject()
    }

    /** A manager stops the open game: each player gets the ticket back. */
    fun stop(body: JSONObject): JSONObject {
        val (_, room) = managed(body)
        val g = games[room.id]?.takeIf { status(it) == 0 } ?: throw Refused(ERR, "No game is open")
        g.joined.forEach { server.accounts.getValue(it).coins += g.ticket }
        games.remove(room.id)
        server.push(room, 843, infoJson(room))
        return JSONObject()
    }

    companion object {
        const val TICKET_MAX = 10000
        const val PLAYERS_MAX = 10
        const val COUNTDOWN_MS = 3000L
        const val ROUND_MS = 2000L
        const val VICTORY_MS = 3000L
    }
}

package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused
import standin.server.LiveServerStandIn.Room

/**
 * The stand-in server's paths for a room's modes, in the rooms an operator gave a mode's type
 * (RoomFeatureRoutes.roomTypes). A dating room (1006) runs sweet dating: a manager moves it through
 * its stages (0 not started, 1 communication, 2 choosing a date, 3 holding hands, then 0 again);
 * in the choosing stage each guest on seats 1-6 picks another; when the results are out, two who
 * picked each other hold hands on a pair of seats (1-2, 3-4, 5-6). A wedding room (1007) adds the
 * couple's two seats (4000, 4001), a birthday room (1008) the birthday star's (5000).
 */
internal class RoomModeRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    init {
        server.detailHooks += ::decorate
        server.extraSeats += { room -> when (type(room)) { WEDDING -> listOf(4000, 4001); BIRTHDAY -> listOf(5000); else -> emptyList() } }
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/room/move_date_stage_update" to ::stageUpdate,
        "/live/room/moving_choice" to ::movingChoice,
        "/live/room/finish_double_room_task" to ::finishDoubleTask
    )

    /** A dating room's round: its stage, since when (seconds), and whom each guest picked (mid to mid). */
    class Dating {
        var enable = true
        var status = 0
        var since = 0L
        val choices = HashMap<Long, Long>()
    }

    val datings = HashMap<Long, Dating>()

    fun type(room: Room) = server.area<RoomFeatureRoutes>().roomTypes[room.id]

    fun dating(room: Room): Dating =
        if (type(room) == DATING) datings.getOrPut(room.id) { Dating() } else throw Refused(ERR, "This is not a dating room")

    /** Who sits on each dating seat (1-6) now. */
    private fun guests(room: Room): Map<Int, Long> =
        server.seats[room.id].orEmpty().filter { (pos, mid) -> pos in 1..DATING_SEATS && mid in room.online }

    /** A manager starts the round or moves it to its next stage; after holding hands it ends. */
    fun stageUpdate(body: JSONObject): JSONObject {
        val (_, room) = server.area<RoomRoutes>().manager(body)
        val d = dating(room)
        if (!d.enable) throw Refused(ERR, "Sweet dating is closed")
        d.status = (d.status + 1) % 4
        d.since = server.seconds()
        if (d.status <= 1) d.choices.clear()
        server.area<RoomRoutes>().refresh(room, whole = true)
        return JSONObject()
    }

    /** A guest on a dating seat picks another (target_mid), or takes the pick back (-1), while dates are chosen. */
    fun movingChoice(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val d = dating(room)
        if (d.status != 2) throw Refused(ERR, "Dates are not being chosen now")
        val guests = guests(room)
        if (me.mid !in guests.values) throw Refused(ERR, "Take a seat first")
        val target = server.need(server.long(body, "target_mid"), "target_mid")
        if (target == -1L) {
            d.choices.remove(me.mid)
        } else {
            if (target == me.mid || target !in guests.values) throw Refused(ERR, "This user is not on a seat")
            d.choices[me.mid] = target
        }
        server.area<RoomRoutes>().refresh(room, whole = true)
        return JSONObject()
    }

    /** How often each room's host reported its double room task's round finished. */
    val doubleTaskReports = HashMap<Long, Int>()

    /**
     * The host (on seat 1000) reports the room's double room task round finished, as the app's heartbeat does in
     * every room it hosts; the stand-in gives no room a task (double_task_info), so the report is only kept.
     */
    fun finishDoubleTask(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if (me.mid != room.owner) throw Refused(ERR, "Only the host finishes the task")
        doubleTaskReports.merge(room.id, 1, Int::plus)
        return JSONObject()
    }

    /** A dating room's move_date_info (template_room_info), as its seats and top bar read it. */
    fun decorate(room: Room, viewer: Account?, d: JSONObject) {
        if (type(room) != DATING) return
        val date = dating(room)
        val guests = guests(room).entries.sortedBy { it.key }
        val seatOf = guests.associate { it.value to it.key }
        // Two who picked each other hold hands; the pairs take seats 1-2, 3-4, 5-6, the others the seats left.
        val pairs = if (date.status != 3) emptyList() else guests.map { it.value }
            .filter { a -> date.choices[a]?.let { b -> date.choices[b] == a && seatOf.getValue(a) < seatOf.getValue(b) } == true }
            .map { a -> a to date.choices.getValue(a) }
        val paired = pairs.flatMap { it.toList() }
        val hands = HashMap<Long, Int>()
        pairs.forEachIndexed { i, (a, b) -> hands[a] = 2 * i + 1; hands[b] = 2 * i + 2 }
        val free = (1..DATING_SEATS).filter { it > 2 * pairs.size }.iterator()
        guests.filter { it.value !in paired }.forEach { hands[it.value] = free.next() }
        val mics = JSONObject()
        for ((pos, mid) in guests) {
            val chosen = date.choices[mid]?.let { server.accounts[it] }
            mics.put(pos.toString(), server.obj(
                "moving_value" to server.area<RoomFeatureRoutes>().received(room.id, mid),
                "moving_choice_member" to chosen?.let { server.obj("mid" to it.mid, "avatar" to it.avatarId.takeIf { id -> id > 0 }?.let { id -> server.fileUrl(id) }, "moving_value" to server.area<RoomFeatureRoutes>().received(room.id, it.mid)) },
                "moving_hand_pos" to hands[mid],
                "is_need_line" to (pairs.any { it.first == mid })
            ))
        }
        val left = if (date.status in 1..3) maxOf(0L, STAGE_SECONDS - (server.seconds() - date.since)) else 0L
        d.put("template_room_info", server.obj("move_date_info" to server.obj(
            "enable" to date.enable, "status" to date.status, "duration" to left, "match_success" to pairs.isNotEmpty(),
            "dating_mic_info" to mics,
            "is_finish_choice" to JSONObject().also { f -> date.choices.keys.forEach { f.put(it.toString(), true) } }
        )))
    }

    companion object {
        const val DATING = 1006
        const val WEDDING = 1007
        const val BIRTHDAY = 1008
        const val DATING_SEATS = 6
        const val STAGE_SECONDS = 300L
    }
}

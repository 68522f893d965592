package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Companion.T_POLL
import standin.server.LiveServerStandIn.Refused
import standin.server.LiveServerStandIn.Room

/**
 * The stand-in server's paths for a PK between two rooms: a room's owner invites the owner
 * of another open room, who hears the invitation (894) and accepts or refuses it (refused, the
 * inviter's room hears 898). Accepted, the PK runs for PK_SECONDS: the coins of the gifts sent in
 * either room score for it, and both rooms hear the PK (893) at its start and after each gift,
 * each room seeing itself first. When its time is up both rooms hear their result (897) and the
 * PK bar goes (893 with no time left).
 */
internal class RoomPkRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    init {
        server.detailHooks += { room, _, d -> pkOf(room)?.let { d.put("pk", pkJson(it, room)) } }
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/pk/invite" to ::invite,
        "/live/pk/invite_handle" to ::handleInvite
    )

    /** An invitation from one room's owner to another's; type is the PK's kind the app shows (1 ranked). */
    class Invite(val id: Int, val from: Room, val to: Room, val type: Int, val ct: Long)

    /** A PK between rooms a and b since startAt (seconds); each room's score is the coins its givers gave in it. */
    class RoomPk(val id: Long, val a: Room, val b: Room, val type: Int, val startAt: Long) {
        val givers = mapOf(a.id to LinkedHashMap<Long, Long>(), b.id to LinkedHashMap<Long, Long>())
        fun score(room: Room) = givers.getValue(room.id).values.sum()
        fun other(room: Room) = if (room === a) b else a
    }

    val invites = HashMap<Int, Invite>()
    val roomPks = ArrayList<RoomPk>()
    var nextInvite = 1
    var nextPk = 7001L
    private val timer = java.util.Timer("room pk", true)

    fun pkOf(room: Room) = roomPks.firstOrNull { it.a === room || it.b === room }

    /** The open room this account owns and is in, which it invites from or is invited to. */
    fun openRoomOf(a: Account) = server.rooms.values.firstOrNull { it.owner == a.mid && a.mid in it.online }

    /** The owner invites target_mid's room; both rooms must be open and out of a PK. */
    fun invite(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val from = openRoomOf(me) ?: throw Refused(ERR, "Only a room's owner can invite a room to a PK")
        val target = server.long(body, "target_mid")?.let { server.accounts[it] } ?: throw Refused(ERR, "The user does not exist")
        val to = openRoomOf(target)?.takeIf { it !== from } ?: throw Refused(ERR, "This room is not open")
        if (pkOf(from) != null || pkOf(to) != null) throw Refused(ERR, "The room is in a PK")
        val invite = Invite(nextInvite++, from, to, body.optInt("type"), server.seconds())
        invites[invite.id] = invite
        // Only the invited owner hears it.
        val d = server.obj("type" to INVITE, "id" to to.id, "s_t" to System.currentTimeMillis(), "data" to server.obj(
            "invite_id" to invite.id, "invite_member" to server.member(me, null), "type" to invite.type, "origin" to 0))
        server.clients.filter { it.roomId == to.id && it.me === target }.forEach { it.send(T_POLL, d) }
        server.pushed = true
        return JSONObject()
    }

    /**
     * The invited owner answers (the accept sheet's action): 0 accepts and starts the PK, 1 refuses.
     * An invitation answered, or older than INVITE_SECONDS, has expired.
     */
    fun handleInvite(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val invite = invites[body.optInt("invite_id")]?.takeIf { it.to.owner == me.mid } ?: throw Refused(ERR, "The invitation does not exist")
        invites.remove(invite.id)
        if (server.seconds() - invite.ct > INVITE_SECONDS) throw Refused(ERR, "The invitation has expired")
        val action = body.optInt("action", -1)
        when (action) {
            0 -> {
                if (pkOf(invite.from) != null || pkOf(invite.to) != null) throw Refused(ERR, "The room is in a PK")
                if (openRoomOf(server.accounts.getValue(invite.from.owner)) !== invite.from) throw Refused(ERR, "This room is not open")
                val pk = RoomPk(nextPk++, invite.from, invite.to, invite.type, server.seconds())
                roomPks.add(pk)
                pushBoth(pk)
                timer.schedule(object : java.util.TimerTask() {
                    override fun run() {
                        synchronized(server) { if (pk in roomPks) timeUp(pk) }
                    }
                }, PK_SECONDS * 1000)
            }
            1 -> server.push(invite.from, REFUSED, JSONObject())
            else -> throw Refused(ERR, "action is not valid")
        }
        return server.obj("invite_id" to invite.id, "action" to action)
    }

    /** A gift sent in a room in a PK scores its coins for the room (RoomFeatureRoutes.sendGift). */
    fun gave(room: Room, from: Account, coins: Long) {
        val pk = pkOf(room) ?: return
        pk.givers.getValue(room.id).merge(from.mid, coins) { x, y -> x + y }
        pushBoth(pk)
    }

    fun pushBoth(pk: RoomPk) = listOf(pk.a, pk.b).forEach { server.push(it, UPDATE, pkJson(pk, it)) }

    fun left(pk: RoomPk) = (pk.startAt + PK_SECONDS - server.seconds()).coerceAtLeast(0)

    fun rank(pk: RoomPk, room: Room) = pk.givers.getValue(room.id).entries.sortedByDescending { it.value }.map { (mid, coins) ->
        val a = server.accounts.getValue(mid)
        server.obj("mid" to mid, "name" to a.name, "avatar" to a.avatarId.takeIf { it > 0 }?.toString(), "score" to coins)
    }

    /** The PK as a room sees it: itself first, the other room second. */
    fun pkJson(pk: RoomPk, room: Room, countDown: Long = left(pk)) = server.obj(
        "id" to pk.id, "type" to pk.type, "count_down" to countDown, "is_in_match" to false, "pk_gift_list" to server.arr(emptyList()),
        "pk_info_list" to server.arr(listOf(room, pk.other(room)).map { r ->
            val owner = server.accounts.getValue(r.owner)
            server.obj("room_id" to r.id, "score" to pk.score(r), "rank" to server.arr(rank(pk, r).take(3)),
                "room_owner" to server.obj("mid" to owner.mid, "name" to owner.name, "avatar" to owner.avatarId.takeIf { it > 0 }?.toString()))
        })
    )

    /**
     * The PK's time is up (its timer calls this; a test calls it rather than wait the minutes
     * out): each room hears its result, res 0 won, 1 lost, 2 a draw, with its givers, the best one
     * its MVP; then the PK bar goes.
     */
    fun timeUp(pk: RoomPk) {
        roomPks.remove(pk)
        for (room in listOf(pk.a, pk.b)) {
            val score = pk.score(room)
            val other = pk.score(pk.other(room))
            val rank = rank(pk, room)
            rank.firstOrNull()?.put("mvp", true)
            server.push(room, RESULT, server.obj("id" to pk.id, "type" to pk.type, "res" to if (score > other) 0 else if (score < other) 1 else 2,
                "score" to score, "t_score" to other, "mvp_mid" to rank.firstOrNull()?.getLong("mid"), "rank" to server.arr(rank)))
            server.push(room, UPDATE, pkJson(pk, room, 0))
        }
    }

    companion object {
        const val INVITE = 894
        const val UPDATE = 893
        const val RESULT = 897
        const val REFUSED = 898
        const val INVITE_SECONDS = 15L
        const val PK_SECONDS = 300L
    }
}

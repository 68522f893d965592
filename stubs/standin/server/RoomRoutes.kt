package standin.server

import org.json.JSONArray
import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Refused
import standin.server.LiveServerStandIn.Room
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Companion.MICS

/**
 * The stand-in server's paths for live rooms: seats, voice, members, settings and tools.
 *
 * Each room keeps its locked seats, the members whose mic is closed, its mic count, its member
 * group (members, admins), the users kicked out of it, its followers and its settings. The room
 * detail (join_v2, detail, user_heartbeat) shows them as the app reads them: a locked seat is
 * is_blocked, a closed mic close_status 1, the group in room_info.group_info. Admin actions are
 * refused to anyone but the owner and the group's admins; the room's sockets hear each change
 * with the push type the app decodes (LiveAction): 817/818 seats, 823 a mic's voice, 821 a mic
 * closed by an admin, 865 an invitation to open the mic, 2018 an invitation to a seat, 835 a
 * kick, 827 a refreshed room.
 */
internal class RoomRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    class State {
        val locked = HashSet<Int>()
        val micOff = HashSet<Long>()
        var micCount = MICS
        val members = LinkedHashSet<Long>()
        val admins = LinkedHashSet<Long>()
        /** Users kicked out, with the second their ban ends. */
        val kicked = LinkedHashMap<Long, Long>()
        /** Seat invitations waiting for an answer: mid to the seat offered (-1 any). */
        val invites = HashMap<Long, Int>()
    }

    private val states = HashMap<Long, State>()

    private fun state(room: Room) = states.getOrPut(room.id) { State() }

    init {
        server.detailHooks += ::decorate
        server.seatChecks += { me, room, pos ->
            val st = state(room)
            if (pos > st.micCount) throw Refused(ERR, "This seat is not available")
            if (pos in st.locked && !isManager(me, room)) throw Refused(ERR, "The seat is locked")
        }
        server.joinChecks += { me, room ->
            val until = state(room).kicked[me.mid]
            if (until != null && until > server.seconds()) throw Refused(ERR_KICKED, "You were kicked out of this room")
        }
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/room/user_heartbeat" to { body -> server.inRoom(body).let { (me, room) -> server.roomDetail(room, me) } },
        "/live/room/user_info" to ::userInfo,
        // seats and voice (J31-J33)
        "/live/room/down_mic" to ::downMic,
        "/live/room/change_mic_setting" to ::changeVoice,
        "/live/room/invite_open_mic" to ::inviteOpenMic,
        "/live/room/block_mic" to ::blockMic,
        "/live/room/invite_mic_v2" to ::inviteMic,
        "/live/room/update_invite_status" to ::answerInvite,
        "/live/room/set_mic_count" to ::setMicCount
    )

    /*************************************RULES***************************************/

    fun isOwner(a: Account, room: Room) = a.mid == room.owner

    fun isManager(a: Account, room: Room) = isOwner(a, room) || a.mid in state(room).admins

    /** The caller in the room, who must be its owner or one of its admins. */
    fun manager(body: JSONObject): Pair<Account, Room> {
        val (me, room) = server.inRoom(body)
        if (!isManager(me, room)) throw Refused(ERR, "Sorry, you don't have permission")
        return me to room
    }

    /** group_role as the app reads it: 1 owner, 2 admin, 0 member, -1 neither. */
    fun groupRole(mid: Long, room: Room) = when {
        mid == room.owner -> 1
        mid in state(room).admins -> 2
        mid in state(room).members -> 0
        else -> -1
    }

    fun seatOf(room: Room, mid: Long): Int? =
        if (mid == room.owner && mid in room.online) ANCHOR else server.seats[room.id]?.entries?.firstOrNull { it.value == mid && mid in room.online }?.key

    fun account(body: JSONObject, field: String) = server.accounts[server.need(server.long(body, field), field)] ?: throw Refused(ERR, "The user does not exist")

    /** Sends a push to one account's room socket only. */
    fun pushTo(room: Room, mid: Long, type: Int, data: JSONObject) {
        val d = server.obj("type" to type, "id" to room.id, "s_t" to System.currentTimeMillis(), "data" to data)
        server.pushed = true
        server.clients.filter { it.roomId == room.id && it.me.mid == mid }.forEach { it.send(LiveServerStandIn.T_POLL, d) }
    }

    fun groupInfo(room: Room, viewer: Account?) = state(room).let { st ->
        server.obj(
            "joined" to (viewer != null && (viewer.mid == room.owner || viewer.mid in st.members)),
            "following" to false,
            "manage_mids" to server.arr(listOf(room.owner) + st.admins.toList()),
            "type" to "room",
            "max_user" to GROUP_MAX,
            "cur_user_cnt" to st.members.size + 1,
            "ticket" to 0,
            "enable_join" to true,
            "group_role" to (viewer?.let { groupRole(it.mid, room) } ?: -1)
        )
    }

    /** The room's state in its detail: seats past the mic count gone, locks, closed mics, the group. */
    fun decorate(room: Room, viewer: Account?, d: JSONObject) {
        val st = state(room)
        val mics = d.getJSONObject("mic_room_info")
        val list = mics.getJSONArray("mic_list")
        val kept = JSONArray()
        for (i in 0 until list.length()) {
            val seat = list.getJSONObject(i)
            val pos = seat.getInt("pos")
            if (pos > st.micCount) continue
            seat.put("is_blocked", pos in st.locked)
            seat.optJSONObject("member")?.let { if (it.getLong("id") in st.micOff) seat.put("close_status", 1) }
            kept.put(seat)
        }
        mics.put("mic_list", kept).put("max_mic_cnt", st.micCount)
        mics.optJSONObject("anchor_mic")?.optJSONObject("member")?.let { if (it.getLong("id") in st.micOff) mics.getJSONObject("anchor_mic").put("close_status", 1) }
        d.getJSONObject("room_info").put("group_info", groupInfo(room, viewer)).put("max_mic_cnt", st.micCount)
        viewer?.let { d.put("role", groupRole(it.mid, room).coerceAtLeast(0)) }
    }

    /**
     * The room hears its seats again (827 with room_info_msg type 1 and the seats); with whole, its
     * apps fetch the whole detail again (type 0).
     */
    fun refresh(room: Room, whole: Boolean = false) {
        val info = server.obj("room_id" to room.id, "type_list" to server.arr(if (whole) listOf(1, 0) else listOf(1)),
            "mic_room_info" to server.roomDetail(room, null).getJSONObject("mic_room_info"))
        server.push(room, REFRESH_ROOM, server.obj("room_id" to room.id, "room_info_msg" to info))
    }

    /*************************************USER CARD***************************************/

    /** A member's card in the room (GiftUserJson): the member as the caller sees them, their seat and group role. */
    fun userInfo(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val target = account(body, "target_mid")
        return server.obj(
            "member" to server.member(target, me),
            "on_mic" to (seatOf(room, target.mid) != null),
            "group_info" to groupInfo(room, target),
            "user_friend_status" to if (target === me) null else (server.friendStatus(me.mid, target.mid) ?: LiveServerStandIn.FRIEND_NONE),
            "is_can_send_msg" to (target !== me),
            "is_anchor" to if (target.mid == room.owner) 1 else 0,
            "self_is_speak_enable" to 1,
            "report_url" to "${server.url}/report?mid=${target.mid}"
        )
    }

    /*************************************SEATS AND VOICE***************************************/

    /** Frees a seat; the room hears 818, and one taken down by an admin also 819. */
    fun leaveSeat(room: Room, who: Account, pos: Int, from: String) {
        if (pos == ANCHOR) throw Refused(ERR, "The host's seat cannot be left")
        server.seats[room.id]?.remove(pos)
        state(room).micOff.remove(who.mid)
        server.push(room, MIC_OFF, server.obj("pos" to pos, "member" to server.member(who, null), "from" to from, "room_id" to room.id, "ct" to server.seconds()))
        if (from == "anchor") pushTo(room, who.mid, MIC_OFFED, server.obj("pos" to pos, "room_id" to room.id))
    }

    /** source self: the caller leaves their seat; anchor: an admin takes target_mid off. */
    fun downMic(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val target = account(body, "target_mid")
        if (target !== me && !isManager(me, room)) throw Refused(ERR, "Sorry, you don't have permission")
        val pos = seatOf(room, target.mid) ?: throw Refused(ERR, "The user is not on a seat")
        leaveSeat(room, target, pos, if (target === me) "self" else "anchor")
        return JSONObject()
    }

    /**
     * Opens (close_status 0) or closes (1) a seated member's mic: one's own, or as an admin
     * someone else's (closing only; an admin asks a muted user to open it with invite_open_mic).
     */
    fun changeVoice(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val target = account(body, "target_mid")
        val close = server.need(server.int(body, "close_status"), "close_status")
        if (target !== me) {
            if (!isManager(me, room)) throw Refused(ERR, "Sorry, you don't have permission")
            if (close == 0) throw Refused(ERR, "Only the user can open their mic")
        }
        val pos = seatOf(room, target.mid) ?: throw Refused(ERR, "The user is not on a seat")
        if (close == 1) state(room).micOff.add(target.mid) else state(room).micOff.remove(target.mid)
        server.push(room, VOICE_CHANGE, server.obj("pos" to pos, "close_status" to close, "member" to server.member(target, null), "room_id" to room.id))
        if (target !== me) pushTo(room, target.mid, VOICE_OFF, server.obj("pos" to pos, "source" to "anchor", "room_id" to room.id))
        return JSONObject()
    }

    fun inviteOpenMic(body: JSONObject): JSONObject {
        val (_, room) = manager(body)
        val target = account(body, "target_mid")
        if (seatOf(room, target.mid) == null || target.mid !in state(room).micOff) throw Refused(ERR, "The user's mic is not closed")
        pushTo(room, target.mid, INVITE_VOICE_ON, server.obj("room_id" to room.id))
        return JSONObject()
    }

    /**
     * action block locks the seat (taking its member off), cancel opens it; with kick_out_mid and
     * kind 1 only that member is taken off the seat.
     */
    fun blockMic(body: JSONObject): JSONObject {
        val (_, room) = manager(body)
        val pos = server.need(server.int(body, "pos"), "pos")
        if (pos !in 1..state(room).micCount) throw Refused(ERR, "This seat is not available")
        val holder = server.seats[room.id]?.get(pos)?.takeIf { it in room.online }?.let { server.accounts[it] }
        val kick = server.long(body, "kick_out_mid")
        when (server.str(body, "action")) {
            "block" -> {
                if (holder != null && (kick == null || kick == holder.mid)) leaveSeat(room, holder, pos, "anchor")
                if (kick == null || server.long(body, "kind") != 1L) state(room).locked.add(pos)
            }
            "cancel" -> state(room).locked.remove(pos)
            else -> throw Refused(ERR, "action is not valid")
        }
        refresh(room)
        return JSONObject()
    }

    /** An admin invites users in the room to a seat (pos, or -1 any); each hears 2018 and answers with update_invite_status. */
    fun inviteMic(body: JSONObject): JSONObject {
        val (me, room) = manager(body)
        val pos = server.int(body, "pos") ?: -1
        val mids = body.optJSONArray("target_mids") ?: throw Refused(ERR, "target_mids is missing")
        for (i in 0 until mids.length()) {
            val target = server.accounts[mids.optLong(i)] ?: continue
            if (target.mid !in room.online) throw Refused(ERR, "The user is not in the room")
            state(room).invites[target.mid] = pos
            pushTo(room, target.mid, ANCHOR_INVITE_MIC_V2, server.obj("msg" to "${me.name} invites you to take a seat", "pos" to pos, "member" to server.member(me, null), "room_id" to room.id))
        }
        return JSONObject()
    }

    /** The invited user accepts (1, then takes a seat with force_up_mic) or turns the invitation down (2). */
    fun answerInvite(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        state(room).invites.remove(me.mid) ?: throw Refused(ERR, "The invitation has expired")
        return JSONObject()
    }

    /** The owner sets how many numbered seats the room has; members on seats past it leave them. */
    fun setMicCount(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if (!isOwner(me, room)) throw Refused(ERR, "Only the owner can do this")
        val cnt = server.need(server.int(body, "cnt"), "cnt")
        if (cnt !in 1..MICS) throw Refused(ERR, "This mic count is not available")
        for ((pos, mid) in server.seats[room.id].orEmpty().toMap()) if (pos > cnt) server.accounts[mid]?.let { leaveSeat(room, it, pos, "anchor") }
        state(room).micCount = cnt
        state(room).locked.removeAll { it > cnt }
        refresh(room)
        return JSONObject()
    }

    companion object {
        const val ANCHOR = 1000
        const val GROUP_MAX = 500
        const val ERR_KICKED = -2003
        const val MIC_OFF = 818
        const val MIC_OFFED = 819
        const val VOICE_OFF = 821
        const val VOICE_CHANGE = 823
        const val REFRESH_ROOM = 827
        const val KICKED = 835
        const val INVITE_VOICE_ON = 865
        const val ANCHOR_INVITE_MIC_V2 = 2018
    }
}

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
 * group (members, admins), the users kicked out of it, its followers and its settings; its
 * contribution ranking comes from the gifts sent in it (RoomFeatureRoutes.sent). The room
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
        /** Who kicked each of them out, and when. */
        val kickedBy = HashMap<Long, Pair<Long, Long>>()
        /** Seat invitations waiting for an answer: mid to the seat offered (-1 any). */
        val invites = HashMap<Long, Int>()
        val followers = LinkedHashSet<Long>()
        /** Coins asked to join the member group (0 free). */
        var fee = 0L
        /** The owner's settings: mode (0 public, 1 friends, 2 family, 3 locked), 1 when only members may take a seat, effects shown (1 all, 2 none, 3 sound only), likes after leaving a seat, open or closed, the cover. */
        var mode = 0L
        var upMicStatus = 0
        var effects = 1
        var downMicEmoji = 0L
        var liveOn = true
        var coverId = 0L
        var disturb = 0
        /** The More panel's tools: the seats' scoreboard on (1) or off, each user's own effects switch (2 off), the games played (mid, 838 number or 837 dice, result). */
        var scoreboard = 0
        val userEffects = HashMap<Long, Int>()
        val games = ArrayList<Triple<Long, Int, Int>>()
        /** The room's background: a theme's id or an owned custom background's; 0 none. */
        var theme = 0L
    }

    /** A custom background an account bought: the uploaded picture, the theme id it goes by, until when it lasts. */
    class CustomBg(val id: Long, val owner: Long, val fileId: Long, val until: Long)

    val customBgs = ArrayList<CustomBg>()

    private val states = HashMap<Long, State>()

    fun state(room: Room) = states.getOrPut(room.id) { State() }

    init {
        server.detailHooks += ::decorate
        server.seatChecks += { me, room, pos ->
            val st = state(room)
            if (pos > st.micCount && pos !in server.extraSeatsOf(room)) throw Refused(ERR, "This seat is not available")
            if (pos in st.locked && !isManager(me, room)) throw Refused(ERR, "The seat is locked")
            if (st.upMicStatus == 1 && groupRole(me.mid, room) < 0) throw Refused(ERR, "Only the room's members can take a seat")
        }
        server.joinChecks += { me, room ->
            val until = state(room).kicked[me.mid]
            if (until != null && until > server.seconds()) throw Refused(ERR_KICKED, "You were kicked out of this room")
            if (me.mid != room.owner) when {
                !state(room).liveOn -> throw Refused(ERR_KICKED, "The room is closed")
                state(room).mode == 1L && server.friendStatus(me.mid, room.owner) != 1 -> throw Refused(ERR_KICKED, "Only the owner's friends can enter this room")
                state(room).mode == 2L && server.familyOf(me)?.members?.contains(room.owner) != true -> throw Refused(ERR_KICKED, "Only the owner's family can enter this room")
            }
        }
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/room/user_heartbeat" to { body -> server.inRoom(body).let { (me, room) -> server.roomDetail(room, me) } },
        "/live/room/user_info" to ::userInfo,
        // seats and voice
        "/live/room/down_mic" to ::downMic,
        "/live/room/change_mic_setting" to ::changeVoice,
        "/live/room/invite_open_mic" to ::inviteOpenMic,
        "/live/room/block_mic" to ::blockMic,
        "/live/room/invite_mic_v2" to ::inviteMic,
        "/live/room/update_invite_status" to ::answerInvite,
        "/live/room/set_mic_count" to ::setMicCount,
        // the room's member group and who is in the room
        "/live/room/join_group" to ::joinGroup,
        "/live/room/quit_group" to { body -> server.caller(body).let { me -> val room = server.roomOf(body); leaveGroup(room, me.mid) }; JSONObject() },
        "/live/room/update_group_manager" to ::updateManager,
        "/live/room/kick_group" to ::kickGroup,
        "/live/room/group_member_list" to ::groupMembers,
        "/live/room/get_group_member_with_mid" to ::groupMember,
        "/live/room/online_user_list" to ::onlineUsers,
        "/live/room/contribution_list" to ::contributions,
        "/live/room/shut_up" to ::shutUp,
        "/live/room/shut_up_list" to ::shutUpList,
        "/live/room/follow" to ::followRoom,
        // the owner's settings
        "/live/room/update_room_info_by_anchor" to ::updateRoom,
        "/live/room/get_mode_list" to { body -> server.inRoom(body); server.obj("list" to server.arr(MODES.map { (id, v) -> server.obj("id" to id, "name" to v.first, "desc" to v.second) })) },
        "/live/room/set_mode" to ::setMode,
        "/live/room/update_visitor_setting" to { body -> owner(body).let { (_, room) -> state(room).upMicStatus = server.need(server.int(body, "up_mic_status"), "up_mic_status"); refresh(room, whole = true) }; JSONObject() },
        "/live/room/update_effects_switch" to ::effectsSwitch,
        "/live/room/update_room_type" to ::updateRoomType,
        "/live/room/down_mic_emoji" to { body -> owner(body).let { (_, room) -> state(room).downMicEmoji = server.need(server.long(body, "down_mic_emoji"), "down_mic_emoji"); refresh(room, whole = true) }; JSONObject() },
        "/live/room/start" to { body -> openRoom(body, true) },
        "/live/room/stop" to { body -> openRoom(body, false) },
        // No broadcast is kept here: the room has none on (the lock sheet asks before locking a room that has one).
        "/live/room/get_broadcast_by_roomid" to { body -> server.roomOf(body); server.obj("broadcast" to null) },
        // the More panel's tools: no web tools or games are hosted here, so the panel lists the app's own
        "/live/room/function_list" to { body -> server.inRoom(body); server.obj("play_list" to RoomFeatureRoutes.games(server), "activity_list" to JSONArray(), "tool_list" to JSONArray()) },
        "/live/room/dmk_game" to ::dmkGame,
        "/live/room/dmk_clear" to { body -> manager(body).let { (_, room) -> server.roomTexts[room.id]?.clear(); server.push(room, CLEAR_BULLET, server.obj("room_id" to room.id)) }; JSONObject() },
        "/live/room/update_scoreboard_status" to { body -> manager(body).let { (_, room) -> state(room).scoreboard = server.need(server.int(body, "status"), "status").also { if (it !in 0..1) throw Refused(ERR, "status is not valid") }; refresh(room, whole = true) }; JSONObject() },
        // themes and custom backgrounds
        "/live/room/bg_cover_list_v2" to ::themeList,
        "/live/room/buy_custom_bg_cover" to ::buyCustomBg,
        // emojis, image and fly bullets
        "/live/misc/get_emojis_list" to { body -> server.caller(body); server.obj("default_tab" to 1, "emoji_tab_list" to server.arr(listOf(
            server.obj("id" to 1, "tab_id" to 1, "name" to "Faces", "emojis" to server.arr(EMOJIS.map { (id, v) -> emojiJson(id, v) }))))) },
        "/live/misc/send_emojis" to ::sendEmoji,
        "/live/aristocracy/config" to { body -> server.caller(body).let { me -> server.obj("enable_send_img" to (imageRights[me.mid] ?: 0 > server.seconds()),
            "send_img_goods" to server.arr(IMAGE_GOODS.map { (id, v) -> server.obj("id" to id, "day" to v.first, "price" to v.second) })) } },
        "/live/aristocracy/buy_send_img" to ::buyImageRights,
        "/live/aristocracy/send_img_dmk" to ::sendImage,
        "/live/aristocracy/fly_dmk" to ::flyBullet,
        "/gamestore/common/is_offical_game_room" to { body -> server.roomOf(body); server.obj("is_official_room" to false) }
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

    /** The caller in the room, who must be its owner. */
    fun owner(body: JSONObject): Pair<Account, Room> {
        val (me, room) = server.inRoom(body)
        if (!isOwner(me, room)) throw Refused(ERR, "Only the owner can do this")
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
            "following" to (viewer != null && viewer.mid in st.followers),
            "manage_mids" to server.arr(listOf(room.owner) + st.admins.toList()),
            "type" to "room",
            "max_user" to GROUP_MAX,
            "cur_user_cnt" to st.members.size + 1,
            "ticket" to st.fee,
            "enable_join" to true,
            "group_role" to (viewer?.let { groupRole(it.mid, room) } ?: -1)
        )
    }

    /** The room's state in its detail: seats past the mic count gone, locks, closed mics, the group. */
    fun decorate(room: Room, viewer: Account?, d: JSONObject) {
        val st = state(room)
        val mics = d.getJSONObject("mic_room_info")
        fun mark(seat: JSONObject) {
            seat.put("is_blocked", seat.getInt("pos") in st.locked)
            seat.optJSONObject("member")?.let { if (it.getLong("id") in st.micOff) seat.put("close_status", 1) }
        }
        val list = mics.getJSONArray("mic_list")
        val kept = JSONArray()
        for (i in 0 until list.length()) {
            val seat = list.getJSONObject(i)
            if (seat.getInt("pos") > st.micCount) continue
            mark(seat)
            kept.put(seat)
        }
        mics.put("mic_list", kept).put("max_mic_cnt", st.micCount)
        mics.optJSONArray("special_mic_list")?.let { special -> for (i in 0 until special.length()) mark(special.getJSONObject(i)) }
        mics.optJSONObject("anchor_mic")?.optJSONObject("member")?.let { if (it.getLong("id") in st.micOff) mics.getJSONObject("anchor_mic").put("close_status", 1) }
        d.getJSONObject("room_info").put("group_info", groupInfo(room, viewer)).put("max_mic_cnt", st.micCount).put("ticket", st.fee)
            .put("mode_id", st.mode).put("has_password", room.password != null).put("up_mic_status", st.upMicStatus).put("live_on", if (st.liveOn) 1 else 0)
            .put("cover", if (st.coverId > 0) server.fileUrl(st.coverId) else null).put("cover_id", st.coverId)
            .put("room_history_msg", server.accounts[room.owner]?.let { server.switchOf(it, "room_history_msg") } ?: 0)
        viewer?.takeIf { isOwner(it, room) }?.let { d.getJSONObject("room_info").put("password", room.password) }
        d.getJSONObject("room_info").put("scoreboard_status", st.scoreboard)
            .put("income", server.area<RoomFeatureRoutes>().sent.filter { it.roomId == room.id }.sumOf { it.coins })
        theme(room, st.theme)?.let { t -> d.getJSONObject("room_info").put("bg_cover_info", t).put("bg_cover", t.getString("bg_cover")) }
        customBgs.lastOrNull { it.owner == room.owner && it.until > server.seconds() }?.let { c ->
            d.getJSONObject("room_info").put("custom_bg_cover", server.fileUrl(c.fileId)).put("custom_bg_cover_id", c.id)
        }
        d.put("user_effects_switch", server.obj("status" to (viewer?.let { st.userEffects[it.mid] } ?: 1)))
        d.put("room_effects_switch", server.obj("status" to st.effects)).put("down_mic_emoji", st.downMicEmoji).put("no_disturb_status", st.disturb)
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
        // RoomApi puts a list into its JSONObject, which sends it as the list's text "[1, 2]".
        val mids = body.optJSONArray("target_mids") ?: server.str(body, "target_mids")?.let { JSONArray(it) } ?: throw Refused(ERR, "target_mids is missing")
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

    /**
     * The owner sets how many seats the room has, the host's among them (LiveSetActivity sends the count it shows, one
     * more than max_mic_cnt); members on seats past it leave them.
     */
    fun setMicCount(body: JSONObject): JSONObject {
        val (_, room) = owner(body)
        val cnt = server.need(server.int(body, "cnt"), "cnt") - 1
        if (cnt !in 1..MICS) throw Refused(ERR, "This mic count is not available")
        for ((pos, mid) in server.seats[room.id].orEmpty().toMap()) if (pos > cnt) server.accounts[mid]?.let { leaveSeat(room, it, pos, "anchor") }
        state(room).micCount = cnt
        state(room).locked.removeAll { it > cnt }
        refresh(room)
        return JSONObject()
    }

    /*************************************SETTINGS***************************************/

    /**
     * The owner changes the room (RoomApi.roomUpdate): its title (type 1), cover (2, an uploaded file), member fee
     * (5), do-not-disturb (19) or theme (bg_cover_id); the room's apps fetch its detail again.
     */
    fun updateRoom(body: JSONObject): JSONObject {
        val (_, room) = owner(body)
        val st = state(room)
        server.str(body, "title")?.let { title ->
            if (title.isBlank()) throw Refused(ERR, "The title is empty")
            if (title.length > TITLE_MAX) throw Refused(ERR, "The title is too long")
            room.title = title.trim()
        }
        server.long(body, "cover_id")?.let { if (it !in server.files) throw Refused(ERR, "The cover was not uploaded"); st.coverId = it }
        server.long(body, "ticket")?.let { if (it !in 0..FEE_MAX) throw Refused(ERR, "The fee must be 0 to $FEE_MAX coins"); st.fee = it }
        server.int(body, "not_disturb_status")?.let { st.disturb = it }
        server.long(body, "bg_cover_id")?.let { id -> theme(room, id) ?: throw Refused(ERR, "This theme is not available"); st.theme = id }
        refresh(room, whole = true)
        return JSONObject()
    }

    /** Mode 3 locks the room with a 4-digit password; any other mode opens it. */
    fun setMode(body: JSONObject): JSONObject {
        val (_, room) = owner(body)
        val mode = server.need(server.long(body, "mode_id"), "mode_id")
        if (mode !in MODES) throw Refused(ERR, "mode_id is not valid")
        val password = server.str(body, "password")
        if (mode == 3L && password?.matches(Regex("\\d{4}")) != true) throw Refused(ERR, "The password must be 4 digits")
        state(room).mode = mode
        room.password = if (mode == 3L) password else null
        refresh(room, whole = true)
        return JSONObject()
    }

    /** The owner opens the room (start) or closes it (stop): everyone else leaves it and can't come in while it is closed. */
    fun openRoom(body: JSONObject, open: Boolean): JSONObject {
        val (me, room) = owner(body)
        state(room).liveOn = open
        if (!open) for (mid in room.online.filter { it != me.mid }) {
            pushTo(room, mid, KICKED, server.obj("msg" to "The room is closed", "room_id" to room.id))
            room.online.remove(mid)
        }
        refresh(room, whole = true)
        return server.obj("live_on" to if (open) 1 else 0)
    }

    /** A manager makes the room a chat room or a game room of one of the games on offer (game_tag); the room's apps fetch its detail again. */
    fun updateRoomType(body: JSONObject): JSONObject {
        val (_, room) = manager(body)
        val type = server.need(server.int(body, "room_type"), "room_type")
        val tag = server.str(body, "game_tag")
        room.gameTag = when (type) {
            HomeRoutes.CHAT_ROOM -> null
            HomeRoutes.GAME_ROOM -> tag?.takeIf { t -> HomeRoutes.GAME_TAGS.any { it.first == t } } ?: throw Refused(ERR, "This game is not available")
            else -> throw Refused(ERR, "room_type is not valid")
        }
        room.type = type
        refresh(room, whole = true)
        return JSONObject()
    }

    /** kind 1: the owner sets the room's effects (1 all, 2 none, 3 sound only); kind 2: anyone in the room turns their own on (1) or off (2). */
    fun effectsSwitch(body: JSONObject): JSONObject {
        val kind = server.int(body, "kind")
        val status = server.need(server.int(body, "status"), "status")
        if (kind == 2) {
            val (me, room) = server.inRoom(body)
            if (status !in 1..2) throw Refused(ERR, "status is not valid")
            state(room).userEffects[me.mid] = status
            return JSONObject()
        }
        val (_, room) = owner(body)
        if (status !in 1..3) throw Refused(ERR, "status is not valid")
        state(room).effects = status
        refresh(room, whole = true)
        return JSONObject()
    }

    /*************************************THEMES***************************************/

    /** The pictures of themes and emojis: one plain colour each, made once and served as files. */
    private val pictures = HashMap<String, Long>()

    private fun picture(key: String, color: Int, w: Int, h: Int) = pictures.getOrPut(key) {
        val png = java.io.ByteArrayOutputStream()
        val image = java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, color)
        javax.imageio.ImageIO.write(image, "png", png)
        server.upload(server.obj("file" to String(png.toByteArray(), Charsets.ISO_8859_1))).getLong("id")
    }

    private fun themeFile(id: Long, color: Int) = picture("theme-$id", color, 36, 64)

    /** A theme as BgCoverJson: usable (status 0), its picture and thumbnail, how long a custom one lasts. */
    fun themeJson(id: Long, fileId: Long, kind: Int, until: Long? = null) = server.obj(
        "id" to id, "bg_cover_id" to id, "bg_cover" to server.fileUrl(fileId), "thumb" to server.fileUrl(fileId),
        "bg_cover_typ" to if (kind == 1) 1 else 0, "status" to 0, "has_expire" to (until != null),
        "expire_hours" to until?.let { (it - server.seconds()) / 3600 })

    /** The theme with this id that the room's owner may use: one of THEMES or a custom background of theirs still lasting. */
    fun theme(room: Room, id: Long): JSONObject? {
        THEMES[id]?.let { (kind, v) -> return themeJson(id, themeFile(id, v.second), kind) }
        return customBgs.firstOrNull { it.id == id && it.owner == room.owner && it.until > server.seconds() }?.let { themeJson(it.id, it.fileId, 2, it.until) }
    }

    /** kind 0 the still themes, 1 the moving ones, 2 the caller's own custom backgrounds; each list opens with its title. */
    fun themeList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val kind = server.int(body, "kind") ?: 0
        val items = if (kind == 2) customBgs.filter { it.owner == me.mid && it.until > server.seconds() }.map { themeJson(it.id, it.fileId, 2, it.until) }
            else THEMES.filter { it.value.first == kind }.keys.mapNotNull { theme(room, it) }
        val title = server.obj("id" to 0, "title" to listOf("Basic", "Special", "Mine")[kind.coerceIn(0, 2)])
        return server.obj("list" to server.arr(if (items.isEmpty()) emptyList() else listOf(server.obj("list" to server.arr(listOf(title) + items)))),
            "more" to 0, "offset" to "", "auditing_bg_cnt" to 0)
    }

    /**
     * Buys a custom background (an uploaded picture) for the days of the price gid: paid from the
     * caller's coins; status 1 with recharge_num when they are too few.
     */
    fun buyCustomBg(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val fileId = server.need(server.long(body, "custom_bg_cover_id"), "custom_bg_cover_id")
        if (fileId !in server.files) throw Refused(ERR, "The picture was not uploaded")
        val (days, cost) = CUSTOM_BG_PRICES[server.long(body, "gid")] ?: throw Refused(ERR, "This price is not available")
        if (me.coins < cost) return server.obj("status" to 1, "recharge_num" to cost - me.coins)
        me.coins -= cost
        val bg = CustomBg(CUSTOM_BG_FIRST + customBgs.size, me.mid, fileId, server.seconds() + days * 24 * 3600L)
        customBgs += bg
        return server.obj("status" to 0, "custom_bg_expires_in" to bg.until - server.seconds())
    }

    /*************************************MESSAGES***************************************/

    fun emojiJson(id: Int, v: Pair<String, Int>) = server.fileUrl(picture("emoji-$id", v.second, 32, 32)).let { url ->
        server.obj("id" to id, "name" to v.first, "url" to url, "show_url" to url, "type" to 1)
    }

    /** Who may send pictures in rooms (bought with buy_send_img), until when. */
    val imageRights = HashMap<Long, Long>()

    /** Emojis, pictures and fly bullets sent in rooms, as the room heard them: room id to (type, data). */
    val sent = ArrayList<Pair<Long, Pair<Int, JSONObject>>>()

    private fun hear(room: Room, type: Int, data: JSONObject) {
        sent += room.id to (type to data)
        server.push(room, type, data)
    }

    /** An emoji of the panel, shown on the sender's seat and in the room's messages (826). */
    fun sendEmoji(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val id = server.int(body, "emoji_id")
        val emoji = EMOJIS[id]?.let { emojiJson(id!!, it) } ?: throw Refused(ERR, "This emoji is not available")
        hear(room, EMOJI, server.obj("member" to server.member(me, null), "url" to emoji.getString("show_url"), "room_id" to room.id, "ct" to server.seconds()))
        return server.obj("status" to 1, "member" to server.member(me, me))
    }

    /** The right to send pictures for the days of good id, paid from the caller's coins; status 1 with recharge_num when they are too few. */
    fun buyImageRights(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val (days, price) = IMAGE_GOODS[server.int(body, "id")] ?: throw Refused(ERR, "This item is not available")
        if (me.coins < price) return server.obj("status" to 1, "recharge_num" to price - me.coins)
        me.coins -= price
        imageRights[me.mid] = maxOf(imageRights[me.mid] ?: 0, server.seconds()) + days * 24 * 3600L
        return server.obj("status" to 0)
    }

    /** An uploaded picture in the room's messages (857), for those who bought the right. */
    fun sendImage(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if ((imageRights[me.mid] ?: 0) <= server.seconds()) throw Refused(ERR, "Buy the right to send pictures first")
        val file = server.long(body, "img_id")?.takeIf { it in server.files } ?: throw Refused(ERR, "The picture was not uploaded")
        hear(room, IMG_BULLET, server.obj("member" to server.member(me, null), "img" to server.fileUrl(file), "img_w" to server.int(body, "img_w"),
            "img_h" to server.int(body, "img_h"), "room_id" to room.id, "ct" to server.seconds()))
        return JSONObject()
    }

    /** A text that flies across the room's screens (862), for FLY_COST coins. */
    fun flyBullet(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val content = server.need(server.str(body, "content"), "content").trim()
        if (content.isEmpty() || content.length > FLY_MAX) throw Refused(ERR, "A fly bullet is 1 to $FLY_MAX characters")
        if (me.coins < FLY_COST) throw Refused(ERR, "Not enough coins: a fly bullet costs $FLY_COST")
        me.coins -= FLY_COST
        hear(room, FLY_BULLET, server.obj("member" to server.member(me, null), "msg" to content, "room_id" to room.id, "ct" to server.seconds()))
        return server.obj("status" to 1, "coins" to me.coins)
    }

    /*************************************TOOLS***************************************/

    /** type 0 draws a number (0-999) for the caller, 1 rolls a die (1-6) for a caller on a seat; the room hears 838 or 837 with it. */
    fun dmkGame(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val dice = when (server.int(body, "type")) { 0 -> false; 1 -> true; else -> throw Refused(ERR, "type is not valid") }
        val pos = seatOf(room, me.mid)
        if (dice && pos == null) throw Refused(ERR, "You need to be on the mic")
        val number = if (dice) random.nextInt(6) + 1 else random.nextInt(1000)
        val type = if (dice) DICE else NUMBER
        state(room).games += Triple(me.mid, type, number)
        server.push(room, type, server.obj("member" to server.member(me, null), "number" to number, "pos" to pos, "room_id" to room.id, "ct" to server.seconds()))
        return JSONObject()
    }

    private val random = java.util.Random()

    /*************************************MEMBERS***************************************/

    /** action 1 follows the room, 2 unfollows it. */
    fun followRoom(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        when (server.int(body, "action")) {
            1 -> if (!state(room).followers.add(me.mid)) throw Refused(ERR, "You already follow this room")
            2 -> if (!state(room).followers.remove(me.mid)) throw Refused(ERR, "You don't follow this room")
            else -> throw Refused(ERR, "action is not valid")
        }
        return JSONObject()
    }

    /** A member row (MemberDataJson) with the group role (role and group_role: 1 owner, 2 admin, 0 member). */
    fun memberRow(room: Room, a: Account, viewer: Account) = groupRole(a.mid, room).let { role ->
        server.obj("member" to server.member(a, viewer), "role" to role.coerceAtLeast(0), "group_role" to role, "joined" to (role >= 0))
    }

    fun leaveGroup(room: Room, mid: Long) {
        if (mid == room.owner) throw Refused(ERR, "The owner cannot leave the room's members")
        if (!state(room).members.remove(mid)) throw Refused(ERR, "You are not a member of this room")
        state(room).admins.remove(mid)
    }

    /** Joins the room's member group; where the room asks a fee, the caller sends that ticket (the fee sheet's confirmation) and pays it in coins. */
    fun joinGroup(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val st = state(room)
        if (me.mid == room.owner || me.mid in st.members) throw Refused(ERR, "You are already a member of this room")
        if (st.members.size + 1 >= GROUP_MAX) throw Refused(ERR, "The room's members are full")
        if (st.fee > 0) {
            if (server.long(body, "ticket") != st.fee) throw Refused(ERR, "The room's fee has changed")
            // Too few coins answers 1: recharge this many.
            if (me.coins < st.fee) return server.obj("status" to 1, "recharge_num" to st.fee - me.coins)
            me.coins -= st.fee
        }
        st.members.add(me.mid)
        return server.obj("status" to 0)
    }

    /** The owner makes a member an admin (role 2) or a plain member again (0). */
    fun updateManager(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if (!isOwner(me, room)) throw Refused(ERR, "Only the owner can do this")
        val target = account(body, "target_mid")
        if (target.mid !in state(room).members) throw Refused(ERR, "The user is not a member of this room")
        when (server.int(body, "role")) {
            2 -> { if (state(room).admins.size >= ADMINS_MAX) throw Refused(ERR, "The room has $ADMINS_MAX admins already"); state(room).admins.add(target.mid) }
            0 -> state(room).admins.remove(target.mid)
            else -> throw Refused(ERR, "role is not valid")
        }
        refresh(room, whole = true)
        return JSONObject()
    }

    /** The owner, or an admin for plain members, removes someone from the member group. */
    fun kickGroup(body: JSONObject): JSONObject {
        val (me, room) = manager(body)
        val target = account(body, "target_mid")
        if (!isOwner(me, room) && isManager(target, room)) throw Refused(ERR, "Sorry, you don't have permission")
        leaveGroup(room, target.mid)
        refresh(room, whole = true)
        return JSONObject()
    }

    /** The owner first, then admins, then members, one page from offset. */
    fun groupMembers(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val st = state(room)
        val all = (listOf(room.owner) + st.admins + (st.members - st.admins)).mapNotNull { server.accounts[it] }
        val start = server.str(body, "offset")?.toIntOrNull() ?: 0
        val page = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(page.map { memberRow(room, it, me) }), "member_cnt" to all.size,
            "more" to if (start + page.size < all.size) 1 else 0, "offset" to (start + page.size).toString())
    }

    fun groupMember(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val target = server.accounts[server.long(body, "target_mid") ?: 0]?.takeIf { groupRole(it.mid, room) >= 0 }
        return server.obj("join_member_st" to memberRow(room, me, me), "list" to server.arr(listOfNotNull(target?.let { memberRow(room, it, me) })))
    }

    /** Everyone in the room now, the owner first. */
    fun onlineUsers(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val all = room.online.sortedBy { if (it == room.owner) 0 else 1 }.mapNotNull { server.accounts[it] }
        val start = server.str(body, "offset")?.toIntOrNull() ?: 0
        val page = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(page.map { memberRow(room, it, me) }), "member_cnt" to all.size,
            "more" to if (start + page.size < all.size) 1 else 0, "offset" to (start + page.size).toString())
    }

    /**
     * The room's contribution ranking: who gave the most coins in gifts in this room over the last
     * day (type 0) or week (type 1), and the caller's own place (rank 0 with nothing given).
     */
    fun contributions(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val since = server.seconds() - if (server.int(body, "type") == 1) WEEK else DAY
        val ranked = server.area<RoomFeatureRoutes>().sent.filter { it.roomId == room.id && it.at >= since }
            .groupBy { it.from }.mapValues { (_, gifts) -> gifts.sumOf { it.coins } }.entries.sortedByDescending { it.value }
            .mapNotNull { (mid, coins) -> server.accounts[mid]?.let { it to coins } }
        fun row(a: Account, coins: Long, rank: Int) = server.obj("member" to server.member(a, me), "contribution" to coins, "rank" to rank)
        val start = server.str(body, "offset")?.toIntOrNull() ?: 0
        val page = ranked.drop(start).take(LiveServerStandIn.PAGE)
        val mine = ranked.indexOfFirst { it.first === me }
        return server.obj("list" to server.arr(page.mapIndexed { i, (a, coins) -> row(a, coins, start + i + 1) }),
            "my_rank" to row(me, ranked.getOrNull(mine)?.second ?: 0L, mine + 1),
            "more" to if (start + page.size < ranked.size) 1 else 0, "offset" to (start + page.size).toString())
    }

    /**
     * action add: an admin kicks a user out of the room for the shut_type's time (the config's
     * shut_up_type_list); the user leaves the room, hears 835 and can't come back until then.
     * action remove: the ban ends.
     */
    fun shutUp(body: JSONObject): JSONObject {
        val (me, room) = manager(body)
        val target = account(body, "target_mid")
        when (server.str(body, "action")) {
            "add" -> {
                if (target === me || isOwner(target, room) || (!isOwner(me, room) && isManager(target, room))) throw Refused(ERR, "Sorry, you don't have permission")
                val minutes = KICK_MINUTES[server.int(body, "shut_type") ?: 0] ?: throw Refused(ERR, "shut_type is not valid")
                state(room).kicked[target.mid] = server.seconds() + minutes * 60
                state(room).kickedBy[target.mid] = me.mid to server.seconds()
                seatOf(room, target.mid)?.let { leaveSeat(room, target, it, "anchor") }
                pushTo(room, target.mid, KICKED, server.obj("msg" to "You were kicked out of the room", "room_id" to room.id))
                room.online.remove(target.mid)
                server.push(room, 813, server.obj("member" to server.member(target, null), "ct" to server.seconds()))
            }
            "remove" -> state(room).kicked.remove(target.mid) ?: throw Refused(ERR, "The user is not kicked out")
            else -> throw Refused(ERR, "action is not valid")
        }
        return JSONObject()
    }

    /** The users kicked out whose ban has not ended, newest first. */
    fun shutUpList(body: JSONObject): JSONObject {
        val (me, room) = manager(body)
        val now = server.seconds()
        val all = state(room).kicked.entries.filter { it.value > now }.reversed()
        val start = server.str(body, "offset")?.toIntOrNull() ?: 0
        val page = all.drop(start).take(LiveServerStandIn.PAGE)
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US)
        return server.obj("list" to server.arr(page.mapNotNull { (mid, until) ->
            val (by, at) = state(room).kickedBy[mid] ?: (room.owner to until)
            server.accounts[mid]?.let { server.obj("member_st" to server.member(it, me), "operator" to by, "kick_out_time" to fmt.format(java.util.Date(at * 1000)),
                "un_block_time" to fmt.format(java.util.Date(until * 1000))) }
        }), "more" to (start + page.size < all.size), "offset" to (start + page.size).toString())
    }

    companion object {
        /** The kick-out times the config offers (shut_up_type_list): type to minutes. */
        val KICK_MINUTES = mapOf(1 to 60L, 2 to 24 * 60L, 3 to 7 * 24 * 60L)
        const val ADMINS_MAX = 10
        /** The themes on offer: id to kind (0 still, 1 moving) and name with its colour. */
        val THEMES = linkedMapOf(1L to (0 to ("Night sky" to 0x1B2A4A)), 2L to (0 to ("Sunset" to 0xE8743B)), 3L to (0 to ("Forest" to 0x2E7D32)),
            4L to (1 to ("Aurora" to 0x00897B)))
        /** Custom background prices (custom_bg_cover_config): id to days and coins. */
        val CUSTOM_BG_PRICES = linkedMapOf(1L to (7 to 300L), 2L to (30 to 1000L))
        const val CUSTOM_BG_FIRST = 1001L
        /** The emoji panel: id to name and colour. */
        val EMOJIS = linkedMapOf(1 to ("Smile" to 0xFFC107), 2 to ("Heart" to 0xE53935), 3 to ("Clap" to 0x43A047))
        /** The picture rights on sale (send_img_goods): id to days and coins. */
        val IMAGE_GOODS = linkedMapOf(1 to (1 to 100L), 2 to (30 to 2000L))
        const val FLY_COST = 50L
        const val FLY_MAX = 50
        const val EMOJI = 826
        const val IMG_BULLET = 857
        const val FLY_BULLET = 862
        const val DICE = 837
        const val NUMBER = 838
        const val CLEAR_BULLET = 839
        const val TITLE_MAX = 35
        const val FEE_MAX = 100_000L
        /** The room modes get_mode_list offers: id to name and what it means. */
        val MODES = linkedMapOf(0L to ("Public mode" to "Anyone can enter"), 1L to ("Friend mode" to "Only your friends can enter"),
            2L to ("Family mode" to "Only your family can enter"), 3L to ("Locked mode" to "Enter with a password"))
        const val ANCHOR = 1000
        const val DAY = 24 * 3600L
        const val WEEK = 7 * DAY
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

package standin.server

import org.json.JSONArray
import org.json.JSONObject
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Family
import standin.server.LiveServerStandIn.Refused
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * The stand-in server's paths for families beyond creating and joining: the profile's edits,
 * leaving and dissolving, members and applications, tasks and check-in, the treasury and its red
 * packets, medals and the family's rooms.
 */
internal class FamilyRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/family/info" to ::familyInfo,
        "/live/family/invite" to ::invite,
        "/live/family/edit_info" to ::editInfo,
        "/live/family/quit" to ::quit,
        "/live/family/dissolve" to ::dissolve,
        "/live/family/member_list" to ::memberList,
        "/live/family/apply_list" to ::applyList,
        "/live/family/operate" to ::operate,
        "/live/family/mission" to ::missions,
        "/live/family/sign_in" to ::signIn,
        "/live/family/read_award_info" to { _ -> JSONObject() },
        "/live/family/coffer_info_homepage" to ::cofferInfo,
        "/live/family/coffer_send_red_packet" to ::cofferSend,
        "/live/family/coffer_recv_red_packet" to ::cofferRecv,
        "/live/family/coffer_red_packet_detail" to ::cofferDetail,
        "/live/family/medal_list" to ::medalList
    )

    /** Who was invited to each family, and by whom (family id to invitee to inviter). */
    internal val invitations = HashMap<Long, MutableMap<Long, Long>>()

    /** A family's points (its tasks' exp): they raise its level and fill its treasury. */
    private val exp = HashMap<Long, Long>()

    /** A member's exp in the family by day (family id to member to day to exp). */
    private val memberExp = HashMap<Long, MutableMap<Long, MutableMap<LocalDate, Long>>>()

    /** The tasks each member has done by day (family id to member to day to mission ids). */
    private val done = HashMap<Long, MutableMap<Long, MutableMap<LocalDate, MutableSet<Int>>>>()

    /** Coins taken out of each family's treasury as red packets, and on which days it was opened. */
    private val spent = HashMap<Long, Long>()
    private val openings = HashMap<Long, MutableList<LocalDate>>()

    /** Coins each day's tasks put into each family's treasury. */
    private val added = HashMap<Long, MutableMap<LocalDate, Long>>()

    /** The treasury's red packets, newest last. */
    internal class CofferPacket(val rid: Long, val familyId: Long, val sender: Long, val coins: Long, val quantity: Long,
                                val minLevel: Long, val type: Int, val shares: JSONArray?, val roomId: Long, val ct: Long) {
        /** The shares still to take, each (the least member level, its coins), and who took what, in order. */
        val left = ArrayList<Pair<Long, Long>>()
        val grabbed = LinkedHashMap<Long, Long>()
    }
    internal val packets = ArrayList<CofferPacket>()
    private var nextRid = 1L
    private val random = java.util.Random(23)

    /** Medals the family won (a medal a level reached), with when. */
    private val medals = HashMap<Long, MutableList<Pair<Int, Long>>>()

    private fun today() = LocalDate.now(ZoneOffset.UTC)

    private fun memberIn(body: JSONObject): Pair<LiveServerStandIn.Account, Family> {
        val me = server.caller(body)
        val f = server.familyIn(body)
        if (me.mid !in f.members) throw Refused(ERR, "You are not a member of this family")
        return me to f
    }

    /** The owner only (role 1): the profile's edits, dissolving, admins and the treasury. */
    private fun ownerOf(body: JSONObject): Pair<LiveServerStandIn.Account, Family> {
        val (me, f) = memberIn(body)
        if (me.mid != f.owner) throw Refused(ERR, "Only the family owner can do this")
        return me to f
    }

    /*************************************LEVELS***************************************/

    private fun levelOf(points: Long) = LEVEL_EXP.indexOfLast { points >= it } + 1

    /** The family's level as FamilyLevelInfo: level, points, the gap to the next, its rank by points and its treasury. */
    internal fun levelInfo(f: Family): JSONObject {
        val points = exp[f.id] ?: 0L
        val level = levelOf(points)
        val top = level >= LEVEL_EXP.size
        return server.obj("level" to level, "level_name" to "Lv$level", "exp" to points,
            "next_level" to if (top) -1 else level + 1, "next_level_name" to if (top) null else "Lv${level + 1}",
            "next_exp_gap" to if (top) 0L else LEVEL_EXP[level] - points,
            "rank" to server.families.values.count { (exp[it.id] ?: 0L) > points } + 1,
            "reward_cnt" to coffer(f), "live_card_bg" to server.arr(listOf("#CAB08F", "#AA8351")),
            "detail_level_totail" to "#E6DDF7", "detail_level_current" to "#8E5CF2")
    }

    private fun dayExp(f: Family, mid: Long, day: LocalDate = today()) = memberExp[f.id]?.get(mid)?.get(day) ?: 0L

    /** A member's exp in the family, all days, as the member list's level. */
    private fun memberLevel(f: Family, mid: Long): JSONObject {
        val total = memberExp[f.id]?.get(mid)?.values?.sum() ?: 0L
        return server.obj("level" to levelOf(total), "exp" to total)
    }

    /** Adds a task's exp to the member and the family; a level reached wins its medal. */
    private fun credit(f: Family, mid: Long, mission: Int, points: Long) {
        val before = levelOf(exp[f.id] ?: 0L)
        val coins = coffer(f)
        exp[f.id] = (exp[f.id] ?: 0L) + points
        added.getOrPut(f.id) { HashMap() }.merge(today(), coffer(f) - coins, Long::plus)
        memberExp.getOrPut(f.id) { HashMap() }.getOrPut(mid) { HashMap() }.merge(today(), points, Long::plus)
        done.getOrPut(f.id) { HashMap() }.getOrPut(mid) { HashMap() }.getOrPut(today()) { HashSet() }.add(mission)
        for (level in before + 1..levelOf(exp[f.id]!!)) medals.getOrPut(f.id) { ArrayList() }.add(level to server.seconds())
    }

    private fun didToday(f: Family, mid: Long, mission: Int) = done[f.id]?.get(mid)?.get(today())?.contains(mission) == true

    /*************************************PROFILE***************************************/

    /**
     * A member's view of the family's settings (FamilyProfileActivity): the family as the caller
     * sees it, its members, and its group chat.
     */
    private fun familyInfo(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        return server.obj("family_info" to server.familyJson(f, me),
            "member_list" to server.arr(f.members.mapNotNull { server.accounts[it] }.map { server.member(it, me) }),
            "group_info" to server.groupEnterInfo(f, me)?.optJSONObject("group_info"))
    }

    /**
     * The owner changes one field (field_type): 1 the avatar (an uploaded file), 2 the name, 3 the
     * introduction, 4 the join setting (type), 5 the tags; the answer is the family as changed.
     */
    private fun editInfo(body: JSONObject): JSONObject {
        val (me, f) = ownerOf(body)
        when (body.optInt("field_type")) {
            1 -> f.coverId = server.long(body, "cover_id")?.takeIf { it in 1 until server.nextFileId } ?: throw Refused(ERR, "Please choose a cover")
            2 -> {
                val name = server.need(server.str(body, "name"), "name")
                if (name.length > LiveServerStandIn.FAMILY_NAME_MAX) throw Refused(ERR, "The name is too long")
                if (server.families.values.any { it !== f && it.name.equals(name, true) }) throw Refused(ERR, "This family name is taken")
                f.name = name
            }
            3 -> {
                val desc = server.need(server.str(body, "desc"), "desc")
                if (desc.length > LiveServerStandIn.FAMILY_DESC_MAX) throw Refused(ERR, "The introduction is too long")
                f.desc = desc
            }
            4 -> f.type = body.optInt("type").takeIf { it in 0..2 } ?: throw Refused(ERR, "Unknown join setting")
            5 -> {
                val tags = strings(body, "tags")
                if (tags.isEmpty() || tags.size > LiveServerStandIn.FAMILY_TAGS_MAX) throw Refused(ERR, "Please choose 1 to ${LiveServerStandIn.FAMILY_TAGS_MAX} tags")
                f.tags = tags
            }
            else -> throw Refused(ERR, "Unknown field")
        }
        return server.obj("family_info" to server.familyJson(f, me))
    }

    /** Strings as the app sends them: a JSON array, or a List put into a JSONObject (its text, "[a, b]"). */
    private fun strings(body: JSONObject, name: String): List<String> {
        val a = body.optJSONArray(name) ?: server.str(body, name)?.let { try { JSONArray(it) } catch (e: org.json.JSONException) { null } } ?: return emptyList()
        return (0 until a.length()).map { a.optString(it).trim() }.filter { it.isNotEmpty() }
    }

    /** A member leaves; the owner dissolves the family instead. */
    private fun quit(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        if (me.mid == f.owner) throw Refused(ERR, "The owner cannot quit the family; dissolve it instead")
        f.members.remove(me.mid)
        f.admins.remove(me.mid)
        return JSONObject()
    }

    /** The owner ends the family: its members, applications and group go with it. */
    private fun dissolve(body: JSONObject): JSONObject {
        val (_, f) = ownerOf(body)
        server.families.remove(f.id)
        invitations.remove(f.id)
        return JSONObject()
    }

    /*************************************MEMBERS***************************************/

    /** A member as the member list shows one: role, level and exp in the family. */
    private fun familyMember(f: Family, a: LiveServerStandIn.Account, viewer: LiveServerStandIn.Account) =
        server.member(a, viewer).put("role", f.role(a.mid)).put("level_info", memberLevel(f, a.mid))
            .put("gold", memberExp[f.id]?.get(a.mid)?.values?.sum() ?: 0L)

    /** The members, owner and admins first, one page from offset (a count); applications waiting for the owner and admins. */
    private fun memberList(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        val all = f.members.sortedBy { when (f.role(it)) { 1 -> 0; 2 -> 1; else -> 2 } }.mapNotNull { server.accounts[it] }
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(list.map { familyMember(f, it, me) }), "family" to server.familyJson(f, me),
            "apply_count" to f.applicants.size.takeIf { f.role(me.mid) in 1..2 }, "more" to (start + list.size < all.size))
    }

    /** The applications waiting, for the owner and admins. */
    private fun applyList(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        if (f.role(me.mid) !in 1..2) throw Refused(ERR, "Only the family owner and admins can do this")
        val all = f.applicants.mapNotNull { server.accounts[it] }
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(list.map { server.member(it, me) }), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    /**
     * What the owner and admins do to a member or an application (action): 0 remove mid, 1 make
     * mid an admin, 2 make mid a member again (both the owner's alone), 3 accept mid's
     * application, 4 refuse it, 5 remove mids. Admins remove plain members only.
     */
    private fun operate(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        val myRole = f.role(me.mid)
        if (myRole !in 1..2) throw Refused(ERR, "Only the family owner and admins can do this")
        val action = body.optInt("action", -1)
        val mid = server.long(body, "mid")
        when (action) {
            0, 5 -> {
                val mids = if (action == 0) listOf(server.need(mid, "mid")) else server.areaOf<ChatRoutes>().ids(body, "mids")
                if (mids.isEmpty()) throw Refused(ERR, "Please choose who to remove")
                for (t in mids) {
                    if (t !in f.members) throw Refused(ERR, "This user is not in the family")
                    if (f.role(t) == 1 || (myRole == 2 && f.role(t) == 2)) throw Refused(ERR, "You cannot remove this member")
                }
                mids.forEach { f.members.remove(it); f.admins.remove(it) }
            }
            1, 2 -> {
                if (myRole != 1) throw Refused(ERR, "Only the family owner can do this")
                val t = server.need(mid, "mid")
                if (t !in f.members || t == f.owner) throw Refused(ERR, "This user is not a member of the family")
                if (action == 1) f.admins.add(t) else f.admins.remove(t)
            }
            3, 4 -> {
                val t = server.need(mid, "mid")
                if (!f.applicants.remove(t)) throw Refused(ERR, "This application has been handled")
                if (action == 3) {
                    val a = server.accounts[t] ?: throw Refused(ERR, "The user does not exist")
                    if (server.familyOf(a) != null) throw Refused(ERR, "This user has joined another family")
                    if (f.members.size >= LiveServerStandIn.FAMILY_MAX) { f.applicants.add(t); throw Refused(ERR, "This family is full") }
                    f.members.add(t)
                    server.families.values.forEach { it.applicants.remove(t) }
                }
            }
            else -> throw Refused(ERR, "Unknown action")
        }
        return JSONObject()
    }

    /**
     * A member invites t_mids to the family. Each invitee gets the invitation card (a chat message
     * of type 1017 from the inviter) unless from is 1, where the inviting chat sends the card
     * itself (ChatActivity.inviteChatGroup); the card is the answer's invite_card. An invitee
     * then joins whatever the join setting (FamilyDetailsActivity with invite_mid).
     */
    private fun invite(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        val invitees = server.areaOf<ChatRoutes>().ids(body, "t_mids").map { server.accounts[it] ?: throw Refused(ERR, "The user does not exist") }
        if (invitees.isEmpty()) throw Refused(ERR, "Please choose who to invite")
        if (invitees.any { it.mid in f.members }) throw Refused(ERR, "This user is already in the family")
        val card = server.obj("family" to server.familyBrief(f, me), "mid" to me.mid).toString()
        for (to in invitees) {
            invitations.getOrPut(f.id) { LinkedHashMap() }[to.mid] = me.mid
            if (body.optInt("from") != 1) server.sendMessage(server.obj("token" to body.optString("token"),
                "data" to server.obj("touser" to to.mid, "mtype" to MTYPE_INVITE_CARD, "content" to card)))
        }
        if (!didToday(f, me.mid, MISSION_INVITE)) credit(f, me.mid, MISSION_INVITE, INVITE_EXP)
        return server.obj("invite_card" to card)
    }

    /*************************************TASKS***************************************/

    /** The day's tasks as me sees them: 1 check in, 2 invite someone (opens the invite screen). */
    private fun missionList(f: Family, me: LiveServerStandIn.Account): List<JSONObject> {
        val group = server.groupEnterInfo(f, me)?.optJSONObject("group_info")?.optLong("group_id") ?: 0L
        return listOf(
            server.obj("mission_id" to MISSION_SIGN_IN, "mission_desc" to "Daily check-in", "mission_detail" to "Check in once a day",
                "exp" to SIGN_IN_EXP, "is_sign_in" to true, "status" to if (didToday(f, me.mid, MISSION_SIGN_IN)) 1 else 0),
            server.obj("mission_id" to MISSION_INVITE, "mission_desc" to "Invite a friend", "mission_detail" to "Invite someone to the family",
                "exp" to INVITE_EXP, "is_sign_in" to false, "status" to if (didToday(f, me.mid, MISSION_INVITE)) 1 else 0,
                "scheme" to "hiya://openFamilyInvite?family_id=${f.id}&type=${f.type}&role=${f.role(me.mid)}&group_id=$group"))
    }

    /** The first task me has not done today, else the check-in (the family page's task bar). */
    internal fun homeMission(f: Family, me: LiveServerStandIn.Account) =
        missionList(f, me).let { list -> list.firstOrNull { it.getInt("status") == 0 } ?: list.first() }

    /** FamilyMissionListActivity: the family and its level, me's exp today against the day's stages, the tasks. */
    private fun missions(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        return server.obj("cur_exp" to dayExp(f, me.mid), "family_info" to server.familyJson(f, me),
            "mission_list" to server.arr(missionList(f, me)),
            "point_list" to server.arr(DAY_STAGES.map { server.obj("exp" to it, "reward_dur" to 24 * 3600L) }))
    }

    /** Once a day a member checks in: exp for the member and the family. */
    private fun signIn(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        if (didToday(f, me.mid, MISSION_SIGN_IN)) throw Refused(ERR, "You have checked in today")
        credit(f, me.mid, MISSION_SIGN_IN, SIGN_IN_EXP)
        return JSONObject()
    }

    /*************************************TREASURY***************************************/

    /** Coins in the treasury: those of each points stage the family reached, less its red packets. */
    private fun coffer(f: Family) = COFFER_POINTS.filter { (exp[f.id] ?: 0L) >= it.first }.sumOf { it.second } - (spent[f.id] ?: 0L)

    private fun openingsLeft(f: Family) = COFFER_OPENINGS - (openings[f.id]?.count { it == today() } ?: 0)

    /** FamilyGoldDetailActivity and FamilyCofferCreateSheet: the treasury, its stages, what may go out today. */
    private fun cofferInfo(body: JSONObject): JSONObject {
        val (me, f) = memberIn(body)
        val points = exp[f.id] ?: 0L
        return server.obj("family" to server.familyJson(f, me), "coins" to coffer(f), "max_coins" to coffer(f),
            "cur_score" to points, "max_score" to COFFER_POINTS.last().first, "surplus_count" to openingsLeft(f),
            "today_add_coins" to (added[f.id]?.get(today()) ?: 0L),
            "input_level_list" to server.arr(listOf(2L, 3L, 4L, 5L)),
            "point_list" to server.arr(COFFER_POINTS.map { server.obj("score" to it.first, "coins" to it.second) }))
    }

    /**
     * The owner opens the treasury as a red packet for members of level or more: type 0 coins
     * shared at random among quantity members, type 1 a list of (level, quantity, coins each).
     * Status 1 when the treasury holds less (FamilyCofferCreateSheet's message), else 0; the
     * packet waits in the owner's room, if the owner has one,
     * and that room hears it.
     */
    private fun cofferSend(body: JSONObject): JSONObject {
        val (me, f) = ownerOf(body)
        if (openingsLeft(f) <= 0) throw Refused(ERR, "The treasury can be opened $COFFER_OPENINGS times a day")
        val type = body.optInt("type")
        val shares = body.optJSONArray("list") ?: server.str(body, "list")?.let { JSONArray(it) }
        val (coins, quantity) = if (type == 1) {
            val list = shares ?: throw Refused(ERR, "Please fill in each level")
            val rows = (0 until list.length()).map { list.getJSONObject(it) }
            rows.sumOf { it.optLong("coins") * it.optLong("quantity") } to rows.sumOf { it.optLong("quantity") }
        } else body.optLong("coins") to body.optLong("quantity")
        if (coins <= 0 || quantity <= 0) throw Refused(ERR, "Please fill in the coins and how many")
        if (quantity > f.members.size) throw Refused(ERR, "More packets than members")
        if (type == 0 && coins < quantity) throw Refused(ERR, "At least 1 coin a packet")
        if (coins > coffer(f)) return server.obj("status" to 1)
        spent.merge(f.id, coins, Long::plus)
        openings.getOrPut(f.id) { ArrayList() }.add(today())
        val room = server.rooms.values.firstOrNull { it.owner == f.owner }
        val p = CofferPacket(nextRid++, f.id, me.mid, coins, quantity, body.optLong("level", 2), type, shares.takeIf { type == 1 }, room?.id ?: 0L, server.seconds())
        // Type 1: each level's row, its quantity of shares; type 0: at least 1 coin a share, the rest dealt at random.
        if (type == 1) (0 until shares!!.length()).map { shares.getJSONObject(it) }.forEach { r -> repeat(r.optInt("quantity")) { p.left += r.optLong("level") to r.optLong("coins") } }
        else MutableList(quantity.toInt()) { 1L }.apply { repeat((coins - quantity).toInt()) { this[random.nextInt(size)]++ } }.forEach { p.left += p.minLevel to it }
        packets.add(p)
        // The room hears it (878, GoldOpenSheet's CofferJson).
        room?.let { server.push(it, 878, server.obj("family" to server.familyJson(f, me), "room_id" to it.id, "coins" to coins, "min_level" to p.minLevel, "rid" to p.rid)) }
        return server.obj("status" to 0)
    }

    /**
     * GoldOpenSheet's Open: a share of the room's newest treasury packet, into the coins of a member of its family whose
     * level reaches the share's; status 1 (the sheet's "You didn't get it") to others, to one who took a share and when
     * none is left. The last share taken, the room hears the packet gone (879).
     */
    private fun cofferRecv(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val p = roomPacket(body)
        val f = server.families[p.familyId]
        val level = f?.let { memberLevel(it, me.mid).getLong("level") } ?: 0L
        val share = p.left.filter { level >= it.first }.maxByOrNull { it.first }
        if (f == null || me.mid !in f.members || me.mid in p.grabbed || share == null) return server.obj("status" to 1, "coins" to 0)
        p.left.remove(share)
        p.grabbed[me.mid] = share.second
        me.coins += share.second
        if (p.left.isEmpty()) server.rooms[p.roomId]?.let { server.push(it, 879, server.obj("rid" to p.rid)) }
        return server.obj("status" to 0, "coins" to share.second)
    }

    /** FamilyRedGoldsActivity: the room's newest treasury packet and who took what, the best share marked once all are taken. */
    private fun cofferDetail(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val p = roomPacket(body)
        val best = p.grabbed.maxByOrNull { it.value }?.key.takeIf { p.left.isEmpty() }
        val list = p.grabbed.map { (mid, coins) -> server.obj("id" to mid, "name" to server.accounts.getValue(mid).name, "recv_time" to p.ct, "recv_coins" to coins, "is_best" to (mid == best)) }
        return server.obj("red_packet_info" to server.obj("rid" to p.rid, "room_id" to p.roomId, "coins" to p.coins, "number" to p.quantity,
            "receive_number" to p.grabbed.size, "remain_coins" to p.left.sumOf { it.second }, "status" to if (p.left.isEmpty()) 1 else 0,
            "family" to server.families[p.familyId]?.let { server.familyJson(it, me) }), "more" to 0, "offset" to "",
            "result" to server.obj("has_recv" to (me.mid in p.grabbed), "recv_coins" to (p.grabbed[me.mid] ?: 0L), "list" to server.arr(list)))
    }

    private fun roomPacket(body: JSONObject) = packets.lastOrNull { it.roomId != 0L && it.roomId == server.long(body, "room_id") }
        ?: throw Refused(ERR, "The treasury's red packet does not exist")

    /*************************************MEDALS AND ROOMS***************************************/

    private fun medalJson(level: Int, ct: Long) = server.obj("medal" to server.obj("name" to "Lv$level family",
        "ct" to java.time.Instant.ofEpochSecond(ct).atZone(ZoneOffset.UTC).toLocalDate().toString(), "season" to 1))

    /** The family's medals, newest first, a page from offset. */
    private fun medalList(body: JSONObject): JSONObject {
        val f = server.familyIn(body)
        server.caller(body)
        val all = medals[f.id].orEmpty().reversed()
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("medal_list" to server.arr(list.map { medalJson(it.first, it.second) }), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    /**
     * What the family's page adds by kind: 0 its rooms (those of its members, live first, with
     * the members in each), 3 its medals; always the task bar for members and me's level.
     */
    internal fun homeParts(f: Family, me: LiveServerStandIn.Account, body: JSONObject): JSONObject {
        val parts = server.obj("mission" to if (me.mid in f.members) homeMission(f, me) else null,
            "medal_cnt" to medals[f.id].orEmpty().size,
            "medal_list" to server.arr(medals[f.id].orEmpty().reversed().take(MEDALS_SHOWN).map { medalJson(it.first, it.second) }))
        server.accounts[me.mid]?.let { parts.put("my_info", server.member(it, me).put("level_info", memberLevel(f, me.mid))) }
        if (body.optInt("kind") == 0) {
            val rooms = server.rooms.values.filter { it.owner in f.members }.sortedByDescending { it.online.size }
            val start = body.optInt("offset")
            val list = rooms.drop(start).take(LiveServerStandIn.PAGE)
            parts.put("list", server.arr(list.map { r -> server.obj("room_info" to server.roomJson(r),
                "room_members" to server.arr(r.online.filter { it in f.members }.mapNotNull { server.accounts[it] }.map { server.member(it, me) })) }))
            parts.put("offset", start + list.size).put("more", start + list.size < rooms.size)
        }
        return parts
    }

    companion object {
        const val MTYPE_INVITE_CARD = 1017
        const val MISSION_SIGN_IN = 1
        const val MISSION_INVITE = 2
        const val SIGN_IN_EXP = 10L
        const val INVITE_EXP = 20L
        const val COFFER_OPENINGS = 3
        const val MEDALS_SHOWN = 5

        /** The points each level from Lv2 needs (Lv1 at 0). */
        val LEVEL_EXP = listOf(0L, 10L, 100L, 500L, 2000L)

        /** A member's exp stages in a day. */
        val DAY_STAGES = listOf(10L, 30L, 60L)

        /** The treasury's stages: the family's points, and the coins reaching them puts in. */
        val COFFER_POINTS = listOf(10L to 500L, 100L to 2000L, 500L to 5000L)
    }
}

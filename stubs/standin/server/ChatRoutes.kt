package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused

/**
 * The stand-in server's paths for private and family group chat beyond the shared one-to-one sessions.
 */
internal class ChatRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // quick phrases
        "/live/misc/common_words" to ::commonWords,
        "/live/misc/quick_msg_list" to ::quickMessages,
        // folded sessions and notifications
        "/chat/read_bulk" to ::readBulk,
        "/live/misc/turn_off_disturb_msg" to { body -> tipsOff.getOrPut(server.caller(body).mid) { HashSet() }.add(server.need(server.int(body, "type"), "type")); JSONObject() },
        "/live/account/get_online_status" to ::onlineStatus,
        "/push/list_sys" to ::notifications,
        // chat actions
        "/live/user/block" to { body -> block(body, true) },
        "/live/user/unblock" to { body -> block(body, false) },
        "/live/misc/join_dice" to ::joinDice,
        // family group chat
        "/live/group/get_group_enter_info" to { body -> server.caller(body).let { me -> groupIn(body, me).let { (g, f) -> server.obj("group_enter_info" to enterInfo(g, f, me)) } } },
        "/live/group/read_red_dot" to ::readGroup,
        "/live/group/msg_list" to ::groupMessages,
        "/live/group/say" to { body -> groupSay(body, 1, server.str(body, "text").orEmpty()) },
        "/live/group/common_say" to { body -> groupSay(body, body.optInt("type"), server.need(server.str(body, "text"), "text")) },
        "/live/group/at_list" to { body -> memberList(body) { g, f, _ -> f.members } },
        // With a group: whom to invite to it; without (the room share sheet): everyone chatted with.
        "/live/group/recently_chat_list" to { body -> if (server.long(body, "group_id") == null) recentChats(body) else memberList(body) { _, f, me -> chattedWith(me) - f.members } },
        "/live/group/user_info" to ::groupUserInfo,
        "/live/group/mute" to { body -> mute(body, true) },
        "/live/group/unmute" to { body -> mute(body, false) },
        "/live/group/mute_manage" to ::muteManage,
        "/live/group/update_user_setting" to { body -> server.caller(body).let { me -> groupIn(body, me).first.settings[me.mid] = body.optInt("gmsg_setting") }; JSONObject() }
    )

    /** The family's group chat as me enters it, for members only (family pages, session syncs). */
    internal fun memberEnterInfo(f: LiveServerStandIn.Family, me: LiveServerStandIn.Account) =
        if (me.mid in f.members) enterInfo(groupOf(f), f, me) else null

    /*************************************FAMILY GROUP CHAT***************************************/

    /**
     * A family's group chat; its members are the family's. The owner mutes members, or everyone
     * but the owner (muteAll). Messages are GroupHandler's ChatGroupMsgJson, oldest first.
     */
    internal class Group(val id: Long, val familyId: Long, val ct: Long) {
        var muteAll = false
        val muted = LinkedHashSet<Long>()
        val messages = ArrayList<JSONObject>()
        val readUpTo = HashMap<Long, Long>()
        val settings = HashMap<Long, Int>()
    }

    private val groups = LinkedHashMap<Long, Group>()
    private var nextGroupMsgId = 1L

    /** The family's group, made with the family's first look at it. */
    private fun groupOf(f: LiveServerStandIn.Family) =
        groups.values.firstOrNull { it.familyId == f.id } ?: Group(GROUP_BASE + f.id, f.id, server.seconds()).also { groups[it.id] = it }

    /** The group of group_id and its family; only members may use it. */
    private fun groupIn(body: JSONObject, me: LiveServerStandIn.Account): Pair<Group, LiveServerStandIn.Family> {
        val g = groups[server.need(server.long(body, "group_id"), "group_id")] ?: throw Refused(ERR, "The group does not exist")
        val f = server.families[g.familyId] ?: throw Refused(ERR, "The family has been dissolved")
        if (me.mid !in f.members) throw Refused(ERR, "You are not a member of this family")
        return g to f
    }

    private fun groupJson(g: Group, f: LiveServerStandIn.Family, me: LiveServerStandIn.Account) = server.obj(
        "group_id" to g.id, "family_id" to f.id, "show_id" to g.id.toString(), "mid" to f.owner, "name" to f.name, "desc" to f.desc,
        "cover" to server.obj("id" to f.coverId), "max_user_cnt" to LiveServerStandIn.FAMILY_MAX, "cur_user_cnt" to f.members.size,
        "mute" to if (g.muteAll) 1 else 0, "gmsg_setting" to (g.settings[me.mid] ?: 0), "ct" to g.ct
    )

    private fun enterInfo(g: Group, f: LiveServerStandIn.Family, me: LiveServerStandIn.Account): JSONObject {
        val unread = g.messages.filter { it.getLong("id") > (g.readUpTo[me.mid] ?: 0L) && it.getLong("from_mid") != me.mid }
        return server.obj("has_group" to true, "group_info" to groupJson(g, f, me), "unread_cnt" to unread.size, "unread_msg" to unread.lastOrNull(),
            "red_dot" to unread.isNotEmpty(), "gmsg_setting" to (g.settings[me.mid] ?: 0), "family_info" to server.familyBrief(f, me), "top_status" to 0)
    }

    private fun readGroup(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val (g, _) = groupIn(body, me)
        g.readUpTo[me.mid] = g.messages.lastOrNull()?.getLong("id") ?: 0L
        return JSONObject()
    }

    /** One page of messages before offset (an id; 0 the newest), oldest first; mute says the caller is muted. */
    private fun groupMessages(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val (g, f) = groupIn(body, me)
        val before = body.optLong("offset").takeIf { it > 0 } ?: Long.MAX_VALUE
        val older = g.messages.filter { it.getLong("id") < before }
        val page = older.takeLast(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(page), "offset" to page.firstOrNull()?.getLong("id"), "more" to (older.size > page.size),
            "active_room_count" to server.rooms.values.count { r -> r.owner in f.members && r.online.isNotEmpty() }, "mute" to (me.mid in g.muted))
    }

    /**
     * A member's message of type (1 text, 2 picture, 1005 gift, 1012 voice ...; kept as 10000 +
     * type), refused while the member is muted or everyone but the owner is; every member's group
     * socket hears it (GroupHandler type 10101), the sender's too.
     */
    internal fun groupSay(body: JSONObject, type: Int, text: String): JSONObject {
        val me = server.caller(body)
        val (g, f) = groupIn(body, me)
        if (me.mid in g.muted) throw Refused(ERR, "You have been muted in this group")
        if (g.muteAll && me.mid != f.owner) throw Refused(ERR, "Only the administrator can speak now")
        val at = ids(body, "mids").mapNotNull { server.accounts[it] }
        val all = body.optBoolean("is_all") && me.mid == f.owner
        if (text.isBlank() && at.isEmpty() && !all) throw Refused(ERR, "text is missing")
        val msg = server.obj("id" to nextGroupMsgId++, "msg" to text, "type" to GROUP_TYPE_BASE + type, "from_mid" to me.mid, "from_member" to server.member(me, null),
            "ct" to server.seconds(), "group_id" to g.id, "group_name" to f.name, "at_members" to server.arr(at.map { server.member(it, null) }), "is_all" to all)
        g.messages.add(msg)
        g.readUpTo[me.mid] = msg.getLong("id")
        server.pushToGroups(f.members, GROUP_CHAT_PUSH, msg)
        return server.obj("msg" to msg)
    }

    /** A list of ids as the app sends it: a JSON array, or a List put into a JSONObject (its text, "[1, 2]"). */
    internal fun ids(body: JSONObject, name: String): List<Long> {
        val a = body.optJSONArray(name) ?: server.str(body, name)?.let { try { org.json.JSONArray(it) } catch (e: org.json.JSONException) { null } } ?: return emptyList()
        return (0 until a.length()).map { a.optLong(it) }
    }

    /** Whom the caller has had private messages with, newest first. */
    private fun chattedWith(me: LiveServerStandIn.Account): Set<Long> =
        server.messages.reversed().filter { it.from == me.mid || it.to == me.mid }.map { if (it.from == me.mid) it.to else it.from }.toCollection(LinkedHashSet())

    /** Whom the caller chatted with, most recent first, one page from offset; the first page has the groups of the caller's families too. */
    private fun recentChats(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val all = chattedWith(me).mapNotNull { server.accounts[it] }
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE).map { server.member(it, me) }
        val groups = if (start > 0) emptyList() else server.families.values.filter { me.mid in it.members }.map { groupJson(groupOf(it), it, me) }
        return server.obj("list" to server.arr(list), "group_list" to server.arr(groups), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    /** A page of members picked by of, key matching a name or id, from offset (a count). */
    private fun memberList(body: JSONObject, of: (Group, LiveServerStandIn.Family, LiveServerStandIn.Account) -> Set<Long>): JSONObject {
        val me = server.caller(body)
        val (g, f) = groupIn(body, me)
        val key = server.str(body, "key")
        val all = of(g, f, me).mapNotNull { server.accounts[it] }.filter { key == null || it.name?.contains(key, true) == true || it.mid.toString() == key }
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE).map { server.member(it, me) }
        return server.obj("list" to server.arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    private fun memberInfo(g: Group, a: LiveServerStandIn.Account) =
        server.obj("id" to a.mid, "name" to a.name, "avatar_urls" to a.avatarId.takeIf { it > 0 }?.let { server.obj("id" to it) }, "mute" to if (a.mid in g.muted) 1 else 0)

    /** The member card: the member, their family role and whether they are muted here. */
    private fun groupUserInfo(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val (g, f) = groupIn(body, me)
        val t = server.accounts[server.need(server.long(body, "t_mid"), "t_mid")]?.takeIf { it.mid in f.members } ?: throw Refused(ERR, "This user is not in the group")
        return server.obj("member" to server.member(t, me), "family" to server.familyBrief(f, t), "group_member_info" to memberInfo(g, t))
    }

    /** The owner mutes (or unmutes) one member (t_mid) or, with all 1, everyone but the owner. */
    private fun mute(body: JSONObject, on: Boolean): JSONObject {
        val me = server.caller(body)
        val (g, f) = groupIn(body, me)
        if (me.mid != f.owner) throw Refused(ERR, "Only the administrator can do this")
        if (body.optInt("all") == 1) g.muteAll = on else {
            val t = server.need(server.long(body, "t_mid"), "t_mid")
            if (t !in f.members) throw Refused(ERR, "This user is not in the group")
            if (t == f.owner) throw Refused(ERR, "The administrator cannot be muted")
            if (on) g.muted.add(t) else g.muted.remove(t)
        }
        return JSONObject()
    }

    private fun muteManage(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val (g, _) = groupIn(body, me)
        return server.obj("all" to g.muteAll, "list" to server.arr(g.muted.mapNotNull { server.accounts[it] }.map { memberInfo(g, it) }))
    }

    /*************************************FOLDED SESSIONS AND NOTIFICATIONS***************************************/

    /** The banners over folded sessions each user closed (turn_off_disturb_msg's type). */
    internal val tipsOff = HashMap<Long, MutableSet<Int>>()

    /** Marks each listed session ({"session_id", "msgid"}) of the caller read up to msgid. */
    private fun readBulk(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val list = body.optJSONArray("data") ?: throw Refused(ERR, "data is missing")
        for (i in 0 until list.length()) {
            val item = list.optJSONObject(i) ?: continue
            val sessionId = item.optLong("session_id")
            if (server.messages.none { it.sessionId == sessionId && (it.from == me.mid || it.to == me.mid) }) throw Refused(ERR, "The session does not exist")
            val key = "$sessionId-${me.mid}"
            server.readUpTo[key] = maxOf(server.readUpTo[key] ?: 0L, item.optLong("msgid"))
        }
        return JSONObject()
    }

    /** Which of mids were online lately (their app's heartbeat). */
    private fun onlineStatus(body: JSONObject): JSONObject {
        server.caller(body)
        val online = ids(body, "mids").filter { mid -> server.accounts[mid]?.let { System.currentTimeMillis() - it.lastHeartbeat < LiveServerStandIn.ONLINE_MS } == true }
        return server.obj("online_mids" to server.arr(online))
    }

    /**
     * The caller's system notifications, newest first: a follow (kind 1) by each fan, with the fan
     * as the caller sees them (atted: whether the caller follows back); one page from last_id (the
     * offset the previous page gave, a count; empty for the first).
     */
    private fun notifications(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val all = server.fans(me).reversed().mapNotNull { server.accounts[it] }
        val start = body.optString("last_id").toIntOrNull() ?: 0
        val list = all.drop(start).take(LiveServerStandIn.PAGE).map { server.obj("kind" to 1, "atted_user" to server.member(it, me)) }
        return server.obj("list" to server.arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    /*************************************BLOCKS***************************************/

    /**
     * The caller blocks (or unblocks) block_id; blocking also ends the caller's follow of them.
     * The server's messages refuse a blocked pair either way.
     */
    private fun block(body: JSONObject, on: Boolean): JSONObject {
        val me = server.caller(body)
        val other = server.accounts[server.need(server.long(body, "block_id"), "block_id")] ?: throw Refused(ERR, "The user does not exist")
        if (other === me) throw Refused(ERR, "You cannot block yourself")
        if (on) {
            server.blocks.getOrPut(me.mid) { LinkedHashSet() }.add(other.mid)
            server.follows[me.mid]?.remove(other.mid)
        } else server.blocks[me.mid]?.remove(other.mid)
        return JSONObject()
    }

    /*************************************DICE***************************************/

    /** A chat dice game: started by from for to, joined by to through the starter's dice message. */
    internal class Dice(val from: Long, val to: Long) {
        var messageId = 0L
        var joined = false
        var fromPoints = 0
        var toPoints = 0
    }

    /** Games by starter and other side; one open game per pair and direction. */
    internal val dice = LinkedHashMap<Pair<Long, Long>, Dice>()

    /**
     * With to_uid alone the caller starts a game (the app then sends its dice message, type
     * 1042); with id, the message's receiver joins it: both dice are rolled and the result (type
     * 1043) goes into their chat.
     */
    private fun joinDice(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val id = server.long(body, "id")
        if (id == null) {
            val to = server.accounts[server.need(server.long(body, "to_uid"), "to_uid")] ?: throw Refused(ERR, "The user does not exist")
            if (server.blockRelation(me, to) != 0) throw Refused(ERR, "You cannot play with this user")
            dice[me.mid to to.mid] = Dice(me.mid, to.mid)
            return JSONObject()
        }
        val m = server.messages.firstOrNull { it.id == id && it.mtype == MTYPE_DICE } ?: throw Refused(ERR, "The game does not exist")
        if (m.to != me.mid) throw Refused(ERR, "This game is not for you")
        val game = dice[m.from to m.to]?.takeIf { it.messageId == 0L || it.messageId == id } ?: throw Refused(ERR, "The game has ended")
        if (game.joined) throw Refused(ERR, "You have joined this game")
        game.messageId = id
        game.joined = true
        game.fromPoints = (1..6).random()
        game.toPoints = (1..6).random()
        val result = server.obj("from_mid" to m.from, "to_mid" to m.to, "from_points" to game.fromPoints, "to_points" to game.toPoints, "extra" to 0)
        server.messages.add(LiveServerStandIn.Message(server.nextMsgId++, m.sessionId, me.mid, m.from, MTYPE_DICE_RESULT, result.toString(), server.seconds()))
        return JSONObject()
    }

    /*************************************QUICK PHRASES***************************************/

    internal class Word(val id: Long, val text: String)

    /** Each user's own quick phrases, oldest first. */
    private val words = HashMap<Long, MutableList<Word>>()
    private var nextWordId = 1L

    private fun wordJson(w: Word, typ: Int) = server.obj("id" to w.id, "msg" to w.text, "typ" to typ)

    /**
     * The caller's own phrases: type 1 lists them, 2 adds content, 3 deletes the one with id.
     */
    private fun commonWords(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val mine = words.getOrPut(me.mid) { ArrayList() }
        when (body.optInt("type")) {
            1 -> {}
            2 -> {
                val text = server.need(server.str(body, "content"), "content")
                if (text.length > WORD_MAX) throw Refused(ERR, "The phrase is too long")
                if (mine.size >= WORDS_MAX) throw Refused(ERR, "You can keep up to $WORDS_MAX phrases")
                mine.add(Word(nextWordId++, body.optString("content")))
            }
            3 -> if (!mine.removeIf { it.id == body.optLong("id") }) throw Refused(ERR, "The phrase does not exist")
            else -> throw Refused(ERR, "type is not valid")
        }
        return server.obj("switch_status" to 0, "list" to server.arr(mine.map { wordJson(it, 1) }))
    }

    /**
     * The row over a chat's input: the caller's own phrases (typ 1), then the starter greetings
     * (typ 0); switch_status 1 once the caller closed the row for this chat.
     */
    private fun quickMessages(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val to = server.need(server.long(body, "mid"), "mid")
        val list = words[me.mid].orEmpty().map { wordJson(it, 1) } + STARTER_WORDS.mapIndexed { i, w -> server.obj("id" to -(i + 1L), "msg" to w, "typ" to 0) }
        return server.obj("switch_status" to (server.switchOf(me, "quick_msg_show", to) ?: 0), "list" to server.arr(list))
    }

    companion object {
        const val GROUP_BASE = 100000L
        const val GROUP_TYPE_BASE = 10000
        const val GROUP_CHAT_PUSH = 10101
        const val MTYPE_DICE = 1042
        const val MTYPE_DICE_RESULT = 1043
        const val WORD_MAX = 100
        const val WORDS_MAX = 20

        /** Greetings every chat offers before the user adds phrases of their own. */
        val STARTER_WORDS = listOf("Hi!", "Nice to meet you")
    }
}

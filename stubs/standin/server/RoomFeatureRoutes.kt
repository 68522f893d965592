package standin.server

import org.json.JSONArray
import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused
import standin.server.LiveServerStandIn.Room

/**
 * The stand-in server's paths for live rooms: gifts, rewards, red packets, music, broadcast, PK, KTV, modes, games and share.
 */
internal class RoomFeatureRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    init {
        server.detailHooks += ::decorate
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // gifts
        "/live/gift/get_gifts_list" to ::giftList,
        "/live/gift/send_gift" to ::sendGift,
        // red packets, the lucky bag
        "/live/room/red_packet_homepage" to ::redHome,
        "/live/room/send_red_packet" to ::sendRedPacket,
        "/live/room/red_packet_list" to ::redPacketList,
        "/live/room/recv_red_packet" to ::recvRedPacket,
        "/live/room/get_red_packet_info" to ::redPacketInfo,
        // reward pop-ups
        "/live/room/banner_list" to ::bannerList,
        "/live/misc/time_limited_rights_popup" to ::rightsPopup,
        "/live/room/read_upgrade_msg" to { body -> server.inRoom(body).let { (me, room) -> upgradeRead[room.id to me.mid] = roomLevel(room) }; JSONObject() },
        "/live/misc/first_recharge_popup" to ::firstChargePopup,
        "/live/room/subscribe_activity" to ::subscribeActivity,
        "/gamestore/common/new_user_chips_reward" to ::newUserChips,
        "/live/activity/anchor_puttask_get_entrance_data" to ::anchorTasks,
        // PK inside a room
        "/live/pknew/preparepk" to ::preparePk,
        "/live/pknew/startpk" to ::startPk,
        "/live/pknew/closepk" to ::closePk,
        // room broadcasts
        "/live/room/get_broadcast" to ::getBroadcast,
        "/live/room/post_broadcast" to ::postBroadcast,
        "/live/room/onlookers_list" to ::onlookersList,
        "/live/room/invite_onlookers" to ::inviteOnlookers,
        // share a room with a friend
        "/live/group/share_room" to ::shareRoom,
        // KTV: the song catalogue and each room's queue
        "/live/song/song_list" to ::songList,
        "/live/song/song_search" to ::songSearch,
        "/live/song/choose_song" to ::chooseSong,
        // a user's own song, uploaded from the pick-song sheet
        "/live/song/upload_song" to ::uploadSong,
        "/live/song/end" to ::songEnd,
        "/live/song/heartbeat" to { body -> server.inRoom(body); JSONObject() }
    )

    /*************************************GIFTS***************************************/

    /**
     * A gift of the catalogue an operator sets up; type 0 plays no full-screen effect. There is no
     * art here: show_url names the effect file the app looks for, and the panel shows its
     * placeholder for the missing picture.
     */
    class Gift(val id: Long, val name: String, val cost: Long, val type: Int = 0)

    /** A gift sent: cnt of it from one account to another, in a room, the coins it cost and when (seconds). */
    class Sent(val roomId: Long, val from: Long, val to: Long, val giftId: Long, val cnt: Int, val coins: Long, val at: Long = System.currentTimeMillis() / 1000)

    val gifts = listOf(Gift(1, "Rose", 10), Gift(2, "Heart", 100), Gift(3, "Castle", 5000))
    val sent = ArrayList<Sent>()

    fun giftJson(g: Gift) = server.obj(
        "id" to g.id, "name" to g.name, "cost" to g.cost, "type" to g.type, "gift_type" to 0, "status" to 1,
        "show_url" to "gift_${g.id}.svga", "enable_send_cnts" to server.arr(listOf(1, 10, 99))
    )

    /** The coins the gifts a member got in a room are worth, which the member's seat shows. */
    fun received(roomId: Long, mid: Long) = sent.filter { it.roomId == roomId && it.to == mid }.sumOf { it.coins }

    /**
     * The gift panel: one tab of the catalogue, the caller's coins, the member the panel opened
     * for (target_mid) and the room's seats to pick receivers from.
     */
    fun giftList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val target = server.long(body, "target_mid")?.let { server.accounts[it] }
        val room = server.long(body, "room_id")?.let { server.rooms[it] }
        return server.obj(
            "gifts" to server.arr(listOf(server.obj("tab_id" to 1, "tab" to "Gifts", "list" to server.arr(gifts.map { giftJson(it) })))),
            "coins" to me.coins,
            "member" to target?.let { server.member(it, me) },
            "mic_room_info" to room?.let { server.roomDetail(it, me).getJSONObject("mic_room_info") }
        )
    }

    /**
     * cnt of a gift to each of to_mids, who must be in the room: paid from the sender's coins,
     * kept, and heard by the room as a gift (100). Too few coins sends nothing and answers status
     * 2 with what is missing (recharge_num), which the app takes to its recharge prompt. Sent with
     * no room (a private chat) it goes to the one member named, kept with room 0; the app
     * says it in the chat itself.
     */
    fun sendGift(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.long(body, "room_id")?.takeIf { it > 0 }?.let { server.inRoom(body).second }
        val gift = gifts.firstOrNull { it.id == body.optLong("gift_id") } ?: throw Refused(ERR, "This gift is not available")
        val cnt = body.optInt("cnt", 1).takeIf { it > 0 } ?: throw Refused(ERR, "cnt is not valid")
        val to = body.optJSONArray("to_mids").orEmpty().map { mid ->
            server.accounts[mid]?.takeIf { room == null || it.mid in room.online } ?: throw Refused(ERR, "This user is not in the room")
        }.distinct()
        if (to.isEmpty() || (room == null && to.size > 1)) throw Refused(ERR, "Please choose who gets the gift")
        val cost = gift.cost * cnt * to.size
        if (me.coins < cost) return server.obj("status" to 2, "coins" to me.coins, "recharge_num" to cost - me.coins)
        me.coins -= cost
        to.forEach { server.area<ProfileRoutes>().gave(me, it, gift.cost * cnt) }
        if (room == null) {
            sent.add(Sent(0, me.mid, to[0].mid, gift.id, cnt, cost))
            return server.obj("status" to 1, "coins" to me.coins, "max_cnt" to cnt, "content" to "${gift.name} x$cnt")
        }
        val before = roomLevel(room)
        to.forEach { sent.add(Sent(room.id, me.mid, it.mid, gift.id, cnt, gift.cost * cnt)) }
        pushGift(room, me, to, gift, cnt)
        server.area<RoomPkRoutes>().gave(room, me, cost)
        server.area<RocketRoutes>().gave(room, me, cost)
        // Enough gifts raise the room a level, which its members hear (854) as the upgrade notice.
        val level = roomLevel(room)
        pks[room.id]?.takeIf { it.status == 1 }?.let { pk ->
            to.forEach { a -> pk.teamOf(room, a.mid)?.let { pk.scores[a.mid] = (pk.scores[a.mid] ?: 0L) + gift.cost * cnt } }
            server.push(room, 20006, pkJson(room, pk))
        }
        if (level > before) server.push(room, 854, server.obj("level" to level, "unlock_map" to server.obj("en" to "Level $level: ${level + 8} seats and a new theme")))
        return server.obj("status" to 1, "coins" to me.coins, "max_cnt" to cnt, "content" to "${gift.name} x$cnt")
    }

    /** The room's level: how many of ROOM_LEVELS the coins of all gifts in it have reached. */
    fun roomLevel(room: Room): Int {
        val income = sent.filter { it.roomId == room.id }.sumOf { it.coins }
        return ROOM_LEVELS.count { income >= it }
    }

    /**
     * The room's banner data: which reward pop-ups the caller is offered. The time-limited rights
     * pack is offered to whoever has not bought it (nobody can here: purchases answer unpaid);
     * the first-recharge pack to whoever has no paid order yet; the new-user missions' banner
     * (user_mission_acti 1) to whoever is on them (HomeRoutes.MISSIONS) and has not taken their
     * reward, with user_mission_com_nums 1 once all are done and the reward waits.
     */
    fun bannerList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val home = server.area<HomeRoutes>()
        val onMissions = home.offered(me, HomeRoutes.MISSIONS) && me.mid !in home.missionRewarded
        val done = onMissions && home.missionList(me).all { it == 1 }
        return server.obj("first_pay" to 0, "user_mission_acti" to if (onMissions) 1 else 0, "user_mission_com_nums" to if (done) 1 else 0,
            "is_right_pack_popup" to true, "is_first_recharge_pop" to unpaid(me))
    }

    /** The hosts an operator put on the anchor tasks' list, whose rooms show the entrance to the task page. */
    val taskHosts = HashSet<Long>()

    fun anchorTasks(body: JSONObject): JSONObject {
        val me = server.caller(body)
        return server.obj("is_whitelist" to (me.mid in taskHosts), "task_url" to server.web.page("anchor_tasks") + "?from=room")
    }

    /** Whether an account has no paid (confirmed) order yet. */
    fun unpaid(a: Account) = server.area<WalletRoutes>().orders.values.none { it.mid == a.mid && it.confirmed }

    /**
     * The first-recharge pack: FIRST_CHARGE_PRODUCT's coins at a first price, with six gifts (each
     * with its picture on the file host), for one who has not paid yet; once paid, no gifts (the app
     * shows the pack only with more than five).
     */
    fun firstChargePopup(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val gifts = if (unpaid(me)) gifts.map { it.name to "x3" } + listOf("Golden frame" to "7 days", "Sports car" to "7 days", "VIP" to "3 days") else emptyList()
        server.web.cdn["first_charge.png"] = server.web.png(0xFFB300)
        return server.obj("official_product_id" to FIRST_CHARGE_PRODUCT, "price" to "$0.99", "original_price" to "$1.99",
            "pri_list" to server.arr(gifts.map { (name, desc) ->
                server.obj("icon" to server.url + WebRoutes.CDN_PATH + "first_charge.png", "name" to name, "reward_desc" to desc) }),
            "rule_list" to server.arr(listOf("600 coins and six gifts", "For your first recharge only")))
    }

    /**
     * An operator offers the first-recharge pack in a room: its members who have not paid yet hear
     * it (1036) and their app shows the pack if its banner data lets it.
     */
    fun offerFirstCharge(roomId: Long) = synchronized(server) {
        val d = server.obj("type" to 1036, "id" to roomId, "s_t" to System.currentTimeMillis(), "data" to server.obj("room_id" to roomId))
        server.clients.filter { it.roomId == roomId && unpaid(it.me) }.forEach { it.send(LiveServerStandIn.T_POLL, d) }
    }

    /** The operator's switch (config new_home_switch) that has a game room give new users their chips. */
    var newUserChipsOn = false

    fun config(c: JSONObject) {
        c.put("new_home_switch", newUserChipsOn)
    }

    /** The game chips each account got as a new user: NEW_USER_CHIPS, once. */
    val chips = HashMap<Long, Int>()

    fun newUserChips(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val given = if (me.mid in chips) 0 else NEW_USER_CHIPS.also { chips[me.mid] = it }
        return server.obj("new_user_reward_num" to given)
    }

    /** An activity an operator sets up for a room, starting at st (seconds), which its members subscribe to. */
    class Activity(val aid: Long, val title: String, val slogan: String, val st: Long) {
        val subscribers = LinkedHashSet<Long>()
    }

    /** Each room's activity, which the room's messages show on entry. */
    val activities = HashMap<Long, Activity>()

    fun activityJson(a: Activity, viewer: Account?) = server.obj("aid" to a.aid, "title" to a.title, "slogan" to a.slogan, "st" to a.st,
        "link" to server.web.page("activities") + "?aid=${a.aid}", "is_subscribe" to (viewer?.mid in a.subscribers), "subscribe_cnt" to a.subscribers.size)

    /** kind 0 subscribes the caller to the activity aid, 1 takes it back; each only once. */
    fun subscribeActivity(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val a = activities.values.firstOrNull { it.aid == server.long(body, "aid") } ?: throw Refused(ERR, "The activity does not exist")
        when (server.int(body, "kind")) {
            0 -> if (!a.subscribers.add(me.mid)) throw Refused(ERR, "You subscribed already")
            1 -> if (!a.subscribers.remove(me.mid)) throw Refused(ERR, "You have not subscribed")
            else -> throw Refused(ERR, "kind is not valid")
        }
        return JSONObject()
    }

    /** The time-limited rights pack: three gifts for a Play product, shown as a box to open. */
    fun rightsPopup(body: JSONObject): JSONObject {
        server.caller(body)
        val packs = listOf("Rose x10" to "10 roses", "Heart x2" to "2 hearts", "VIP 3 days" to "3 days")
        return server.obj("official_product_id" to RIGHTS_PRODUCT, "is_popup" to true, "original_price" to "$4.99", "price" to "0.99",
            "gift_packs" to server.arr(packs.map { (name, desc) -> server.obj("name" to name, "reward_desc" to desc) }),
            "rule_list" to server.arr(listOf("Once per account", "Gifts go to your backpack")))
    }

    /** Who has read each room's upgrade notice, at which level. */
    val upgradeRead = HashMap<Pair<Long, Long>, Int>()

    /**
     * Each taken seat carries the coins its member's gifts in this room are worth (scoreboard); the
     * room its level (room_exp).
     */
    fun decorate(room: Room, viewer: Account?, d: JSONObject) {
        roomTypes[room.id]?.let { d.getJSONObject("room_info").put("type", it) }
        activities[room.id]?.let { d.put("activity_info", activityJson(it, viewer)) }
        queues[room.id]?.firstOrNull()?.let { d.put("song", chosenJson(room, it, viewer)) }
        d.getJSONObject("room_info").put("room_exp", server.obj("level" to roomLevel(room)))
        pks[room.id]?.let { d.getJSONObject("room_info").put("pk_new_info", pkJson(room, it)) }
        // The room's page, which sharing to other apps sends.
        d.put("share_url", "${server.url}/share/room?room_id=${room.id}")
        val mics = d.getJSONObject("mic_room_info")
        val seats = (0 until mics.getJSONArray("mic_list").length()).map { mics.getJSONArray("mic_list").getJSONObject(it) } + listOfNotNull(mics.optJSONObject("anchor_mic"))
        for (seat in seats) seat.optJSONObject("member")?.let { seat.put("scoreboard", received(room.id, it.getLong("id"))) }
    }

    /** The rooms an operator gave a type other than a party room (KTV 1001, dating 1006...), which picks their seats. */
    val roomTypes = HashMap<Long, Int>()

    fun pushGift(room: Room, me: Account, to: List<Account>, gift: Gift, cnt: Int) {
        server.push(room, 100, server.obj(
            "member" to server.member(me, null), "to_members" to server.arr(to.map { server.member(it, null) }),
            "gift_id" to gift.id, "gift" to giftJson(gift), "cnt" to cnt, "cost" to gift.cost * cnt, "type" to gift.type,
            "to_members_num" to to.size, "room_id" to room.id, "ct" to server.seconds()
        ))
        // The seats' scoreboards and the room's income changed: the room hears them again (827, room_info_msg types 1 and 5).
        val info = server.obj("room_id" to room.id, "type_list" to server.arr(listOf(1, 5)), "mic_room_info" to server.roomDetail(room, null).getJSONObject("mic_room_info"),
            "income" to sent.filter { it.roomId == room.id }.sumOf { it.coins })
        server.push(room, 827, server.obj("room_id" to room.id, "room_info_msg" to info))
    }

    fun JSONArray?.orEmpty(): List<Long> = if (this == null) emptyList() else (0 until length()).map { optLong(it) }

    /*************************************RED PACKETS***************************************/

    /**
     * A lucky bag: coins split into shares, one for each of the first quantity members of the room
     * who grab it; type 1 (world) is heard in every room. The shares are fixed when it is sent.
     */
    class Packet(val rid: Long, val roomId: Long, val from: Long, val coins: Int, val quantity: Int, val type: Int, val shares: MutableList<Int>, val ct: Long) {
        /** Who grabbed a share, in order, with what each got. */
        val grabbed = LinkedHashMap<Long, Int>()
    }

    val packets = LinkedHashMap<Long, Packet>()
    var nextRid = 900001L

    /** The limits the create sheet enforces while typing: coins and members for the room's bag and for a world bag. */
    fun redHome(body: JSONObject): JSONObject {
        val (me, _) = server.inRoom(body)
        return server.obj("coins" to me.coins, "default_type" to 0, "min_coins" to RED_MIN_COINS, "max_coins" to RED_MAX_COINS,
            "min_quantity" to 1, "max_quantity" to RED_MAX_QUANTITY, "world_min_coins" to WORLD_MIN_COINS, "world_max_coins" to RED_MAX_COINS,
            "world_min_quantity" to 1, "world_max_quantity" to RED_MAX_QUANTITY)
    }

    fun packetJson(p: Packet) = server.obj(
        "rid" to p.rid, "room_id" to p.roomId, "coins" to p.coins, "number" to p.quantity, "receive_number" to p.grabbed.size,
        "remain_coins" to p.shares.sum(), "status" to if (p.shares.isEmpty()) 1 else 0, "sender_member" to server.member(server.accounts.getValue(p.from), null)
    )

    /**
     * Paid from the sender's coins; status 1 with recharge_num when they are too few. The room
     * (every room for a world bag) hears it as 856 (866), which shows the bag to grab.
     */
    fun sendRedPacket(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val coins = body.optInt("coins")
        val quantity = body.optInt("quantity")
        val type = body.optInt("type")
        if (coins !in (if (type == 1) WORLD_MIN_COINS else RED_MIN_COINS)..RED_MAX_COINS) throw Refused(ERR, "The coins are out of range")
        if (quantity !in 1..minOf(RED_MAX_QUANTITY, coins)) throw Refused(ERR, "The quantity is out of range")
        if (type == 1 && room.password != null) throw Refused(ERR, "A locked room cannot send a world lucky bag")
        if (me.coins < coins) return server.obj("status" to 1, "recharge_num" to coins - me.coins, "coins" to me.coins)
        me.coins -= coins
        // Each share is at least 1; the rest is dealt out at random.
        val shares = MutableList(quantity) { 1 }
        repeat(coins - quantity) { shares[random.nextInt(quantity)]++ }
        val p = Packet(nextRid++, room.id, me.mid, coins, quantity, type, shares, server.seconds())
        packets[p.rid] = p
        if (type == 1) server.rooms.values.forEach { server.push(it, 866, packetJson(p)) } else server.push(room, 856, packetJson(p))
        return server.obj("status" to 0, "coins" to me.coins)
    }

    /** The room's bags the caller can still grab, oldest first; red_packet_id names one. */
    fun redPacketList(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val only = server.long(body, "red_packet_id")
        val list = packets.values.filter { (it.roomId == room.id || it.type == 1) && it.shares.isNotEmpty() && me.mid !in it.grabbed && (only == null || it.rid == only) }
        return server.obj("list" to server.arr(list.map { packetJson(it) }))
    }

    /**
     * One share to the caller: status 0 with the coins, 1 when the bag is empty or the caller has
     * grabbed it already, and atted, whether the caller follows the sender (the sheet offers to).
     */
    fun recvRedPacket(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val p = packets[body.optLong("rid")]?.takeIf { it.roomId == room.id || it.type == 1 } ?: throw Refused(ERR, "The lucky bag does not exist")
        // One's own bag has no one to follow.
        val atted = if (p.from == me.mid) 1 else server.atted(me, server.accounts.getValue(p.from))
        if (me.mid in p.grabbed || p.shares.isEmpty()) return server.obj("status" to 1, "coins" to 0, "atted" to atted)
        val share = p.shares.removeAt(0)
        p.grabbed[me.mid] = share
        me.coins += share
        return server.obj("status" to 0, "coins" to share, "atted" to atted)
    }

    /** A bag and who grabbed it, the best share marked. */
    fun redPacketInfo(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val p = packets[body.optLong("rid")] ?: throw Refused(ERR, "The lucky bag does not exist")
        val best = p.grabbed.maxByOrNull { it.value }?.key.takeIf { p.shares.isEmpty() }
        val list = p.grabbed.map { (mid, coins) ->
            val a = server.accounts.getValue(mid)
            server.obj("id" to mid, "name" to a.name, "recv_time" to p.ct, "recv_coins" to coins, "is_best" to (mid == best))
        }
        return server.obj("red_packet_info" to packetJson(p), "more" to 0, "offset" to "",
            "result" to server.obj("has_recv" to (me.mid in p.grabbed), "recv_coins" to (p.grabbed[me.mid] ?: 0), "list" to server.arr(list)))
    }

    /*************************************PK IN A ROOM***************************************/

    /**
     * A team PK in a room: the seats split into red (1, odd seats) and blue (2, even seats), the
     * host's seat on the team its owner chose (0: out of it). status 0 prepared, 1 started, 3 its
     * time up (the result); gifts to a team's members score for it while it runs.
     */
    class Pk(val preparer: Long, val seconds: Int, val hostTeam: Int) {
        var status = 0
        var starter: Long? = null
        var startAt = 0L
        val scores = HashMap<Long, Long>()

        fun team(room: Room, mid: Long, seats: Map<Int, Long>? = null): Int? =
            if (mid == room.owner) hostTeam.takeIf { it != 0 } else seats?.entries?.firstOrNull { it.value == mid }?.key?.let { if (it % 2 == 1) 1 else 2 }
    }

    val pks = HashMap<Long, Pk>()

    fun Pk.teamOf(room: Room, mid: Long) = team(room, mid, server.seats[room.id]?.filterValues { it in room.online })

    fun pkJson(room: Room, pk: Pk): JSONObject {
        val seated = server.seats[room.id].orEmpty().filterValues { it in room.online }.toList() +
            listOfNotNull((0 to room.owner).takeIf { room.owner in room.online && pk.hostTeam != 0 })
        val seatList = seated.mapNotNull { (pos, mid) -> pk.teamOf(room, mid)?.let { server.obj("location" to pos, "pk_team" to it, "mid" to mid, "score" to (pk.scores[mid] ?: 0L)) } }
        val teams = server.obj()
        for (t in 1..2) {
            val members = seated.map { it.second }.filter { pk.teamOf(room, it) == t }.sortedByDescending { pk.scores[it] ?: 0L }
            teams.put(t.toString(), server.obj("total_score" to members.sumOf { pk.scores[it] ?: 0L },
                "user_rank_list" to server.arr(members.take(3).map { server.obj("mid" to it, "nickname" to server.accounts[it]?.name, "score" to (pk.scores[it] ?: 0L)) })))
        }
        val left = if (pk.status >= 1) (pk.startAt + pk.seconds - server.seconds()).coerceAtLeast(0) else pk.seconds.toLong()
        return server.obj("pk_status" to pk.status, "pk_time" to pk.seconds, "countdown" to left, "prepare_send_mid" to pk.preparer,
            "start_send_mid" to pk.starter, "seat_list" to server.arr(seatList), "team_list" to teams)
    }

    fun pkManager(body: JSONObject): Pair<Account, Room> {
        val (me, room) = server.inRoom(body)
        if (me.mid != room.owner) throw Refused(ERR, "Only the owner can do this")
        return me to room
    }

    /** The owner prepares a PK of pk_time seconds (heard as 20001); one at a time. */
    fun preparePk(body: JSONObject): JSONObject {
        val (me, room) = pkManager(body)
        if (pks[room.id]?.status == 1) throw Refused(ERR, "A PK is on in this room")
        val seconds = body.optInt("pk_time").takeIf { it in listOf(300, 600, 900, 1800) } ?: throw Refused(ERR, "pk_time is not valid")
        val pk = Pk(me.mid, seconds, body.optInt("room_host_pk_team").coerceIn(0, 2))
        pks[room.id] = pk
        server.push(room, 20001, pkJson(room, pk))
        return JSONObject()
    }

    /** The prepared PK starts (20002): scores count from now until its time is up. */
    fun startPk(body: JSONObject): JSONObject {
        val (me, room) = pkManager(body)
        val pk = pks[room.id] ?: throw Refused(ERR, "No PK is prepared")
        pk.status = 1
        pk.starter = me.mid
        pk.startAt = server.seconds()
        pk.scores.clear()
        server.push(room, 20002, pkJson(room, pk))
        pkTimer.schedule(object : java.util.TimerTask() {
            override fun run() {
                synchronized(server) { if (pks[room.id] === pk && pk.status == 1) pkTimeUp(room) }
            }
        }, pk.seconds * 1000L)
        return JSONObject()
    }

    private val pkTimer = java.util.Timer("room team pk", true)

    /**
     * The PK's time is up (its timer calls this; a test calls it rather than wait the minutes
     * out): the room hears the result (20005, status 3), the team with more score won (is_win),
     * none on a draw. The PK stays, to be started again or closed.
     */
    fun pkTimeUp(room: Room) {
        val pk = pks.getValue(room.id)
        pk.status = 3
        val d = pkJson(room, pk)
        val (red, blue) = (1..2).map { d.getJSONObject("team_list").getJSONObject("$it").getLong("total_score") }
        if (red != blue) d.getJSONObject("team_list").getJSONObject(if (red > blue) "1" else "2").put("is_win", true)
        server.push(room, 20005, d)
    }

    /** The PK ends for the room (20003 with its last scores). */
    fun closePk(body: JSONObject): JSONObject {
        val (_, room) = pkManager(body)
        val pk = pks.remove(room.id) ?: throw Refused(ERR, "No PK is on")
        server.push(room, 20003, pkJson(room, pk))
        return JSONObject()
    }

    /*************************************BROADCAST***************************************/

    /** A room's broadcast: its owner's words to everyone, for BROADCAST_SECONDS from ct. */
    class Broadcast(val roomId: Long, val from: Long, val content: String, val ct: Long)

    val broadcasts = ArrayList<Broadcast>()

    fun liveBroadcast(room: Room) = broadcasts.lastOrNull { it.roomId == room.id && server.seconds() - it.ct < BROADCAST_SECONDS }

    fun broadcastJson(b: Broadcast) = server.obj("content" to b.content, "cost" to BROADCAST_COST, "expires_in" to (b.ct + BROADCAST_SECONDS - server.seconds()),
        "member" to server.member(server.accounts.getValue(b.from), null), "room_id" to b.roomId)

    /** The room's owner is asked to publish one (display) while the room has none on; cost_tips says what it costs. */
    fun getBroadcast(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val on = liveBroadcast(room)
        return server.obj("display" to (me.mid == room.owner && on == null), "cost_tips" to "A broadcast costs $BROADCAST_COST coins",
            "broadcast" to on?.let { broadcastJson(it) })
    }

    /** The owner publishes: status 1, paid from the owner's coins; 2 with recharge_num when they are too few. */
    fun postBroadcast(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if (me.mid != room.owner) throw Refused(ERR, "Only the owner can do this")
        val content = server.need(server.str(body, "content"), "content")
        if (content.length > BROADCAST_MAX) throw Refused(ERR, "The broadcast is too long")
        if (liveBroadcast(room) != null) throw Refused(ERR, "The room's broadcast is still on")
        if (me.coins < BROADCAST_COST) return server.obj("status" to 2, "recharge_num" to BROADCAST_COST - me.coins)
        me.coins -= BROADCAST_COST
        val b = Broadcast(room.id, me.mid, content, server.seconds())
        broadcasts.add(b)
        // The room hears who watches its broadcast from outside (2012); its message offers to invite them.
        val watching = onlookers(room)
        if (watching.isNotEmpty()) server.push(room, 2012, server.obj("msg" to "${watching.size} watching your broadcast", "click_msg" to "Invite them",
            "members" to server.arr(watching.take(3).map { server.member(it, null) })))
        return server.obj("status" to 1, "broadcast" to broadcastJson(b))
    }

    /** Who sees a room's broadcast from outside: accounts on the app now (a heartbeat lately) that are not in the room. */
    fun onlookers(room: Room) = server.accounts.values.filter {
        it.mid != room.owner && it.mid !in room.online && System.currentTimeMillis() - it.lastHeartbeat < LiveServerStandIn.ONLINE_MS
    }

    /** Whom each room's owner invited in from its broadcast. */
    val invited = HashMap<Long, MutableSet<Long>>()

    /** The onlookers of the owner's room while its broadcast is on; isInvite: not invited yet. */
    fun onlookersList(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if (me.mid != room.owner) throw Refused(ERR, "Only the owner can do this")
        val list = if (liveBroadcast(room) == null) emptyList() else onlookers(room)
        return server.obj("list" to server.arr(list.map { server.obj("member" to server.member(it, me), "isInvite" to (it.mid !in invited[room.id].orEmpty())) }),
            "offset" to list.size, "more" to false)
    }

    /**
     * The owner of a room whose broadcast is on invites an onlooker (mid) in, once; the onlooker's
     * app hears it outside rooms (21015) and offers to enter.
     */
    fun inviteOnlookers(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.rooms.values.firstOrNull { it.owner == me.mid && liveBroadcast(it) != null } ?: throw Refused(ERR, "Please publish a broadcast first")
        val to = onlookers(room).firstOrNull { it.mid == server.long(body, "mid") } ?: throw Refused(ERR, "This user is not watching your broadcast")
        if (!invited.getOrPut(room.id) { LinkedHashSet() }.add(to.mid)) throw Refused(ERR, "You invited this user already")
        server.pushToGroups(setOf(to.mid), BROADCAST_INVITE, server.obj("member" to server.member(me, to), "title" to liveBroadcast(room)!!.content, "room_id" to room.id))
        return JSONObject()
    }

    /*************************************SHARE***************************************/

    /**
     * The room goes to t_mid as a chat message (mtype 1018, the room card the chat shows with its
     * join button), or to group_id, a family's group chat, as the group's message of that type;
     * content is what the sharer's app says was sent.
     */
    fun shareRoom(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val content = server.obj("room" to server.roomJson(room), "scheme" to "hiya://openRoom?room_id=${room.id}")
        if (server.long(body, "group_id") != null) {
            server.area<ChatRoutes>().groupSay(body, ROOM_CARD, content.toString())
            return server.obj("content" to room.title)
        }
        val to = server.long(body, "t_mid")?.let { server.accounts[it] ?: throw Refused(ERR, "The user does not exist") }
            ?: throw Refused(ERR, "Please choose whom to share with")
        if (to === me) throw Refused(ERR, "You cannot share with yourself")
        val sessionId = server.sessions.getOrPut(server.pair(me.mid, to.mid)) { server.nextSessionId++ }
        server.messages.add(LiveServerStandIn.Message(server.nextMsgId++, sessionId, me.mid, to.mid, ROOM_CARD, content.toString(), server.seconds()))
        return server.obj("content" to room.title)
    }

    val random = java.util.Random(23)

    /*************************************KTV***************************************/

    /** A song of the catalogue an operator sets up, or one a user uploaded (uploader): its lyric and audio files are kept by the server. */
    class Song(val sid: Long, val name: String, val author: String, val duration: Long, val uploader: Long? = null)

    /** A song someone on a seat chose in a room: the room sings its queue in order. */
    class Chosen(val id: Long, val sid: Long, val mid: Long)

    val songs = arrayListOf(Song(1, "Moonlight Road", "The Owls", 180), Song(2, "Desert Rain", "Lina Sky", 200))
    val songFiles = HashMap<Long, Pair<Long, Long>>()
    val queues = HashMap<Long, MutableList<Chosen>>()
    val sung = HashMap<Long, MutableList<Long>>()
    var nextChosen = 1L

    /** Lyric and audio of a song, stored once as the server's files. */
    fun songJson(s: Song): JSONObject {
        val (lrc, mp3) = songFiles.getOrPut(s.sid) {
            val lines = "[00:00.00]${s.name}\n[00:05.00]${s.author}\n"
            val ids = server.nextFileId++ to server.nextFileId++
            server.files[ids.first] = lines.toByteArray(); server.files[ids.second] = ByteArray(4096) { (it % 199).toByte() }
            ids
        }
        return server.obj("sid" to s.sid, "name" to s.name, "author" to s.author, "duration" to s.duration, "is_score" to false,
            "lrc_url" to server.fileUrl(lrc), "mp3_url" to server.fileUrl(mp3))
    }

    fun chosenJson(room: Room, c: Chosen, viewer: Account?): JSONObject {
        val a = server.accounts.getValue(c.mid)
        val queue = queues[room.id].orEmpty()
        return server.obj("id" to c.id, "song" to songJson(songs.first { it.sid == c.sid }), "mid" to c.mid, "nickname" to a.name,
            "sing_status" to if (queue.firstOrNull() == c) 1 else 0, "is_choose" to true, "choose_count" to queue.size)
    }

    /**
     * A list of the pick-song sheet (from): 0 the catalogue, 1 what the caller sang here, 2 what
     * the caller uploaded or chose, 3 the room's queue; a song the caller has in the queue is marked chosen.
     */
    fun songList(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val queue = queues[room.id].orEmpty()
        val mine = queue.filter { it.mid == me.mid }.map { it.sid }
        fun item(s: Song) = server.obj("id" to s.sid, "song" to songJson(s), "is_choose" to (s.sid in mine), "mid" to me.mid)
        val list = when (server.int(body, "from") ?: 0) {
            0 -> songs.map(::item)
            1 -> sung[me.mid].orEmpty().distinct().mapNotNull { sid -> songs.firstOrNull { it.sid == sid } }.map(::item)
            2 -> songs.filter { it.uploader == me.mid || it.sid in mine }.map(::item)
            else -> queue.map { chosenJson(room, it, me) }
        }
        return server.obj("list" to server.arr(list), "offset" to list.size, "more" to false, "choose_count" to queue.size)
    }

    /**
     * A user uploads a song (its audio and its lyric, if any, in Base64): the server keeps both files and the song
     * joins the catalogue as the uploader's; one without a title, an artist or audio, or past the app's sizes, is refused.
     */
    fun uploadSong(body: JSONObject): JSONObject {
        val me = server.caller(body)
        fun data(name: String) = server.str(body, name)?.let { java.util.Base64.getMimeDecoder().decode(it) } ?: ByteArray(0)
        val name = server.need(server.str(body, "name"), "name")
        val author = server.need(server.str(body, "author"), "author")
        val audio = data("song_data").takeIf { it.isNotEmpty() } ?: throw Refused(ERR, "Please choose a song")
        if (audio.size > 10_000_000) throw Refused(ERR, "The song file is too large")
        val lrc = data("lrc_data")
        if (lrc.size > 2_000_000) throw Refused(ERR, "The lyrics file is too large")
        val song = Song(songs.maxOf { it.sid } + 1, name, author, 0, me.mid)
        val ids = server.nextFileId++ to server.nextFileId++
        server.files[ids.first] = lrc; server.files[ids.second] = audio
        songFiles[song.sid] = ids
        songs += song
        return JSONObject()
    }

    fun songSearch(body: JSONObject): JSONObject {
        server.inRoom(body)
        val text = server.str(body, "content").orEmpty().lowercase()
        val list = songs.filter { text in it.name.lowercase() || text in it.author.lowercase() }.map { server.obj("id" to it.sid, "song" to songJson(it)) }
        return server.obj("list" to server.arr(list), "offset" to list.size, "more" to false)
    }

    /**
     * A song chosen by someone on a seat joins the room's queue; the first of the queue is sung:
     * the room hears it start (2001), and its singer's app plays it.
     */
    fun chooseSong(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        if (server.seats[room.id]?.containsValue(me.mid) != true && room.owner != me.mid) throw Refused(ERR, "Please take a seat first")
        val song = songs.firstOrNull { it.sid == server.long(body, "sid") } ?: throw Refused(ERR, "The song does not exist")
        val queue = queues.getOrPut(room.id) { ArrayList() }
        if (queue.any { it.sid == song.sid && it.mid == me.mid }) throw Refused(ERR, "You chose this song already")
        queue.add(Chosen(nextChosen++, song.sid, me.mid))
        sung.getOrPut(me.mid) { ArrayList() }.add(song.sid)
        if (queue.size == 1) server.push(room, 2001, chosenJson(room, queue[0], null))
        return server.obj("sid" to song.sid, "choose_count" to queue.count { it.mid == me.mid })
    }

    /** The singer ends the song (or a manager cuts it): the next of the queue starts, or the room hears the song stop (2002). */
    fun songEnd(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val queue = queues[room.id] ?: return JSONObject()
        val head = queue.firstOrNull()?.takeIf { it.sid == server.long(body, "sid") } ?: return JSONObject()
        if (head.mid != me.mid && room.owner != me.mid) throw Refused(ERR, "Only the singer can end the song")
        val ended = chosenJson(room, head, null)
        queue.removeAt(0)
        if (queue.isEmpty()) server.push(room, 2002, ended) else server.push(room, 2001, chosenJson(room, queue[0], null))
        return JSONObject()
    }

    /** A web game an operator set up for rooms; piggy: it has a piggy bank; platform: the outside host an external game is played on. */
    class Game(val id: Int, val name: String, val from: String, val piggy: Boolean, val platform: String? = null)

    companion object {
        val GAMES = listOf(Game(1, "Lucky slot", "LuckySlot", false), Game(2, "Greedy", "greedy", true), Game(3, "Yomi ludo", "yomi", false, "yomi"))

        /** The web games for rooms (the game sheet's tabs), each a page of the web host. */
        fun games(server: LiveServerStandIn) = server.arr(GAMES.map { server.obj("name" to it.name, "type" to 0, "game_id" to it.id,
            "from" to it.from, "is_show" to true, "url" to server.web.page(it.from) + "?game_id=${it.id}" + (it.platform?.let { p -> "&game_platform=$p" } ?: "")) })

        const val RED_MIN_COINS = 100
        const val WORLD_MIN_COINS = 1000
        const val RED_MAX_COINS = 100000
        const val RED_MAX_QUANTITY = 50
        const val ROOM_CARD = 1018
        val ROOM_LEVELS = listOf(1000L, 5000L, 20000L)
        const val RIGHTS_PRODUCT = "rights_pack_week"
        const val FIRST_CHARGE_PRODUCT = "coins_600"
        const val NEW_USER_CHIPS = 500
        const val BROADCAST_INVITE = 21015
        const val BROADCAST_COST = 100
        const val BROADCAST_MAX = 30
        const val BROADCAST_SECONDS = 600L
    }
}

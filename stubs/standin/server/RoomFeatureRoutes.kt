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
        // gifts (J44)
        "/live/gift/get_gifts_list" to ::giftList,
        "/live/gift/send_gift" to ::sendGift,
        // red packets, the lucky bag (J46)
        "/live/room/red_packet_homepage" to ::redHome,
        "/live/room/send_red_packet" to ::sendRedPacket,
        "/live/room/red_packet_list" to ::redPacketList,
        "/live/room/recv_red_packet" to ::recvRedPacket,
        "/live/room/get_red_packet_info" to ::redPacketInfo
    )

    /*************************************GIFTS***************************************/

    /**
     * A gift of the catalogue an operator sets up; type 0 plays no full-screen effect. There is no
     * art here: show_url names the effect file the app looks for, and the panel shows its
     * placeholder for the missing picture.
     */
    class Gift(val id: Long, val name: String, val cost: Long, val type: Int = 0)

    /** A gift sent: cnt of it from one account to another, in a room, and the coins it cost. */
    class Sent(val roomId: Long, val from: Long, val to: Long, val giftId: Long, val cnt: Int, val coins: Long)

    val gifts = listOf(Gift(1, "Rose", 10), Gift(2, "Heart", 100), Gift(3, "Castle", 5000))
    val sent = ArrayList<Sent>()

    fun giftJson(g: Gift) = server.obj(
        "id" to g.id, "name" to g.name, "cost" to g.cost, "type" to g.type, "gift_type" to 0,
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
     * 2 with what is missing (recharge_num), which the app takes to its recharge prompt.
     */
    fun sendGift(body: JSONObject): JSONObject {
        val (me, room) = server.inRoom(body)
        val gift = gifts.firstOrNull { it.id == body.optLong("gift_id") } ?: throw Refused(ERR, "This gift is not available")
        val cnt = body.optInt("cnt", 1).takeIf { it > 0 } ?: throw Refused(ERR, "cnt is not valid")
        val to = body.optJSONArray("to_mids").orEmpty().map { mid ->
            server.accounts[mid]?.takeIf { it.mid in room.online } ?: throw Refused(ERR, "This user is not in the room")
        }.distinct()
        if (to.isEmpty()) throw Refused(ERR, "Please choose who gets the gift")
        val cost = gift.cost * cnt * to.size
        if (me.coins < cost) return server.obj("status" to 2, "coins" to me.coins, "recharge_num" to cost - me.coins)
        me.coins -= cost
        to.forEach { sent.add(Sent(room.id, me.mid, it.mid, gift.id, cnt, gift.cost * cnt)) }
        pushGift(room, me, to, gift, cnt)
        return server.obj("status" to 1, "coins" to me.coins, "max_cnt" to cnt, "content" to "${gift.name} x$cnt")
    }

    /** Each taken seat carries the coins its member's gifts in this room are worth (scoreboard). */
    fun decorate(room: Room, viewer: Account?, d: JSONObject) {
        val mics = d.getJSONObject("mic_room_info")
        val seats = (0 until mics.getJSONArray("mic_list").length()).map { mics.getJSONArray("mic_list").getJSONObject(it) } + listOfNotNull(mics.optJSONObject("anchor_mic"))
        for (seat in seats) seat.optJSONObject("member")?.let { seat.put("scoreboard", received(room.id, it.getLong("id"))) }
    }

    fun pushGift(room: Room, me: Account, to: List<Account>, gift: Gift, cnt: Int) {
        server.push(room, 100, server.obj(
            "member" to server.member(me, null), "to_members" to server.arr(to.map { server.member(it, null) }),
            "gift_id" to gift.id, "gift" to giftJson(gift), "cnt" to cnt, "cost" to gift.cost * cnt, "type" to gift.type,
            "to_members_num" to to.size, "room_id" to room.id, "ct" to server.seconds()
        ))
        // The seats' scoreboards changed: the room hears its seats again (827, room_info_msg type 1).
        val info = server.obj("room_id" to room.id, "type_list" to server.arr(listOf(1)), "mic_room_info" to server.roomDetail(room, null).getJSONObject("mic_room_info"))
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

    val random = java.util.Random(23)

    companion object {
        const val RED_MIN_COINS = 100
        const val WORLD_MIN_COINS = 1000
        const val RED_MAX_COINS = 100000
        const val RED_MAX_QUANTITY = 50
    }
}

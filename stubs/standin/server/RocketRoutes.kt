package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Room

/**
 * The stand-in server's room rocket: the coins of the gifts sent in a room fill its rocket
 * (RoomFeatureRoutes.sendGift calls gave), level by level up to LEVELS' last. Each gift the room
 * hears the rocket's level as it stands (873); when it reaches a level's fuel the rocket launches:
 * its room hears who gets its rewards (870, its best givers by rank) and every other room hears
 * the launch (871: who launched it, in which room, at what level), which a game room shows as a
 * banner that takes one to that room. rocket_detail answers each level's fuel, prizes and givers.
 */
internal class RocketRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/room/rocket_detail" to { body -> server.inRoom(body).second.let { room -> server.obj("cur_level" to level(room),
            "lv1" to levelJson(room, 1), "lv2" to levelJson(room, 2), "lv3" to levelJson(room, 3)) } }
    )

    /** The coins each account gave in a room, which are its rocket's fuel. */
    val fuel = HashMap<Long, LinkedHashMap<Long, Long>>()

    fun givers(room: Room) = fuel.getOrPut(room.id) { LinkedHashMap() }

    /** The level being filled (1-3), or LEVELS.size + 1 once all have launched. */
    fun level(room: Room) = LEVELS.count { givers(room).values.sum() >= it } + 1

    fun gave(room: Room, from: Account, coins: Long) {
        val before = level(room)
        givers(room).merge(from.mid, coins) { x, y -> x + y }
        val now = level(room)
        server.push(room, UPDATE, levelJson(room, now.coerceAtMost(LEVELS.size)))
        for (launched in before until now) {
            rank(room).take(3).forEachIndexed { i, (mid, _) ->
                server.push(room, REWARD, server.obj("member" to server.member(server.accounts.getValue(mid), null), "name_map" to server.obj("en" to "${i + 1}")))
            }
            val launch = server.obj("member" to server.member(from, null), "room_id" to room.id, "level" to launched)
            server.rooms.values.filter { it !== room }.forEach { server.push(it, LAUNCH, launch) }
        }
    }

    fun rank(room: Room) = givers(room).entries.sortedByDescending { it.value }.map { it.key to it.value }

    /** One level as RocketJson: its fuel so far in tenths of a percent (rate), 1 filling, 2 launched, 0 not yet reached. */
    fun levelJson(room: Room, lv: Int): JSONObject {
        val from = LEVELS.getOrElse(lv - 2) { 0L }
        val rate = ((givers(room).values.sum() - from) * 1000 / (LEVELS[lv - 1] - from)).coerceIn(0, 1000)
        val ranks = rank(room).take(3).mapIndexed { i, (mid, coins) -> server.obj("member" to server.member(server.accounts.getValue(mid), null), "rank" to i + 1, "score" to coins) }
        return server.obj("level" to lv, "rate" to rate, "status" to if (lv < level(room)) 2 else if (lv == level(room)) 1 else 0,
            "prize_list" to server.arr(PRIZES.map { server.obj("tag" to it) }), "rank_list" to server.arr(ranks), "sender" to ranks.firstOrNull())
    }

    companion object {
        const val REWARD = 870
        const val LAUNCH = 871
        const val UPDATE = 873
        /** The coins given in a room that launch its rocket's levels 1, 2 and 3. */
        val LEVELS = listOf(2000L, 5000L, 10000L)
        val PRIZES = listOf("Rocket frame", "100 coins", "Rocket badge")
    }
}

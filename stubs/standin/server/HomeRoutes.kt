package standin.server

import org.json.JSONArray
import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Refused
import standin.server.LiveServerStandIn.Room

/**
 * The stand-in server's paths for home and discovery (country filter, my room, quick match, home pop-ups, followed friends in rooms, recommended users) and room creation.
 *
 * Rooms are the server's shared ones: their country is their owner's, their kind (chat 2, game 1000) and
 * game tag are what create set, from GAME_TAGS, the games a room can be tagged with.
 * Home pop-ups are off for every account until the operator turns one on for it (offer): WELCOME_GIFTS
 * hands out the welcome gifts once, with the fullest room to spend them in; MISSIONS puts the account on
 * the three new-user missions (a finished profile, someone followed, a room entered), whose reward is
 * taken once when all three are done; JOIN_GUIDE asks the account into a room whose host is in it;
 * REMIND_COUNTRY reminds an account that has not set its home country, once, that it may change it;
 * RATE_APP asks the account, once, to rate the app (the app asks after three minutes in rooms).
 * The operator publishes a new version of the app (publish); the config offers every app the upgrade to it.
 * The operator puts up banners (putBanner), each a cover and the link a tap opens: at the top of the home list (HOME_BANNER,
 * in the config), in the home tab's corner (CORNER_BANNER), over the recommended families (FAMILY_BANNER) or in the game
 * rooms of a game tag (the tag).
 */
internal class HomeRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    /** The pop-ups the operator turned on for each account, and what each account has been given. */
    val offers = HashMap<Long, MutableSet<String>>()
    val giftsGiven = HashSet<Long>()
    val missionRewarded = HashSet<Long>()
    val reminded = HashSet<Long>()
    val askedToRate = HashSet<Long>()

    /** The newest version the operator published: its name, its notes and whether it is forced; null while none is. */
    var newest: Triple<String, String, Boolean>? = null

    /** The banners the operator put up, by place: cover and link, oldest first. */
    val banners = HashMap<String, MutableList<Pair<String, String>>>()

    /** The rooms each account has been in (seen in a room's detail while in it), for its missions. */
    val entered = HashMap<Long, MutableSet<Long>>()

    init {
        server.detailHooks.add { room, viewer, _ -> if (viewer != null && viewer.mid in room.online) entered.getOrPut(viewer.mid) { HashSet() }.add(room.id) }
    }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/room/get_game_tag_list" to { body -> server.caller(body); server.obj("list" to server.arr(GAME_TAGS.map { (tag, name) -> server.obj("tag" to tag, "name" to name, "type" to GAME_ROOM) })) },
        // quick match
        "/live/room/homepage" to ::homepage,
        "/live/room/get_matching_room_id" to ::matchingRoom,
        // home pop-ups
        "/live/activity/natural_new_user_guide" to ::giftGuide,
        "/live/activity/user_mission_acti" to { body -> missions(server.caller(body)) },
        "/live/activity/user_mission_acti_first_reward" to ::missionReward,
        "/live/room/new_user_join_room_guide" to ::joinGuide,
        "/live/misc/market_remark_options" to { body -> server.caller(body).let { me -> server.obj("show" to (offered(me, RATE_APP) && askedToRate.add(me.mid)), "feedback_url" to server.url + FEEDBACK_PAGE) } },
        "/live/account/remind_change_country" to { body -> reminded += server.caller(body).mid; JSONObject() },
        // followed friends in rooms, recommended users
        "/live/room/follow_list" to ::followList,
        // banners
        "/live/room/corner_banner_list" to { _ -> server.obj("corner_banners_v2" to server.arr(banners[CORNER_BANNER].orEmpty().map { (cover, link) -> server.obj("icon" to cover, "scheme" to link) })) },
        "/live/room/banner_list_with_game_tag" to { body -> server.caller(body); server.obj("banners" to server.obj("banners" to bannersAt(body.optString("game_tag")))) },
        "/live/attention/add_mids" to ::followAll
    )

    /** The operator turns a pop-up on for an account (WELCOME_GIFTS, MISSIONS, JOIN_GUIDE). */
    fun offer(mid: Long, popup: String) = synchronized(server) { offers.getOrPut(mid) { HashSet() }.add(popup) }

    /** The operator publishes a version of the app, which the config offers from then on. */
    fun publish(version: String, notes: String, forced: Boolean) = synchronized(server) { newest = Triple(version, notes, forced) }

    /** The operator puts up a banner at place; a tap on it opens link. */
    fun putBanner(place: String, cover: String, link: String) = synchronized(server) { banners.getOrPut(place) { ArrayList() }.add(cover to link) }

    /** The banners at place as the app reads them (id counts from 1). */
    fun bannersAt(place: String) = server.arr(banners[place].orEmpty().mapIndexed { i, (cover, link) -> server.obj("id" to i + 1, "cover" to cover, "link" to link) })

    fun offered(a: Account, popup: String) = popup in offers[a.mid].orEmpty()

    /** What the home tab reads from the config: the caller's own room, the ranking page, the missions sheet, the upgrade. */
    fun config(json: JSONObject, body: JSONObject) {
        val me = server.tokens[body.optString("token")]?.let { server.accounts[it] }
        json.put("user_create_room_id", me?.let { ownRoom(it) }?.id)
        json.put("user_mission_first", me != null && offered(me, MISSIONS) && me.mid !in missionRewarded)
        val urls = json.optJSONObject("web_url_config") ?: JSONObject().also { json.put("web_url_config", it) }
        urls.put("core_rank_url", server.url + RANK_PAGE)
        json.put("banners", bannersAt(HOME_BANNER))
        newest?.let { (version, notes, forced) -> json.put("upgrade_common", server.obj("type" to if (forced) 1 else 0, "upgrade_ver" to version, "text" to notes)) }
    }

    /** One's own member: whether to remind one of changing the home country (ProfileRoutes put allow_update_hometown). */
    fun extend(json: JSONObject, a: Account, viewer: Account?) {
        if (viewer === a) json.put("show_remind_update_country", offered(a, REMIND_COUNTRY) && a.mid !in reminded && json.optBoolean("allow_update_hometown"))
    }

    fun ownRoom(a: Account) = server.rooms.values.firstOrNull { it.owner == a.mid }

    /** The room with the most people in it of those the caller is not in, or null. */
    fun fullest(me: Account, kind: Int) = server.rooms.values.filter { it.type == kind && it.online.isNotEmpty() && me.mid !in it.online }.maxByOrNull { it.online.size }

    /*************************************QUICK MATCH***************************************/

    /** The quick-match cards: Ludo (its game is played on the game server), party (chat rooms) and sing. */
    fun homepage(body: JSONObject): JSONObject {
        server.caller(body)
        val inChat = server.rooms.values.filter { it.type == CHAT_ROOM }.sumOf { it.online.size }
        return server.obj("list" to server.arr(listOf(
            server.obj("model_id" to 0, "title" to "Ludo", "member_cnt" to 0, "ludo" to server.obj("game_id" to LUDO_GAME, "game_tag" to "ludo", "season" to server.obj("season_num" to 1))),
            server.obj("model_id" to MATCH_PARTY_MODEL, "title" to "Party", "member_cnt" to inChat),
            server.obj("model_id" to MATCH_SING_MODEL, "title" to "Sing", "member_cnt" to 0)
        )))
    }

    /** type 0 (party) matches the fullest chat room the caller is not in; no room here sings (type 1) or is of the other kinds. */
    fun matchingRoom(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = (if (server.int(body, "type") == 0) fullest(me, CHAT_ROOM) else null) ?: throw Refused(ERR, NO_MATCH)
        return server.obj("room_id" to room.id, "member_cnt" to room.online.size, "title" to room.title)
    }

    /*************************************POP-UPS***************************************/

    /**
     * The welcome gifts, once, with the fullest room to spend them in (room_id 0: none open); after that,
     * or for an account not offered them, nothing to show (is_ok false, no page).
     */
    fun giftGuide(body: JSONObject): JSONObject {
        val me = server.caller(body)
        if (!offered(me, WELCOME_GIFTS) || !giftsGiven.add(me.mid)) return server.obj("is_ok" to false, "room_id" to 0, "gift_cnt" to 0)
        val gifts = WELCOME.map { (title, cost) -> server.obj("title" to title, "cost" to cost, "cnt" to 1) }
        return server.obj("is_ok" to false, "room_id" to (fullest(me, CHAT_ROOM)?.id ?: 0), "room_type" to CHAT_ROOM, "gift_cnt" to gifts.size,
            "put_reward" to server.obj("title" to "Welcome gifts", "list" to server.arr(gifts)))
    }

    /** The three missions, 1 when done: a finished profile, someone followed, a room entered. */
    fun missionList(a: Account) = listOf(a.registered, server.following(a).isNotEmpty(), entered[a.mid].orEmpty().isNotEmpty()).map { if (it) 1 else 0 }

    fun missions(a: Account): JSONObject {
        if (!offered(a, MISSIONS)) throw Refused(ERR, "No missions for you")
        return server.obj("remain_dur" to MISSION_SECONDS, "worth" to MISSION_REWARDS.size * 100, "first_reward" to if (a.mid in missionRewarded) 1 else 0,
            "mission_list" to server.arr(missionList(a)), "reward_list" to server.arr(MISSION_REWARDS.map { server.obj("tag" to it) }))
    }

    fun missionReward(body: JSONObject): JSONObject {
        val me = server.caller(body)
        missions(me)
        if (me.mid in missionRewarded) throw Refused(ERR, "The reward was already taken")
        if (missionList(me).any { it == 0 }) throw Refused(ERR, "Finish the missions first")
        missionRewarded += me.mid
        return JSONObject()
    }

    /** The fullest room whose host is in it and the account has not been in, for an account offered the guide. */
    fun joinGuide(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.rooms.values.filter { it.owner in it.online && me.mid !in it.online && it.id !in entered[me.mid].orEmpty() }.maxByOrNull { it.online.size }
        if (!offered(me, JOIN_GUIDE) || room == null) return server.obj("is_pop_up" to false)
        val host = server.accounts.getValue(room.owner)
        return server.obj("is_pop_up" to true, "room_id" to room.id, "mid" to host.mid, "user_name" to host.name, "name" to room.title, "room_type" to room.type)
    }

    /*************************************FOLLOWED FRIENDS***************************************/

    /** The rooms where people the caller follows are now, friends first, each with whom it is for. */
    fun followList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        fun inRooms(mids: Collection<Long>, type: Int) = mids.mapNotNull { mid ->
            server.rooms.values.firstOrNull { mid in it.online && me.mid !in it.online }?.let { r -> roomFor(r, server.accounts.getValue(mid), type) }
        }
        val friends = server.friendsOf(me)
        val friendRooms = inRooms(friends, 1)
        val followRooms = inRooms(server.following(me).filter { it !in friends }, 2)
        return server.obj("offset" to 0, "more" to false, "typ" to 0,
            "intimacy_list" to server.obj("title" to "Friends", "list" to server.arr(friendRooms)),
            "friend_list" to server.obj("title" to "Following", "list" to server.arr(followRooms)))
    }

    fun roomFor(r: Room, a: Account, type: Int) = server.roomJson(r).put("follow_info", server.obj("id" to a.mid, "name" to a.name, "gender" to a.gender, "type" to type,
        "avatar_urls" to a.avatarId.takeIf { it > 0 }?.let { server.obj("id" to it) }))

    /** Follows each of mids, as /live/attention/add does one. */
    fun followAll(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val mids = body.optJSONArray("mids") ?: JSONArray()
        val all = (0 until mids.length()).map { mids.optLong(it) }.filter { it != me.mid && it in server.accounts }
        if (all.isEmpty()) throw Refused(ERR, "Nobody to follow")
        server.follows.getOrPut(me.mid) { LinkedHashSet() }.addAll(all)
        return JSONObject()
    }

    companion object {
        const val ERR = LiveServerStandIn.ERR
        const val CHAT_ROOM = 2
        const val GAME_ROOM = 1000
        const val LUDO_GAME = 100011L
        const val MATCH_PARTY_MODEL = 2
        const val MATCH_SING_MODEL = 3
        const val NO_MATCH = "No room to match right now, try again later"
        const val RANK_PAGE = "/web/rank"
        const val WELCOME_GIFTS = "welcome_gifts"
        const val MISSIONS = "missions"
        const val JOIN_GUIDE = "join_guide"
        const val REMIND_COUNTRY = "remind_country"
        const val RATE_APP = "rate_app"
        const val HOME_BANNER = "home"
        const val CORNER_BANNER = "corner"
        const val FAMILY_BANNER = "family"
        const val FEEDBACK_PAGE = WebRoutes.PAGES_PATH + "feedback"
        const val MISSION_SECONDS = 24 * 3600L
        val WELCOME = listOf("Rose" to 10L, "Crown" to 100L, "Car" to 500L)
        val MISSION_REWARDS = listOf("Coins x100", "Frame x3d", "Car x3d")

        /** The games a room can be tagged with, tag to name. */
        val GAME_TAGS = listOf("ludo" to "Ludo", "domino" to "Domino", "uno" to "UNO")
    }
}

package standin.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * The stand-in server's paths for profiles and the Me tab (visits, the blacklist, tags, reviews, moods, voice intros, photos, backgrounds, CPs and special friends).
 *
 * Per account it keeps who opened whose profile and when (info_v2 of another member is a visit), its
 * impression tags, the review tags others gave it, its mood, voice introduction, photo wall, arty photos, profile
 * background, home country and the dresses it liked, and the CP and special-friend invitations it sent or got
 * and how each was answered. Nobody here has VIP or a noble title (both are bought through
 * billing, which answers unpaid), so hidden visitors stay hidden and the profile background is refused.
 */
internal class ProfileRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    class Visit(val visitor: Long, val visited: Long, val time: Long)

    class Profile {
        var visitsSeenAt = 0L
        var impressions = listOf<Long>()
        /** Review tag ids by the member who gave them. */
        val reviews = LinkedHashMap<Long, List<Long>>()
        var feeling: Int? = null
        var voice: JSONObject? = null
        var photos = listOf<Long>()
        var artyPhotos = listOf<Long>()
        var background: Long? = null
        var hometown: Int? = null
        var genderChanged = false
        var vipLevel = 0
        var nobleLevel = 0
        /** Whose dresses this member liked, with when. */
        val dressLikes = LinkedHashMap<Long, Long>()
        /** Coins of the gifts this member received, by sender (the supporters). */
        val supporters = LinkedHashMap<Long, Long>()
    }

    val profiles = HashMap<Long, Profile>()
    /** The centres an operator opened to a member ("anchor", "bd" or "admin", "trader"): the member's Me tab offers them. */
    val centres = HashMap<Long, Set<String>>()
    /** Latest visit of each (visitor, visited) pair, oldest first. */
    val visits = LinkedHashMap<Pair<Long, Long>, Visit>()
    var nextVoiceId = 1L

    fun of(a: LiveServerStandIn.Account) = profiles.getOrPut(a.mid) { Profile() }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // blacklist (blocking itself is the chat area's)
        "/live/user/my_blocks" to { body -> server.caller(body).let { me -> page(body, server.blocked(me).reversed().mapNotNull { server.accounts[it] }.map { server.member(it, me) }) } },
        // visitors
        "/live/user/my_visitors" to ::myVisitors,
        // edit profile
        "/live/account/profile_reward" to ::profileReward,
        "/live/account/rec_profile_reward" to { body -> if (rate(server.caller(body)) < 100) throw LiveServerStandIn.Refused(ERR, "Complete your profile first"); JSONObject() },
        "/live/account/update_member_country" to ::updateCountry,
        "/live/account/update_socialize_image" to { body -> server.caller(body).let { me -> of(me).photos = files(body.optJSONArray("images"), PHOTOS_MAX); JSONObject() } },
        "/live/account/update_arty_photos" to { body -> server.caller(body).let { me -> of(me).artyPhotos = files(body.optJSONArray("arty_photos"), PHOTOS_MAX); server.member(me, me) } },
        // impression tags and reviews
        "/live/user/impressions_preview" to { body -> server.caller(body).let { me -> server.obj("my_impressions" to server.arr(impressionsOf(me)), "impression_tabs" to server.arr(TABS.map { tabJson(it) })) } },
        "/live/user/impression_list" to { body -> server.obj("list" to server.arr((TABS.firstOrNull { it.first == body.optInt("title_id") } ?: TABS.first()).let { tabJson(it).getJSONArray("list").let { a -> (0 until a.length()).map { a.get(it) } } })) },
        "/live/user/impressions_set" to ::setImpressions,
        "/live/user/enrich_impression_ctl" to { body -> server.caller(body).let { me -> server.obj("status" to if (of(me).impressions.isEmpty()) 1 else 0) } },
        "/live/user/get_review_list" to { body -> server.caller(body); server.obj("list" to server.arr(REVIEW_TAGS.map { server.obj("id" to it.first, "name" to it.second, "cnt" to 0) })) },
        "/live/user/get_user_reviews" to ::userReviews,
        "/live/user/review" to ::review,
        // mood and voice introduction
        "/live/account/feeling_list" to { body -> server.caller(body); server.obj("list" to server.arr(MOODS.map { moodJson(it.first) })) },
        "/live/account/set_feeling" to ::setFeeling,
        "/live/post/publish_my_voice" to ::publishVoice,
        "/live/post/voice_delete" to ::deleteVoice,
        // supporters, special friends, privileges
        "/live/account/secondary_profile" to { body -> server.caller(body).let { me -> whose(body, me).let { a -> relationsOf(a.mid).partition { it.typ == 1 }.let { (cp, others) ->
            server.obj("cp_info" to cp.firstOrNull()?.let { userInfo(it, a, me) }, "relation_list" to server.arr(others.map { userInfo(it, a, me) }),
                "gift_from_top_list" to supportersOf(a, me), "vfx_privilege_list" to JSONArray()) } } } },
        // CPs and special friends: invited from the CpManage page, answered on the invitee's chat card
        "/live/relation/invite" to ::invite,
        "/live/relation/respond" to ::respond,
        // dress likes
        "/live/dress/like" to ::likeDress,
        "/live/dress/like_history" to ::likeHistory,
        // profile background
        "/live/aristocracy/setting" to ::ariSetting,
        // someone's profile
        "/live/relation/list" to { body -> server.caller(body).let { me -> server.obj("all_list" to server.arr(relationsOf(whose(body, me).mid).map { relationJson(it) })) } },
        "/live/privilege/get_user_title_medals" to { body -> server.caller(body).let { me -> whose(body, me); server.obj("list" to JSONArray(), "body_list" to JSONArray(), "total" to 0, "wearing" to 0) } },
        "/live/room/join_room_list" to { body -> rooms(body) { a, r -> a.mid in r.online && a.mid != r.owner } },
        // the rooms followed (RoomRoutes keeps who follows a room)
        "/live/room/following" to { body -> rooms(body) { a, r -> a.mid in server.area<RoomRoutes>().state(r).followers } }
    )

    /** The member a request names in mid, else the caller. */
    fun whose(body: JSONObject, me: LiveServerStandIn.Account) =
        server.long(body, "mid")?.takeIf { it > 0 }?.let { server.accounts[it] ?: throw LiveServerStandIn.Refused(ERR, "The user does not exist") } ?: me

    fun page(body: JSONObject, all: List<JSONObject>): JSONObject {
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    /** Ids of uploaded files, at most max. */
    fun files(ids: JSONArray?, max: Int): List<Long> {
        val list = (0 until (ids?.length() ?: 0)).map { ids!!.optLong(it) }.filter { it > 0 }
        if (list.any { it >= server.nextFileId }) throw LiveServerStandIn.Refused(ERR, "The picture was not uploaded")
        if (list.size > max) throw LiveServerStandIn.Refused(ERR, "At most $max photos")
        return list
    }

    fun image(id: Long) = server.obj("id" to id)

    /*************************************MEMBER FIELDS***************************************/

    /**
     * The profile's own fields of a member as viewer sees it: counts of visitors, the new ones only for oneself,
     * whether the viewer may message them (no block either way), and what the member set.
     */
    fun extend(json: JSONObject, a: LiveServerStandIn.Account, viewer: LiveServerStandIn.Account?) {
        val p = of(a)
        val mine = visits.values.filter { it.visited == a.mid }
        json.put("visit_num", mine.size)
        if (viewer === a) json.put("new_visited_num", mine.count { it.time > p.visitsSeenAt })
        if (viewer != null && viewer !== a) json.put("is_can_send_msg", server.blockRelation(viewer, a) == 0)
        json.put("impressions", server.arr(impressionsOf(a)))
        p.feeling?.let { json.put("feeling", moodJson(it)) }
        p.voice?.let { json.put("voice_info", it) }
        json.put("socialize_photos", server.arr(p.photos.map { server.obj("image" to image(it), "status" to 1) }))
        json.put("arty_photos", server.arr(p.artyPhotos.map { image(it) }))
        p.background?.let { json.put("homepage_background", it.toString()) }
        json.put("hometown_country_name", server.flag(p.hometown ?: a.region).getString("country"))
        json.put("allow_update_hometown", p.hometown == null)
        if (p.nobleLevel > 0) json.put("aristocracy", server.obj("level" to p.nobleLevel))
        // Others see the room the member is in from member(); so does the member, on their own profile.
        if (viewer === a) server.rooms.values.firstOrNull { a.mid in it.online }?.let { json.put("show_room", server.roomJson(it)) }
        json.put("join_room_cnt", server.rooms.values.count { a.mid in it.online && a.mid != it.owner })
        json.put("like_count", profiles.values.count { a.mid in it.dressLikes })
        viewer?.takeIf { it !== a }?.let { json.put("liked", a.mid in of(it).dressLikes) }
        json.put("profile_rate", rate(a))
        relationsOf(a.mid).minByOrNull { it.typ }?.let { json.put("relation_info", relationJson(it)) }
        if (viewer === a) json.put("tile_area", server.arr(TOOLS.mapIndexed { i, t -> server.obj("id" to i + 1, "text" to t.first, "url" to t.second) }))
    }

    /** What the Me tab and profile pages read from the config (the centres the caller may open too). */
    fun config(json: JSONObject, body: JSONObject) {
        val web = server.url + "/web/"
        val urls = json.optJSONObject("web_url_config") ?: JSONObject().also { json.put("web_url_config", it) }
        for ((key, page) in listOf("level_url" to "level", "charm_url" to "charm", "feedback_url" to "feedback", "info_relation_url" to "relation",
                "cp_url" to "cp", "aristocracy_url" to "noble")) if (!urls.has(key)) urls.put(key, web + page)
        if (!json.has("me_show_location_config")) json.put("me_show_location_config", server.obj("coin_location" to server.obj("url" to web + "recharge")))
        val roles = server.tokens[body.optString("token")]?.let { centres[it] }.orEmpty()
        json.getJSONObject("me_show_location_config").apply {
            if ("anchor" in roles) put("anchor_center_location", server.obj("url" to web + "anchor"))
            roles.firstOrNull { it == "bd" || it == "admin" }?.let { put("bd_center_location", server.obj("url" to web + it, "role" to it)) }
            if ("trader" in roles) put("currency_trader_center_location", server.obj("url" to web + "trader"))
        }
        if (!json.has("vip_config")) json.put("vip_config", server.obj("vip_homepage_url" to web + "vip"))
        val ari = json.optJSONObject("ari_config") ?: JSONObject().also { json.put("ari_config", it) }
        ari.put("homepage_background", server.obj("level" to BACKGROUND_NOBLE_LEVEL, "title" to "Profile background",
            "msg" to "Nobles of ${SettingsRoutes.NOBLE_TITLES[BACKGROUND_NOBLE_LEVEL - 1]} and above choose their profile background"))
        json.put("impression_num_limit", IMPRESSIONS_MAX)
        json.put("new_medal_config", server.obj("url" to web + "medals"))
    }

    /*************************************VISITORS***************************************/

    fun visit(visitor: LiveServerStandIn.Account, a: LiveServerStandIn.Account) {
        if (visitor === a) return
        visits.remove(visitor.mid to a.mid)
        visits[visitor.mid to a.mid] = Visit(visitor.mid, a.mid, System.currentTimeMillis())
    }

    /**
     * tab 0: who visited the member (the caller unless mid names another), newest first; tab 1: whom the member
     * visited. Without VIP (is_visible false) only the newest FREE_VISITORS visitors show (is_show); opening one's
     * own visitors marks them seen. vt is the visit's time in seconds; nextcb carries the offset.
     */
    fun myVisitors(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val whose = whose(body, me)
        val mine = body.optInt("tab") == 0
        val all = visits.values.filter { if (mine) it.visited == whose.mid else it.visitor == whose.mid }.reversed()
        val vip = of(me).vipLevel > 0
        if (mine && whose === me) of(me).visitsSeenAt = System.currentTimeMillis()
        val start = server.str(body, "nextcb")?.toIntOrNull() ?: 0
        val list = all.withIndex().drop(start).take(LiveServerStandIn.PAGE).mapNotNull { (i, v) ->
            server.accounts[if (mine) v.visitor else v.visited]?.let { server.member(it, me).put("vt", v.time / 1000).put("is_show", !mine || vip || i < FREE_VISITORS) }
        }
        return server.obj("list" to server.arr(list), "more" to (start + list.size < all.size), "nextcb" to (start + list.size).toString(),
            "offset" to start + list.size, "is_visible" to vip, "stealth_map" to JSONObject())
    }

    /*************************************EDIT PROFILE***************************************/

    /** How much of the profile is filled: avatar, name, birthday, bio, gender, tags, photos, voice, each counted the same. */
    fun rate(a: LiveServerStandIn.Account): Int {
        val p = of(a)
        val done = listOf(a.avatarId > 0, a.name != null, a.birth > 0, a.sign != null, a.gender > 0, p.impressions.isNotEmpty(), p.photos.isNotEmpty(), p.voice != null)
        return done.count { it } * 100 / done.size
    }

    /** The gender chosen at sign-up can be changed once. */
    fun changeGender(a: LiveServerStandIn.Account) {
        if (of(a).genderChanged) throw LiveServerStandIn.Refused(ERR, "Gender cannot be changed")
        of(a).genderChanged = true
    }


    fun profileReward(body: JSONObject): JSONObject {
        val me = server.caller(body)
        return server.obj("cur_rate" to rate(me), "des_mes" to "Complete your profile", "reward_list" to JSONArray(), "guide_list" to JSONArray(),
            "show_reward" to (rate(me) == 100), "gif_avatar" to false, "show_gender_update" to !of(me).genderChanged)
    }

    /** type 0 sets the home country, once. */
    fun updateCountry(body: JSONObject): JSONObject {
        val me = server.caller(body)
        if (body.optInt("type") != 0) throw LiveServerStandIn.Refused(ERR, "Unknown type")
        val region = server.need(server.int(body, "region_code"), "region_code")
        if (server.countries.none { it.code == region }) throw LiveServerStandIn.Refused(ERR, "This country is not available")
        if (of(me).hometown != null) throw LiveServerStandIn.Refused(ERR, "The home country can be changed only once")
        of(me).hometown = region
        return server.obj("ok" to true, "flag" to server.flag(region))
    }

    /*************************************TAGS AND REVIEWS***************************************/

    fun impressionJson(id: Long): JSONObject {
        val tab = TABS.first { t -> t.third.any { it.first == id } }
        return server.obj("id" to id, "words" to tab.third.first { it.first == id }.second, "tab_name" to tab.second)
    }

    fun impressionsOf(a: LiveServerStandIn.Account) = of(a).impressions.map { impressionJson(it) }

    fun tabJson(tab: Triple<Int, String, List<Pair<Long, String>>>) =
        server.obj("tab_id" to tab.first, "tab_name" to tab.second, "list" to server.arr(tab.third.map { impressionJson(it.first) }))

    /** impression_ids "3,7" replaces the caller's tags; an empty string clears them. */
    fun setImpressions(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val ids = body.optString("impression_ids").split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { it.toLongOrNull() ?: 0L }
        if (ids.any { id -> TABS.none { t -> t.third.any { it.first == id } } }) throw LiveServerStandIn.Refused(ERR, "This tag does not exist")
        if (ids.size > IMPRESSIONS_MAX) throw LiveServerStandIn.Refused(ERR, "At most $IMPRESSIONS_MAX tags")
        of(me).impressions = ids.distinct()
        return server.obj("list" to server.arr(impressionsOf(me)))
    }

    /** The review tags a member received with their counts, and whether the caller reviewed them. */
    fun userReviews(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val a = server.accounts[server.need(server.long(body, "id"), "id")] ?: throw LiveServerStandIn.Refused(ERR, "The user does not exist")
        val given = of(a).reviews.values.flatten()
        return server.obj("list" to server.arr(REVIEW_TAGS.map { t -> server.obj("id" to t.first, "name" to t.second, "cnt" to given.count { it == t.first }) }),
            "is_reviewed" to (me.mid in of(a).reviews))
    }

    /** One review per member of another, with 1 to REVIEW_TAGS_MAX tags. */
    fun review(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val a = server.accounts[server.need(server.long(body, "to_mid"), "to_mid")] ?: throw LiveServerStandIn.Refused(ERR, "The user does not exist")
        if (a === me) throw LiveServerStandIn.Refused(ERR, "You cannot review yourself")
        if (me.mid in of(a).reviews) throw LiveServerStandIn.Refused(ERR, "You have already tagged this user")
        val tags = body.optJSONArray("tag_ids").let { t -> (0 until (t?.length() ?: 0)).map { t!!.optLong(it) } }.distinct()
        if (tags.isEmpty() || tags.size > REVIEW_TAGS_MAX || tags.any { id -> REVIEW_TAGS.none { it.first == id } }) throw LiveServerStandIn.Refused(ERR, "Please choose 1 to $REVIEW_TAGS_MAX tags")
        of(a).reviews[me.mid] = tags
        return JSONObject()
    }

    /*************************************MOOD AND VOICE***************************************/

    fun moodJson(id: Int) = server.obj("id" to id, "name" to MOODS.first { it.first == id }.second)

    /** feeling_id 0 clears the mood. */
    fun setFeeling(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val id = server.need(server.int(body, "feeling_id"), "feeling_id")
        if (id != 0 && MOODS.none { it.first == id }) throw LiveServerStandIn.Refused(ERR, "This mood does not exist")
        of(me).feeling = id.takeIf { it != 0 }
        return JSONObject()
    }

    /** A recorded introduction (url from an upload) of VOICE_MIN to VOICE_MAX seconds replaces the one before. */
    fun publishVoice(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val url = server.need(server.str(body, "url"), "url")
        val dur = body.optInt("dur")
        if (dur < VOICE_MIN) throw LiveServerStandIn.Refused(ERR, "The recording is too short")
        if (dur > VOICE_MAX) throw LiveServerStandIn.Refused(ERR, "The recording is too long")
        val voice = server.obj("voice_id" to nextVoiceId++, "voice_url" to url, "duration" to dur)
        of(me).voice = voice
        return server.obj("voice_feed" to voice)
    }

    fun deleteVoice(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val voice = of(me).voice
        if (voice == null || voice.optLong("voice_id") != server.long(body, "voice_id")) throw LiveServerStandIn.Refused(ERR, "The voice does not exist")
        of(me).voice = null
        return JSONObject()
    }

    /*************************************SUPPORTERS***************************************/

    /** A gift's coins from one member to another, as the gift paths (send_gift) report them. */
    fun gave(from: LiveServerStandIn.Account, to: LiveServerStandIn.Account, coins: Long) {
        of(to).supporters[from.mid] = (of(to).supporters[from.mid] ?: 0L) + coins
    }

    /** Who gave the member the most, first. */
    fun supportersOf(a: LiveServerStandIn.Account, viewer: LiveServerStandIn.Account) = server.arr(of(a).supporters.entries.sortedByDescending { it.value }
        .mapNotNull { (mid, coins) -> server.accounts[mid]?.let { server.obj("member" to server.member(it, viewer), "gift_sum_cost" to coins) } })

    /*************************************CPS AND SPECIAL FRIENDS***************************************/

    /**
     * An invitation from one member to another to be CP (typ 1; one each) or special friends (typ 2), sent to the
     * invitee as a chat card (msgId); status 0 waiting, 1 accepted (related since then), 2 refused.
     */
    class Relation(val rid: String, val from: Long, val to: Long, val typ: Int, val msgId: Long) {
        var status = 0
        var since = 0L
    }

    val relations = ArrayList<Relation>()

    fun relationsOf(mid: Long) = relations.filter { it.status == 1 && (it.from == mid || it.to == mid) }

    /** The relation as the profile's card and CP list read it (RelationJson): mid is the inviter, other_mid the invitee. */
    fun relationJson(r: Relation): JSONObject {
        val (a, b) = server.accounts.getValue(r.from) to server.accounts.getValue(r.to)
        return server.obj("rid" to r.rid, "mid" to a.mid, "other_mid" to b.mid, "avatar" to a.avatarId.takeIf { it > 0 }?.toString(),
            "other_avatar" to b.avatarId.takeIf { it > 0 }?.toString(), "other_nickname" to b.name, "type" to r.typ, "hide" to 0, "level" to 1)
    }

    /** The relation as a's special page reads it (RelationUserInfoJson): the other side, and the days since it began (the first is 1). */
    fun userInfo(r: Relation, a: LiveServerStandIn.Account, viewer: LiveServerStandIn.Account) = server.obj(
        "member" to server.member(server.accounts.getValue(if (r.from == a.mid) r.to else r.from), viewer), "relation_type" to r.typ,
        "relation_name" to if (r.typ == 1) "CP" else "Special friend", "level" to 1, "days" to (server.seconds() - r.since) / WalletRoutes.DAY + 1)

    /** The chat card's content, as ChatCpInviteHolder reads it, with the chat list's line (msg). */
    fun card(r: Relation) = server.obj("rid" to r.rid, "status" to r.status, "typ" to r.typ, "img" to server.obj("url" to server.web.page("relation")),
        "msg" to if (r.typ == 1) "CP invitation" else "Special friend invitation").toString()

    /**
     * What the CpManage page (web content; the bag's CP card opens it) sends: the caller invites to_mid, using up one
     * of the CP cards in the caller's bag. Refused to oneself, between two already related or invited, and for a CP
     * when either already has one.
     */
    fun invite(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val to = server.accounts[server.need(server.long(body, "to_mid"), "to_mid")] ?: throw LiveServerStandIn.Refused(ERR, "The user does not exist")
        val typ = server.need(server.int(body, "typ"), "typ").takeIf { it in 1..2 } ?: throw LiveServerStandIn.Refused(ERR, "typ is not valid")
        if (to === me) throw LiveServerStandIn.Refused(ERR, "You cannot invite yourself")
        if (relations.any { it.status != 2 && setOf(it.from, it.to) == setOf(me.mid, to.mid) }) throw LiveServerStandIn.Refused(ERR, "You are already related or invited")
        if (typ == 1 && (hasCp(me.mid) || hasCp(to.mid))) throw LiveServerStandIn.Refused(ERR, "One of you already has a CP")
        val bag = server.area<WalletRoutes>().bagOf(me.mid)
        val cardOwned = bag.firstOrNull { it.equip.type == 10 && it.end > server.seconds() } ?: throw LiveServerStandIn.Refused(ERR, "Get a CP card in the shop first")
        if (--cardOwned.cnt == 0) bag.remove(cardOwned)
        val sessionId = server.sessions.getOrPut(server.pair(me.mid, to.mid)) { server.nextSessionId++ }
        val r = Relation("r" + server.nextMsgId, me.mid, to.mid, typ, server.nextMsgId++)
        relations += r
        server.messages += LiveServerStandIn.Message(r.msgId, sessionId, me.mid, to.mid, MTYPE_RELATION, card(r), server.seconds())
        return server.obj("rid" to r.rid)
    }

    fun hasCp(mid: Long) = relationsOf(mid).any { it.typ == 1 }

    /** The invitee answers an invitation waiting (status 1 accepts, 2 refuses); the chat card shows the answer. */
    fun respond(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val r = relations.firstOrNull { it.rid == server.str(body, "rid") } ?: throw LiveServerStandIn.Refused(ERR, "The invitation does not exist")
        if (r.to != me.mid) throw LiveServerStandIn.Refused(ERR, "The invitation is not for you")
        if (r.status != 0) throw LiveServerStandIn.Refused(ERR, "The invitation was answered already")
        val status = server.need(server.int(body, "status"), "status").takeIf { it in 1..2 } ?: throw LiveServerStandIn.Refused(ERR, "status is not valid")
        if (status == 1 && r.typ == 1 && (hasCp(r.from) || hasCp(r.to))) throw LiveServerStandIn.Refused(ERR, "One of you already has a CP")
        r.status = status
        r.since = server.seconds()
        server.messages.replaceAll { m -> if (m.id == r.msgId) LiveServerStandIn.Message(m.id, m.sessionId, m.from, m.to, m.mtype, card(r), m.time) else m }
        return server.obj("status" to status)
    }

    /*************************************DRESS LIKES***************************************/

    /** Liking a dress again takes the like back. */
    fun likeDress(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val a = server.accounts[server.need(server.long(body, "target_mid"), "target_mid")] ?: throw LiveServerStandIn.Refused(ERR, "The user does not exist")
        if (a === me) throw LiveServerStandIn.Refused(ERR, "You cannot like your own dress")
        if (of(me).dressLikes.remove(a.mid) == null) of(me).dressLikes[a.mid] = server.seconds()
        return JSONObject()
    }

    /** type 0: who liked target_mid's dress, newest first; type 1: whose dresses target_mid liked. */
    fun likeHistory(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val a = server.long(body, "target_mid")?.let { server.accounts[it] } ?: me
        val all = if (body.optInt("type") == 0) profiles.filter { a.mid in it.value.dressLikes }.map { it.key to it.value.dressLikes.getValue(a.mid) }
            else of(a).dressLikes.map { it.key to it.value }
        val rows = all.sortedByDescending { it.second }.mapNotNull { (mid, ct) -> server.accounts[mid]?.let { server.obj("member" to server.member(it, me), "ct" to ct) } }
        return page(body, rows)
    }

    /*************************************BACKGROUND***************************************/

    /** type 3 sets the profile background to an uploaded picture, for nobles of the configured level and up. */
    fun ariSetting(body: JSONObject): JSONObject {
        val me = server.caller(body)
        if (body.optInt("type") in 1..2) return server.area<SettingsRoutes>().ariSetting(body)
        if (body.optInt("type") != 3) throw LiveServerStandIn.Refused(ERR, "Unknown type")
        if (of(me).nobleLevel < BACKGROUND_NOBLE_LEVEL) throw LiveServerStandIn.Refused(ERR, "Become a noble of level $BACKGROUND_NOBLE_LEVEL to change your background")
        of(me).background = files(JSONArray().put(body.optLong("img_id")), 1).firstOrNull() ?: throw LiveServerStandIn.Refused(ERR, "Please choose a picture")
        return JSONObject()
    }

    /*************************************ROOMS***************************************/

    /**
     * A page of the rooms of the member mid that keep, from offset: the rooms the member is in besides their own
     * (my_room), or the rooms of those the member follows.
     */
    fun rooms(body: JSONObject, keep: (LiveServerStandIn.Account, LiveServerStandIn.Room) -> Boolean): JSONObject {
        val me = server.caller(body)
        val a = whose(body, me)
        val all = server.rooms.values.filter { keep(a, it) }
        val start = server.str(body, "offset")?.toIntOrNull() ?: 0
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(list.map { server.roomJson(it) }), "offset" to (start + list.size).toString(),
            "more" to if (start + list.size < all.size) 1 else 0, "tips" to "", "total" to all.size,
            "my_room" to server.rooms.values.firstOrNull { it.owner == a.mid }?.let { server.roomJson(it) })
    }

    companion object {
        const val ERR = LiveServerStandIn.ERR
        /** The chat message type of a relation invitation's card. */
        const val MTYPE_RELATION = 1100
        const val PHOTOS_MAX = 6
        const val IMPRESSIONS_MAX = 9
        const val REVIEW_TAGS_MAX = 5
        const val FREE_VISITORS = 1
        const val BACKGROUND_NOBLE_LEVEL = 3
        const val VOICE_MIN = 3
        const val VOICE_MAX = 60

        /** Impression tabs: id, name, and their tags. */
        val TABS = listOf(
            Triple(1, "Personality", listOf(1L to "Funny", 2L to "Kind", 3L to "Calm", 4L to "Shy")),
            Triple(2, "Hobbies", listOf(11L to "Music", 12L to "Games", 13L to "Travel", 14L to "Reading", 15L to "Football")),
            Triple(3, "Looking for", listOf(21L to "Friends", 22L to "Chat", 23L to "Singing partner"))
        )
        val REVIEW_TAGS = listOf(31L to "Good voice", 32L to "Friendly", 33L to "Funny", 34L to "Helpful", 35L to "Great singer", 36L to "Calm")
        /** The Me tab's tools: name and the link it opens. */
        val TOOLS = listOf("Medals" to "hiya://openMedal", "Family" to "hiya://openFamilyList?from=me_tab")
        val MOODS = listOf(1 to "Happy", 2 to "Bored", 3 to "Sleepy", 4 to "In love", 5 to "Sad")
    }
}

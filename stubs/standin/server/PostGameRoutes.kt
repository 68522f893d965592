package standin.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * The stand-in server's paths for posts, dress-up and games.
 *
 * Posts (PostService's paths): it keeps each post with its text, pictures (uploaded files), topics, mood and the
 * members it mentions, who liked it, its comments and who sent it gifts. The topics are the server's own list;
 * a suggested topic is kept for review and listed only once approved (none is here). Deleted posts and comments
 * stay deleted; only the author deletes a post, and a comment its author or the post's author.
 *
 * Games: invitations to a game round in a room (to a friend, or a family group), each kept once per round. Ranked
 * Ludo: players wait in a queue, kept while their heartbeat comes (every 2 s); a heartbeat that finds RANK_PLAYERS
 * waiting makes a Ludo room for them and tells each over the group socket (LUDO_RANK, state 2, with the room).
 *
 * Dress-up: the dress tab version each member switched to (a page's switchDressVersion).
 *
 * Mini games (the room game sheet's web games, whose rounds the game's own host plays: stake() stands for it): the
 * greedy invitation an operator offers a member on the home tab, shown once; each member's piggy bank in a game with
 * one, which saves PIGGY_PERCENT of the day's stakes to be claimed once on the next day (nextDay()); the Lucky
 * slot's free plays, given once to a member who leaves it before ever playing.
 */
internal class PostGameRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    class Topic(val id: Long, val name: String, val desc: String) {
        var views = 0L
    }

    class Post(val fid: Long, val mid: Long, val text: String, val images: List<JSONObject>, val topics: List<Long>,
               val feeling: Int?, val atUsers: JSONArray, val ct: Long) {
        val likes = LinkedHashSet<Long>()
        val comments = ArrayList<Comment>()
        /** Coins each member gave the post in gifts. */
        val gifts = LinkedHashMap<Long, Long>()
        var shares = 0
        var deleted = false
    }

    class Comment(val cid: Long, val fid: Long, val mid: Long, val text: String, val replyMid: Long?, val atUsers: JSONArray?, val ct: Long) {
        var deleted = false
    }

    val topics = TOPICS.map { Topic(it.first, it.second, it.third) }
    val suggested = ArrayList<Pair<Long, String>>()
    val posts = LinkedHashMap<Long, Post>()
    /** When each member last opened the following feed (its dot counts posts since). */
    val focusSeen = HashMap<Long, Long>()
    var nextFid = 1L
    /** The dress tab version (operation 1 or 2) each member last switched to. */
    val dressVersion = HashMap<Long, Int>()
    var nextCid = 1L

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // posts
        "/live/post/feed_list" to { body -> server.caller(body).let { me -> feedPage(body, me, live()) } },
        "/live/post/focus_list" to ::focusList,
        "/live/post/user_feed_list" to { body -> server.caller(body).let { me -> feedPage(body, me, live().filter { it.mid == (server.long(body, "mid") ?: me.mid) }) } },
        "/live/post/topic_feed_list" to ::topicFeed,
        "/live/post/att_dot" to { body -> server.caller(body).let { me -> dot(me).let { server.obj("show_dot" to (it > 0), "dot_num" to it) } } },
        "/live/post/feed_detail" to { body -> server.caller(body).let { me -> server.obj("feed" to feed(postOf(body, true), me)) } },
        "/live/post/feed_like" to ::like,
        "/live/post/delete" to ::delete,
        "/live/post/publish" to ::publish,
        "/live/post/comment_list" to ::commentList,
        "/live/post/comment_add" to ::commentAdd,
        "/live/post/comment_remove" to ::commentRemove,
        "/live/post/gift_user_list" to ::giftUsers,
        "/live/post/topic_list" to { body -> server.caller(body); page(body, topics.map { topicJson(it) }) },
        "/live/post/topic_detail" to ::topicDetail,
        "/live/post/topic_suggest" to ::suggest,
        "/live/post/topic_default_content" to ::defaultContent,
        "/live/post/recommend_topic_list" to { body -> server.caller(body); hot().let { server.obj("hot_list" to server.arr(it), "list" to server.arr(it)) } },
        "/live/post/sayhi_content" to ::sayhi,
        "/live/post/remind_post" to { body -> server.caller(body); need(server.long(body, "mid")); server.obj("toast" to "Reminded") },
        "/live/post/at_list" to ::atList,
        "/live/group/share_feed" to ::share,
        // games
        "/live/attention/my_friends" to ::myFriends,
        "/gamestore/common/invite_inter_game" to ::inviteToGame,
        // dress-up
        "/live/dress/switch_dress_ver" to { body -> server.caller(body).let { me -> dressVersion[me.mid] = server.need(server.int(body, "operation"), "operation"); JSONObject() } },
        // mini games
        "/live/game/get_newer_fplay_pop" to ::greedyInvitation,
        "/live/game/show_newer_fplay_pop" to { body -> server.caller(body).let { me -> greedyShown += me.mid; JSONObject() } },
        "/live/game/get_save_money_data" to { body -> server.caller(body).let { me -> piggyJson(me, gameOf(body)) } },
        "/live/game/save_money_receive" to ::piggyReceive,
        "/live/game/lucky_slot_put_send_freenum" to ::slotFreePlays,
        "/live/game/get_external_code" to { body -> server.caller(body).let { me -> server.obj("status" to 1, "code" to "ext${me.mid}n${externalCodes.size + 1}".also { externalCodes[me.mid] = it }) } },
        // ranked Ludo
        "/gamestore/ludo/ranking_match" to ::rankMatch,
        "/gamestore/common/rank_match_heartbeat" to ::rankHeartbeat,
        "/gamestore/common/receive_msg_confirm" to { body -> server.caller(body).let { me -> confirmed += me.mid to server.need(server.int(body, "msg_id"), "msg_id"); JSONObject() } },
        "/gamestore/ludo/ranking_quit" to { body -> server.caller(body).let { me -> rankQueue.remove(me.mid) ?: throw LiveServerStandIn.Refused(ERR, "You are not in a match"); JSONObject() } }
    )

    /*************************************MINI GAMES***************************************/

    class Piggy {
        var today = 0L
        var tomorrow = 0L
        var received = false
    }

    /** The room each member is invited to play Greedy in (by an operator), and who was shown the invitation. */
    val greedyOffers = HashMap<Long, Long>()
    val greedyShown = HashSet<Long>()
    val piggies = HashMap<Pair<Long, Int>, Piggy>()
    /** Each member's stakes by game id, as the game's host played them. */
    val stakes = HashMap<Pair<Long, Int>, Long>()
    val freePlays = HashMap<Long, Int>()
    /** The code each member was last given to sign in to an external game's host (which checks it there). */
    val externalCodes = HashMap<Long, String>()

    fun greedyInvitation(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = greedyOffers[me.mid]?.takeIf { me.mid !in greedyShown } ?: return server.obj("is_show" to false)
        val index = RoomFeatureRoutes.GAMES.indexOfFirst { it.from == "greedy" }
        return server.obj("is_show" to true, "game_type" to GREEDY_TYPE, "show_type" to 1, "room_id" to room,
            "scheme" to "hiya://openFunnyGame?index=$index", "text" to "Play Greedy with your friends tonight", "button_text" to "Play now")
    }

    fun gameOf(body: JSONObject) = server.need(server.int(body, "game_id"), "game_id").let { id ->
        RoomFeatureRoutes.GAMES.firstOrNull { it.id == id } ?: throw LiveServerStandIn.Refused(ERR, "The game does not exist") }

    fun piggyJson(me: LiveServerStandIn.Account, game: RoomFeatureRoutes.Game): JSONObject {
        if (!game.piggy) return server.obj("is_open" to false, "game_id" to game.id)
        val p = piggies.getOrPut(me.mid to game.id) { Piggy() }
        val midnight = (System.currentTimeMillis() / 86_400_000 + 1) * 86_400
        return server.obj("is_open" to true, "game_id" to game.id, "currday_receive_coin" to p.today, "tomorrowday_receive_coin" to p.tomorrow,
            "currday_receive_status" to if (p.received) 1 else 0, "receive_countdown" to midnight - System.currentTimeMillis() / 1000,
            "rule_text" to "$PIGGY_PERCENT% of your stakes are saved for you to claim the next day")
    }

    fun piggyReceive(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val game = gameOf(body)
        val p = piggies[me.mid to game.id]?.takeIf { game.piggy }
        if (p == null || p.today == 0L) throw LiveServerStandIn.Refused(ERR, "Nothing to claim today")
        if (p.received) throw LiveServerStandIn.Refused(ERR, "You have claimed today's coins")
        p.received = true
        me.coins += p.today
        return JSONObject()
    }

    /** A round the game's host plays: the stake is paid from the member's coins, and the piggy bank saves its share. */
    fun stake(mid: Long, gameId: Int, coins: Long) {
        synchronized(server) {
            val me = server.accounts.getValue(mid)
            if (me.coins < coins) throw LiveServerStandIn.Refused(ERR, "Not enough coins")
            me.coins -= coins
            stakes[mid to gameId] = (stakes[mid to gameId] ?: 0L) + coins
            if (RoomFeatureRoutes.GAMES.first { it.id == gameId }.piggy) piggies.getOrPut(mid to gameId) { Piggy() }.tomorrow += coins * PIGGY_PERCENT / 100
        }
    }

    /** The server's day ends: what each piggy bank saved can be claimed. */
    fun nextDay() {
        synchronized(server) { piggies.values.forEach { it.today = it.tomorrow; it.tomorrow = 0; it.received = false } }
    }

    fun slotFreePlays(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val slot = RoomFeatureRoutes.GAMES.first { it.from == "LuckySlot" }.id
        if (me.mid in freePlays || stakes.containsKey(me.mid to slot)) return server.obj("is_put_new_user" to false, "send_freenum" to 0)
        freePlays[me.mid] = SLOT_FREE_PLAYS
        return server.obj("is_put_new_user" to true, "send_freenum" to SLOT_FREE_PLAYS)
    }

    /*************************************POSTS***************************************/

    fun live() = posts.values.filter { !it.deleted }.sortedByDescending { it.fid }

    fun need(mid: Long?) = server.accounts[server.need(mid, "mid")] ?: throw LiveServerStandIn.Refused(ERR, "The user does not exist")

    fun postOf(body: JSONObject, deletedToo: Boolean = false): Post {
        val post = posts[server.need(server.long(body, "fid"), "fid")] ?: throw LiveServerStandIn.Refused(ERR, "The post does not exist")
        if (post.deleted && !deletedToo) throw LiveServerStandIn.Refused(ERR, "The post has been deleted")
        return post
    }

    fun feedMember(a: LiveServerStandIn.Account, viewer: LiveServerStandIn.Account) = server.obj(
        "mid" to a.mid, "name" to a.name, "gender" to a.gender, "avatar" to a.avatarId.takeIf { it > 0 }?.toString(),
        "avatar_urls" to a.avatarId.takeIf { it > 0 }?.let { server.obj("id" to it) },
        "atted" to if (viewer === a) null else server.atted(viewer, a)
    )

    /** A post as viewer sees it (FeedJson, type 1 as the lists keep). */
    fun feed(p: Post, viewer: LiveServerStandIn.Account): JSONObject {
        val author = server.accounts.getValue(p.mid)
        return server.obj("type" to 1, "post" to server.obj(
            "fid" to p.fid, "text" to p.text, "ct" to p.ct, "is_del" to p.deleted, "status" to 1,
            "member" to feedMember(author, viewer),
            "image_urls" to server.arr(p.images.map { server.obj("id" to it.optLong("id"), "origin" to server.obj("urls" to server.arr(listOf(server.fileUrl(it.optLong("id")))), "w" to it.optInt("w"), "h" to it.optInt("h"))) }),
            "topic_list" to server.arr(p.topics.mapNotNull { id -> topics.firstOrNull { it.id == id } }.map { topicJson(it) }),
            "feeling" to p.feeling?.let { server.profile.moodJson(it) },
            "at_users" to p.atUsers,
            "post_ext" to server.obj(
                "liked" to (viewer.mid in p.likes), "like_cnt" to p.likes.size, "comment_cnt" to p.comments.count { !it.deleted },
                "share_cnt" to p.shares, "gift_user_cnt" to p.gifts.size, "gift_cost" to p.gifts.values.sum(),
                "gift_user_list" to server.arr(p.gifts.keys.mapNotNull { server.accounts[it] }.map { feedMember(it, viewer) }),
                "online" to (System.currentTimeMillis() - author.lastHeartbeat < LiveServerStandIn.ONLINE_MS)
            )
        ))
    }

    fun feedPage(body: JSONObject, me: LiveServerStandIn.Account, all: List<Post>, extra: JSONObject = JSONObject()): JSONObject {
        val start = body.optLong("offset").toInt()
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return extra.put("list", server.arr(list.map { feed(it, me) })).put("more", start + list.size < all.size).put("offset", start + list.size)
    }

    fun dot(me: LiveServerStandIn.Account) = live().count { it.mid in server.following(me) && it.ct > (focusSeen[me.mid] ?: 0L) }

    fun focusList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val extra = server.obj("atts" to server.following(me).size, "dot_num" to dot(me))
        focusSeen[me.mid] = server.seconds()
        return feedPage(body, me, live().filter { it.mid in server.following(me) }, extra)
    }

    fun topicFeed(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val topic = topicOf(body)
        val all = live().filter { topic.id in it.topics }
        // sort 0: hot (most liked first), 1: newest first
        return feedPage(body, me, if (body.optInt("sort") == 0) all.sortedByDescending { it.likes.size } else all)
    }

    fun publish(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val text = body.optString("content").trim()
        val imgs = body.optJSONArray("imgs") ?: JSONArray()
        val images = (0 until imgs.length()).map { imgs.getJSONObject(it) }
        if (text.isEmpty() && images.isEmpty()) throw LiveServerStandIn.Refused(ERR, "Write something or add a picture")
        if (images.any { it.optLong("id") !in server.files }) throw LiveServerStandIn.Refused(ERR, "The picture was not uploaded")
        if (images.size > IMAGES_MAX) throw LiveServerStandIn.Refused(ERR, "At most $IMAGES_MAX pictures")
        val ids = body.optJSONArray("img_ids") ?: JSONArray()
        val tids = (listOfNotNull(server.long(body, "tid")?.takeIf { it > 0 }) + (0 until ids.length()).map { ids.getLong(it) }).distinct()
        if (tids.any { id -> topics.none { it.id == id } }) throw LiveServerStandIn.Refused(ERR, "The topic does not exist")
        if (tids.size > TOPICS_MAX) throw LiveServerStandIn.Refused(ERR, "Up to $TOPICS_MAX topics")
        val feeling = server.int(body, "feeling_id")?.takeIf { it > 0 }
        if (feeling != null && body.optBoolean("feeling_to_self")) server.profile.of(me).feeling = feeling
        val post = Post(nextFid++, me.mid, text, images, tids, feeling, body.optJSONArray("at_users") ?: JSONArray(), server.seconds())
        posts[post.fid] = post
        return server.obj("feed" to feed(post, me))
    }

    fun like(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val post = postOf(body)
        if (body.optInt("cancel") == 0) post.likes += me.mid else post.likes -= me.mid
        return server.obj("like_cnt" to post.likes.size)
    }

    fun delete(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val post = postOf(body)
        if (post.mid != me.mid) throw LiveServerStandIn.Refused(ERR, "Only the author can delete this post")
        post.deleted = true
        return JSONObject()
    }

    /*************************************COMMENTS***************************************/

    fun commentJson(c: Comment, viewer: LiveServerStandIn.Account) = server.obj(
        "cid" to c.cid, "fid" to c.fid, "text" to c.text, "ct" to c.ct, "at_users" to c.atUsers,
        "member" to feedMember(server.accounts.getValue(c.mid), viewer),
        "reply_member" to c.replyMid?.let { server.accounts[it] }?.let { feedMember(it, viewer) }
    )

    /** Oldest first; a cid (the comment a link points at) comes first. */
    fun commentList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val post = postOf(body)
        val cid = server.long(body, "cid")
        val all = post.comments.filter { !it.deleted }.sortedBy { if (it.cid == cid) 0L else it.cid }
        return page(body, all.map { commentJson(it, me) })
    }

    fun commentAdd(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val post = postOf(body)
        val text = body.optString("content").trim()
        if (text.isEmpty()) throw LiveServerStandIn.Refused(ERR, "Write a comment first")
        if (text.length > COMMENT_MAX) throw LiveServerStandIn.Refused(ERR, "The comment is too long")
        val replyMid = server.long(body, "reply_mid")?.takeIf { it > 0 }
        val comment = Comment(nextCid++, post.fid, me.mid, text, replyMid, body.optJSONArray("at_users"), server.seconds())
        post.comments += comment
        return server.obj("comment" to commentJson(comment, me))
    }

    fun commentRemove(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val post = postOf(body)
        val comment = post.comments.firstOrNull { it.cid == server.long(body, "cid") && !it.deleted } ?: throw LiveServerStandIn.Refused(ERR, "The comment does not exist")
        if (me.mid != comment.mid && me.mid != post.mid) throw LiveServerStandIn.Refused(ERR, "You cannot delete this comment")
        comment.deleted = true
        return JSONObject()
    }

    /** A gift sent to a post's author from the post (send_gift with its fid). */
    fun gift(fid: Long, from: Long, coins: Long) {
        posts[fid]?.let { it.gifts[from] = (it.gifts[from] ?: 0L) + coins }
    }

    fun giftUsers(body: JSONObject): JSONObject {
        server.caller(body)
        val post = postOf(body)
        val all = post.gifts.entries.sortedByDescending { it.value }.mapNotNull { e -> server.accounts[e.key]?.let { server.obj("mid" to it.mid, "name" to it.name, "avatar" to it.avatarId.takeIf { id -> id > 0 }?.toString(), "score" to e.value) } }
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("gift_user_list" to server.arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    /**
     * A post shared to friends' chats: each gets a post card (msg_type 1031) and the words written with it. mids
     * comes as an array or as its text ("[1, 2]"), as the app's JSONObject writes a list.
     */
    fun share(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val post = postOf(body)
        val mids = Regex("\\d+").findAll(body.optString("mids")).map { it.value.toLong() }.toList()
        if (mids.isEmpty() && server.long(body, "group_id") == null) throw LiveServerStandIn.Refused(ERR, "Choose whom to share with")
        for (mid in mids) {
            val to = need(mid)
            val sessionId = server.sessions.getOrPut(server.pair(me.mid, to.mid)) { server.nextSessionId++ }
            val card = server.obj("fid" to post.fid, "text" to post.text, "mid" to post.mid).toString()
            listOfNotNull(MTYPE_POST to card, server.str(body, "msg")?.takeIf { it.isNotBlank() }?.let { 1 to it }).forEach { (type, content) ->
                server.messages += LiveServerStandIn.Message(server.nextMsgId++, sessionId, me.mid, to.mid, type, content, server.seconds())
            }
        }
        post.shares++
        return server.obj("feed" to feed(post, me))
    }

    /** jump 1: the greeting is written on the say-hi sheet, starting from this text. */
    fun sayhi(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val to = need(server.long(body, "mid"))
        if (to === me) throw LiveServerStandIn.Refused(ERR, "You cannot say hi to yourself")
        return server.obj("jump" to 1, "content" to "Hi ${to.name}, I like your post!", "result" to "ok")
    }

    /** Members one may mention or share with: friends, then whom one follows. */
    fun atList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val name = server.str(body, "name")
        val all = (server.friendsOf(me) + server.following(me)).distinct().mapNotNull { server.accounts[it] }
            .filter { name == null || it.name?.contains(name, ignoreCase = true) == true }
        return page(body, all.map { server.member(it, me) })
    }

    /*************************************GAMES***************************************/

    class GameInvite(val from: Long, val to: Long, val type: Int, val roomId: Long, val gameId: Long, val roundId: Long)

    val gameInvites = ArrayList<GameInvite>()

    /** Friends, then those one follows who follow back; key filters by name. */
    fun myFriends(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val key = server.str(body, "key")
        val all = (server.friendsOf(me) + server.following(me).filter { mid -> server.accounts[mid]?.let { me.mid in server.following(it) } == true })
            .distinct().mapNotNull { server.accounts[it] }.filter { key == null || it.name?.contains(key, ignoreCase = true) == true }
        return page(body, all.map { server.member(it, me) })
    }

    /** type 2 invites the member invite_id, type 1 the group invite_id, to the round being played in the room. */
    fun inviteToGame(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val room = server.roomOf(body)
        val type = server.int(body, "type") ?: 2
        val to = server.need(server.long(body, "invite_id")?.takeIf { it > 0 }, "invite_id")
        if (type == 2) need(to)
        val round = server.long(body, "round_id") ?: 0L
        if (gameInvites.any { it.from == me.mid && it.to == to && it.roomId == room.id && it.roundId == round }) throw LiveServerStandIn.Refused(ERR, "Already invited")
        gameInvites += GameInvite(me.mid, to, type, room.id, server.long(body, "game_id") ?: 0L, round)
        return JSONObject()
    }

    /** Waiting players (mid to their last heartbeat, ms), in the order they came. */
    val rankQueue = LinkedHashMap<Long, Long>()
    /** The matches made: each one's room and players. */
    val matches = ArrayList<Pair<Long, List<Long>>>()
    /** Pushes a player confirmed having (mid to msg_id). */
    val confirmed = ArrayList<Pair<Long, Int>>()

    fun rankMember(mid: Long) = server.accounts.getValue(mid).let { server.obj("id" to it.mid, "name" to it.name, "avatar" to it.avatarId.takeIf { id -> id > 0 }?.toString(), "tier" to "Bronze", "division" to 1) }

    fun waiting() = server.arr(rankQueue.keys.map { rankMember(it) })

    fun rankMatch(body: JSONObject): JSONObject {
        val me = server.caller(body)
        rankQueue.remove(me.mid)
        rankQueue[me.mid] = System.currentTimeMillis()
        server.pushToGroups(rankQueue.keys - me.mid, LUDO_RANK, server.obj("state" to 1, "members" to waiting()))
        return server.obj("status" to 1, "members" to waiting())
    }

    fun rankHeartbeat(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val now = System.currentTimeMillis()
        if (me.mid in rankQueue) rankQueue[me.mid] = now
        rankQueue.entries.removeIf { now - it.value > RANK_TIMEOUT_MS }
        if (rankQueue.size >= RANK_PLAYERS) {
            val players = rankQueue.keys.take(RANK_PLAYERS)
            val room = LiveServerStandIn.Room(server.nextRoomId++, players.first(), "Ludo ranked", server.seconds())
            room.type = HomeRoutes.GAME_ROOM
            room.gameTag = "ludo"
            server.rooms[room.id] = room
            val members = server.arr(players.map { rankMember(it) })
            players.forEach { rankQueue.remove(it) }
            matches += room.id to players
            server.pushToGroups(players.toSet(), LUDO_RANK, server.obj("state" to 2, "room_id" to room.id, "members" to members))
        }
        return JSONObject()
    }

    /*************************************TOPICS***************************************/

    fun topicOf(body: JSONObject) = topics.firstOrNull { it.id == server.long(body, "tid") } ?: throw LiveServerStandIn.Refused(ERR, "The topic does not exist")

    fun topicJson(t: Topic): JSONObject {
        val inTopic = live().filter { t.id in it.topics }
        return server.obj("id" to t.id, "name" to t.name, "desc" to t.desc, "view_cnt" to t.views, "send_cnt" to inTopic.size,
            "avatar_list" to server.arr(inTopic.map { it.mid }.distinct().mapNotNull { server.accounts[it]?.avatarId?.takeIf { id -> id > 0 } }.map { server.obj("id" to it) }))
    }

    /** Topics with the most posts first. */
    fun hot() = topics.sortedByDescending { t -> live().count { t.id in it.topics } }.map { topicJson(it) }

    fun topicDetail(body: JSONObject): JSONObject {
        server.caller(body)
        val topic = topicOf(body)
        if (body.optBoolean("is_first")) topic.views++
        return server.obj("detail" to topicJson(topic))
    }

    fun suggest(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val name = server.need(server.str(body, "name")?.trim()?.takeIf { it.isNotEmpty() }, "name")
        if (topics.any { it.name.equals(name, ignoreCase = true) }) throw LiveServerStandIn.Refused(ERR, "This topic already exists")
        suggested += me.mid to name
        return JSONObject()
    }

    fun defaultContent(body: JSONObject): JSONObject {
        server.caller(body)
        val ids = body.optJSONArray("topic_ids") ?: JSONArray()
        val topic = (0 until ids.length()).map { ids.getLong(it) }.firstNotNullOfOrNull { id -> topics.firstOrNull { it.id == id } }
        return server.obj("content" to topic?.let { "Say something about ${it.name}..." })
    }

    fun page(body: JSONObject, all: List<JSONObject>): JSONObject {
        val start = body.optInt("offset")
        val list = all.drop(start).take(LiveServerStandIn.PAGE)
        return server.obj("list" to server.arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    companion object {
        const val ERR = LiveServerStandIn.ERR
        const val IMAGES_MAX = 9
        const val TOPICS_MAX = 5
        const val COMMENT_MAX = 500
        const val MTYPE_POST = 1031
        /** GroupHandler's push type for ranked Ludo. */
        const val LUDO_RANK = 21012
        const val RANK_PLAYERS = 2
        const val RANK_TIMEOUT_MS = 10_000L
        /** GreedyJumpSheet's game type for Greedy. */
        const val GREEDY_TYPE = 6
        const val PIGGY_PERCENT = 5
        const val SLOT_FREE_PLAYS = 3
        val TOPICS = listOf(
            Triple(1L, "Music", "Songs you love"),
            Triple(2L, "Travel", "Places you have been"),
            Triple(3L, "Games", "What you play"),
            Triple(4L, "Food", "What you cook and eat")
        )
    }
}

/*
 * A stand-in for the app's server (the API host HttpEngine2 posts to), for runs and tests on this
 * machine. It listens on 127.0.0.1 only and keeps everything it is sent in memory, so later calls
 * see earlier ones; nothing survives a stop.
 *
 * Requests: POST with a JSON object body, or a multipart form for file uploads (UploadRequest).
 * The common fields ServerHelper.fillHeaderInfo adds (token, h_m, h_did, ...) are read from the
 * top level of that body; "token" names the caller.
 * Answers: the envelope HttpEngine2 reads, {"ret": 1, "data": {...}} on success and
 * {"ret": <negative>, "msg": "<text the app shows>"} when refused (-3001 for a bad invitation
 * code, as LoginInitInfoActivity expects; -1 for everything else), with HTTP 200; a token it does
 * not know gets HTTP 401, which NetworkDelegate takes as a session to sign in again. Paths it does
 * not know get an empty success.
 *
 * Phone login: get_vcode makes a 4-digit code for the region and number, prints it on the console
 * and keeps it until a login uses it (codeFor gives it to tests); login_by_verify_code refuses any
 * other code. A new number gets an account with register 0, which init_info completes.
 * There are no rooms until accounts create them.
 *
 * Run alone: java -cp <app classes and libraries> standin.server.LiveServerStandInKt [port]
 */
package standin.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class LiveServerStandIn {

    /**
     * A request the server turns down; message is what the app shows.
     */
    private class Refused(val ret: Int, message: String, val http: Int = 200) : Exception(message)

    private class Country(val code: Int, val iso: String, val name: String)

    private class Account(val mid: Long, var region: Int, val phone: String?) {
        var name: String? = null
        var gender = 0
        var birth = 0L
        var avatarId = 0L
        var registered = false
        var lastHeartbeat = 0L
    }

    private class Room(val id: Long, val owner: Long, var title: String, val ct: Long) {
        val online = HashSet<Long>()
    }

    private class Message(val id: Long, val sessionId: Long, val from: Long, val to: Long, val mtype: Int, val content: String, val time: Long)

    private var server: HttpServer? = null

    /**
     * Codes by "region-number" (digits only). Read by codeFor from other threads; everything else
     * is touched only by the server's one dispatcher thread.
     */
    private val codes = ConcurrentHashMap<String, String>()
    private val accounts = LinkedHashMap<Long, Account>()
    private val tokens = HashMap<String, Long>()
    private val rooms = LinkedHashMap<Long, Room>()
    private val follows = HashMap<Long, MutableSet<Long>>()
    private val sessions = HashMap<String, Long>()
    private val messages = ArrayList<Message>()
    private val readUpTo = HashMap<String, Long>()
    private var nextMid = 100001L
    private var nextRoomId = 500001L
    private var nextFileId = 1L
    private var nextSessionId = 1L
    private var nextMsgId = 1L

    private val countries = listOf(
        Country(966, "SA", "Saudi Arabia"),
        Country(971, "AE", "United Arab Emirates"),
        Country(20, "EG", "Egypt"),
        Country(91, "IN", "India"),
        Country(62, "ID", "Indonesia"),
        Country(90, "TR", "Turkey"),
        Country(1, "US", "United States")
    )

    private val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // start and config
        "/live/room/start_config" to { body -> obj("config" to config(body), "get_gifts_list" to obj("gifts" to JSONArray())) },
        "/live/room/config" to ::config,
        "/live/config/report" to { _ -> JSONObject() },
        // login screen and phone login
        "/live/account/get_login_type" to { _ -> obj("login_type" to arr(listOf(LOGIN_TYPE_PHONE))) },
        "/live/account/get_verify_channel" to { _ -> obj("list" to arr(listOf(obj("channel" to 0, "is_show" to true)))) },
        "/live/account/parse_phone_number" to ::parsePhone,
        "/live/account/get_vcode" to ::sendCode,
        "/live/account/login_by_verify_code" to ::login,
        "/live/account/get_flag_list" to { _ -> flagList() },
        "/live/account/get_sorted_flag_list" to { body -> flagList(body.optInt("detect_country")) },
        // new-account profile
        "/live/union/get_bd_invite_switch" to { _ -> obj("status" to 1, "switch" to true) },
        "/live/union/check_bd_invite_code" to { body -> checkInvite(need(str(body, "code"), "code")); obj("status" to 1) },
        UPLOAD to ::upload,
        "/live/account/init_info" to ::initInfo,
        // main screen
        "/live/account/heartbeat" to { body -> caller(body).lastHeartbeat = System.currentTimeMillis(); JSONObject() },
        "/live/account/profile" to { body -> caller(body).let { member(it, it) } },
        "/live/account/landing" to { _ -> JSONObject() },
        "/live/account/login_sign_out" to { body -> tokens.remove(body.optString("token")); JSONObject() },
        "/live/account/new_user_hi_notice" to { _ -> obj("status" to 0, "show" to false) },
        "/live/room/list_v2" to ::roomList,
        "/live/game/get_broadcast_list" to { _ -> obj("list" to JSONArray()) },
        // rooms
        "/live/room/create" to ::createRoom,
        "/live/room/detail" to { body -> roomDetail(roomOf(body), tokens[body.optString("token")]?.let { accounts[it] }) },
        "/live/room/join_v2" to { body -> caller(body).let { me -> roomOf(body).also { it.online.add(me.mid) }.let { roomDetail(it, me) } } },
        "/live/room/quit" to { body -> caller(body).let { me -> roomOf(body).online.remove(me.mid) }; JSONObject() },
        // follows
        "/live/attention/add" to { body -> follow(body, true) },
        "/live/attention/cancel" to { body -> follow(body, false) },
        "/live/attention/my_atts" to { body -> memberPage(body) { following(it) } },
        "/live/attention/my_fans" to { body -> memberPage(body) { fans(it) } },
        // one-to-one chat (ChatSyncService)
        CHAT_SESSION to ::sessionList,
        CHAT_MESSAGE to ::messageList,
        CHAT_SEND to ::sendMessage,
        CHAT_READ to ::read
    )

    val url: String
        get() = "http://127.0.0.1:" + (server?.address?.port ?: 0)

    /**
     * Starts listening on 127.0.0.1; port 0 takes any free port. Returns the port.
     */
    fun start(port: Int = 0): Int {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        log("listening on $url")
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * The code waiting for this region and phone number, or null when none was sent or it was used.
     */
    fun codeFor(region: Int, phone: String): String? = digits(phone)?.let { codes["$region-$it"] }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim()
        var status = 200
        val answer = try {
            if (exchange.requestMethod != "POST") throw Refused(ERR, "Only POST is served")
            val bytes = exchange.requestBody.use { it.readBytes() }
            val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            val body = if (type.startsWith("multipart/form-data")) form(bytes, type) else try {
                val text = String(bytes, Charsets.UTF_8)
                if (text.isBlank()) JSONObject() else JSONObject(text)
            } catch (e: JSONException) {
                throw Refused(ERR, "The body is not a JSON object")
            }
            obj("ret" to RET_OK, "data" to (routes[path]?.invoke(body) ?: JSONObject()))
        } catch (e: Refused) {
            status = e.http
            obj("ret" to e.ret, "msg" to e.message)
        } catch (e: Exception) {
            log("$path failed: $e")
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
            return
        }
        log("${exchange.requestMethod} $path -> ${answer.optInt("ret")}" + if (routes.containsKey(path)) "" else " (not known, empty success)")
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /*************************************START AND LOGIN***************************************/

    /**
     * Tab 1 carries the caller's own room (KindV2Fragment.setTopData), tab 2 the broadcasts. The
     * default flag is the SIM's country (h_carrier "name,iso,operator") when it is one of ours,
     * else the first, 966, which is also the phone sheet's own fallback.
     */
    private fun config(body: JSONObject): JSONObject {
        val iso = body.optString("h_carrier").split(",").getOrNull(1)
        val home = countries.firstOrNull { it.iso.equals(iso, true) } ?: countries.first()
        return obj(
            "square_tabs_v2" to arr(listOf(tab(1, "Popular", JSONArray()), tab(2, "New", JSONArray()))),
            "main_tab_id_v2" to 1,
            // The first kind is the home page's default country: 0 lists every country.
            "country_tab" to tab(0, "Country", arr(listOf(obj("kind_id" to 0, "name" to "All", "sub_type" to 0)) +
                    countries.map { obj("kind_id" to it.code, "name" to it.name, "sub_type" to 0) })),
            "default_flag" to flag(home.code)
        )
    }

    private fun tab(id: Int, name: String, kinds: JSONArray) = obj("tab_id" to id, "name" to name, "tab_type" to 0, "list" to kinds)

    private fun flag(region: Int): JSONObject {
        val country = countries.firstOrNull { it.code == region }
        return obj("region_code" to region, "area_code" to country?.iso, "country" to (country?.name ?: "+$region"))
    }

    /**
     * first (the detected country) leads the list when it is one of ours.
     */
    private fun flagList(first: Int = 0) =
        obj("list" to arr(countries.sortedBy { it.code != first }.map { flag(it.code) }), "hot_list" to arr(countries.take(3).map { flag(it.code) }))

    private fun parsePhone(body: JSONObject): JSONObject {
        val phone = phoneOf(body)
        val region = regionOf(body)
        return obj("country_code" to region, "national_number" to phone.toLong(), "flag" to flag(region))
    }

    private fun sendCode(body: JSONObject): JSONObject {
        val phone = phoneOf(body)
        val region = regionOf(body)
        val code = codes.getOrPut("$region-$phone") { (1000..9999).random().toString() }
        log("verification code for +$region $phone: $code")
        return JSONObject()
    }

    private fun login(body: JSONObject): JSONObject {
        val phone = phoneOf(body)
        val region = regionOf(body)
        val code = need(str(body, "code"), "code")
        if (codes["$region-$phone"] != code) throw Refused(ERR, "The verification code is wrong")
        codes.remove("$region-$phone")
        val account = accounts.values.firstOrNull { it.phone == phone && it.region == region } ?: newAccount(region, phone)
        val token = UUID.randomUUID().toString()
        tokens[token] = account.mid
        return obj(
            "token" to token,
            "mid" to account.mid,
            "register" to if (account.registered) 1 else 0,
            "member_info" to member(account, account),
            "allow_update_region" to true,
            "is_need_select_country" to false,
            "detect_country" to region,
            "show_secrecy" to false,
            "show_invite_code" to true
        )
    }

    private fun initInfo(body: JSONObject): JSONObject {
        val me = caller(body)
        val name = need(str(body, "name"), "name")
        str(body, "invite_code")?.let { checkInvite(it) }
        me.name = name
        me.gender = body.optInt("gender")
        me.birth = body.optLong("birth")
        me.avatarId = long(body, "avatar") ?: me.avatarId
        me.region = int(body, "region_code") ?: me.region
        me.registered = true
        return member(me, me)
    }

    /**
     * An invitation code is the id (zyid) of an account that finished signing up.
     */
    private fun checkInvite(code: String) {
        if (accounts.values.none { it.registered && it.mid.toString() == code }) {
            throw Refused(ERR_INVITE_CODE, "The invitation code is not valid")
        }
    }

    /*************************************ACCOUNTS AND FOLLOWS***************************************/

    private fun newAccount(region: Int, phone: String?) = Account(nextMid++, region, phone).also { accounts[it.mid] = it }

    private fun caller(body: JSONObject): Account =
        tokens[body.optString("token")]?.let { accounts[it] } ?: throw Refused(ERR, "Please log in again", 401)

    private fun following(a: Account): Set<Long> = follows[a.mid].orEmpty()

    private fun fans(a: Account): Set<Long> = follows.filterValues { a.mid in it }.keys

    /**
     * A member as viewer sees it: the phone number only for oneself, atted only for others.
     */
    private fun member(a: Account, viewer: Account?) = obj(
        "id" to a.mid,
        "name" to a.name,
        "gender" to a.gender,
        "birth" to a.birth.takeIf { it > 0 },
        "zyid" to a.mid.toString(),
        "phone" to a.phone.takeIf { viewer === a },
        "flag" to flag(a.region),
        "avatar" to a.avatarId.takeIf { it > 0 }?.toString(),
        "avatar_urls" to a.avatarId.takeIf { it > 0 }?.let { obj("id" to it) },
        "is_new_user" to !a.registered,
        "follow_num" to following(a).size,
        "fans_num" to fans(a).size,
        "friend_cnt" to following(a).count { a.mid in follows[it].orEmpty() },
        "user_status_online" to (System.currentTimeMillis() - a.lastHeartbeat < ONLINE_MS),
        "atted" to viewer?.takeIf { it !== a }?.let { if (a.mid in following(it)) 1 else 0 }
    )

    private fun follow(body: JSONObject, add: Boolean): JSONObject {
        val me = caller(body)
        val uid = need(long(body, "uid"), "uid")
        if (accounts[uid] == null) throw Refused(ERR, "The user does not exist")
        if (uid == me.mid) throw Refused(ERR, "You cannot follow yourself")
        if (add) follows.getOrPut(me.mid) { LinkedHashSet() }.add(uid) else follows[me.mid]?.remove(uid)
        return obj("isFollow" to if (add) 1 else 0)
    }

    private fun memberPage(body: JSONObject, of: (Account) -> Set<Long>): JSONObject {
        val me = caller(body)
        val whose = long(body, "mid")?.let { accounts[it] ?: throw Refused(ERR, "The user does not exist") } ?: me
        val list = of(whose).mapNotNull { accounts[it] }.map { member(it, me) }
        return obj("list" to arr(list), "more" to false, "offset" to list.size)
    }

    /*************************************ROOMS***************************************/

    private fun roomJson(r: Room): JSONObject {
        val owner = accounts.getValue(r.owner)
        return obj(
            "room_id" to r.id,
            "mid" to r.owner,
            "ct" to r.ct,
            "ut" to r.ct,
            "type" to 2,
            "status" to 0,
            "title" to r.title,
            "member_cnt" to r.online.size,
            "heat" to r.online.size,
            "live_on" to 1,
            "member" to member(owner, null),
            "flag" to flag(owner.region)
        )
    }

    /**
     * One page of the rooms accounts created: tab 2 newest first, other tabs fullest first.
     * country_ids filters by the owner's country unless it is empty or holds 0 (all). direction
     * "down" continues after offset.
     */
    private fun roomList(body: JSONObject): JSONObject {
        val me = tokens[body.optString("token")]
        val wanted = body.optJSONArray("country_ids")?.let { a -> (0 until a.length()).map { a.optInt(it) } }.orEmpty()
        val all = rooms.values.filter { wanted.isEmpty() || 0 in wanted || accounts.getValue(it.owner).region in wanted }
        val sorted = if (body.optInt("tab_id_v2") == 2) all.sortedByDescending { it.ct } else all.sortedByDescending { it.online.size }
        val start = if (body.optString("direction") == "down") body.optString("offset").toIntOrNull() ?: 0 else 0
        val page = sorted.drop(start).take(PAGE)
        val end = start + page.size
        return obj(
            "list" to arr(page.map { roomJson(it) }),
            "rec_list" to JSONArray(),
            "offset" to end.toString(),
            "more" to if (end < sorted.size) 1 else 0,
            "tips" to "",
            "own" to rooms.values.firstOrNull { it.owner == me }?.let { roomJson(it) }
        )
    }

    private fun roomOf(body: JSONObject): Room =
        rooms[need(long(body, "room_id"), "room_id")] ?: throw Refused(ERR, "The room does not exist")

    private fun roomDetail(r: Room, me: Account?) =
        obj("room_info" to roomJson(r), "room_id" to r.id, "self_member" to me?.let { member(it, it) })

    /**
     * One room per user: creating again renames the room the user already has.
     */
    private fun createRoom(body: JSONObject): JSONObject {
        val me = caller(body)
        val title = need(str(body, "title"), "title")
        val room = rooms.values.firstOrNull { it.owner == me.mid }?.also { it.title = title }
            ?: Room(nextRoomId++, me.mid, title, seconds()).also { rooms[it.id] = it }
        room.online.add(me.mid)
        return roomDetail(room, me)
    }

    /*************************************FILES***************************************/

    /**
     * A file from Uploader (the avatar of a new account...): gets an id the app then sends back,
     * e.g. as init_info's avatar, and its md5.
     */
    private fun upload(body: JSONObject): JSONObject {
        caller(body)
        val file = need(body.optString("file", null), "file").toByteArray(Charsets.ISO_8859_1)
        val md5 = MessageDigest.getInstance("MD5").digest(file).joinToString("") { "%02x".format(it) }
        return obj("id" to nextFileId++, "md5" to md5)
    }

    /*************************************CHAT***************************************/

    private fun pair(a: Long, b: Long) = "${minOf(a, b)}-${maxOf(a, b)}"

    private fun unread(sessionId: Long, me: Long): Int {
        val seen = readUpTo["$sessionId-$me"] ?: 0L
        return messages.count { it.sessionId == sessionId && it.to == me && it.id > seen }
    }

    private fun messageJson(m: Message) = obj(
        "msgid" to m.id,
        "session_id" to m.sessionId,
        "session_type" to SESSION_ONE_TO_ONE,
        "mtype" to m.mtype,
        "content" to m.content,
        "time" to m.time,
        "fromuser" to m.from,
        "touser" to m.to,
        "from" to accounts[m.from]?.let { member(it, null) },
        "to" to accounts[m.to]?.let { member(it, null) }
    )

    /**
     * The caller's sessions whose last message is at or after msgid_begin, oldest first.
     */
    private fun sessionList(body: JSONObject): JSONObject {
        val me = caller(body)
        val mask = body.optInt("mask", SESSION_ONE_TO_ONE)
        val last = if (mask and SESSION_ONE_TO_ONE == 0) emptyList() else messages
            .filter { it.from == me.mid || it.to == me.mid }
            .groupBy { it.sessionId }.values.map { it.last() }
            .sortedBy { it.id }
            .filter { it.id >= body.optLong("msgid_begin") }
            .take(body.optInt("limit", PAGE))
        val list = last.map { m ->
            val other = accounts.getValue(if (m.from == me.mid) m.to else m.from)
            obj(
                "session_id" to m.sessionId,
                "session_type" to SESSION_ONE_TO_ONE,
                "msgid" to m.id,
                "time" to m.time,
                "unread" to unread(m.sessionId, me.mid),
                "user" to member(other, me),
                "msg" to messageJson(m)
            )
        }
        return obj("sessions" to arr(list), "top_mids" to JSONArray(), "last_report_time" to 0)
    }

    /**
     * Messages between the caller and fromuser with id_begin <= msgid <= id_end, oldest first.
     */
    private fun messageList(body: JSONObject): JSONObject {
        val me = caller(body)
        val other = need(long(body, "fromuser"), "fromuser")
        val sessionId = sessions[pair(me.mid, other)]
        val end = body.optLong("id_end", Long.MAX_VALUE)
        val found = messages.filter { it.sessionId == sessionId && it.id >= body.optLong("id_begin") && it.id <= end }
        val limit = body.optInt("limit", PAGE)
        return obj("messages" to arr(found.take(limit).map { messageJson(it) }), "state" to if (found.size > limit) "CONTINUE" else "END")
    }

    private fun sendMessage(body: JSONObject): JSONObject {
        val me = caller(body)
        val data = body.optJSONObject("data") ?: throw Refused(ERR, "data is missing")
        val to = accounts[need(long(data, "touser"), "touser")] ?: throw Refused(ERR, "The user does not exist")
        val sessionId = sessions.getOrPut(pair(me.mid, to.mid)) { nextSessionId++ }
        val m = Message(nextMsgId++, sessionId, me.mid, to.mid, data.optInt("mtype", 1), data.optString("content"), seconds())
        messages.add(m)
        readUpTo["$sessionId-${me.mid}"] = m.id
        return obj("status" to 0, "localid" to data.optLong("localid"), "session_id" to sessionId, "msgid" to m.id, "time" to m.time)
    }

    private fun read(body: JSONObject): JSONObject {
        val me = caller(body)
        val sessionId = need(long(body, "session_id"), "session_id")
        val key = "$sessionId-${me.mid}"
        readUpTo[key] = maxOf(readUpTo[key] ?: 0L, body.optLong("msgid"))
        return JSONObject()
    }

    /*************************************REQUEST FIELDS***************************************/

    /**
     * The field's value, or null when it is missing or blank.
     */
    private fun str(body: JSONObject, name: String): String? =
        if (body.isNull(name)) null else body.optString(name).trim().takeIf { it.isNotEmpty() }

    private fun long(body: JSONObject, name: String) = str(body, name)?.toLongOrNull()

    private fun int(body: JSONObject, name: String) = str(body, name)?.removePrefix("+")?.toIntOrNull()

    private fun <T> need(value: T?, field: String): T = value ?: throw Refused(ERR, "$field is missing")

    private fun digits(phone: String) = phone.filter { it.isDigit() }.trimStart('0').takeIf { it.length in 4..15 }

    private fun phoneOf(body: JSONObject) =
        digits(need(str(body, "phone"), "phone")) ?: throw Refused(ERR, "The phone number is not valid")

    private fun regionOf(body: JSONObject) = need(int(body, "region_code"), "region_code")

    /**
     * A multipart form as a JSON object: each part's name with its content, files as ISO-8859-1
     * text so their bytes come back unchanged.
     */
    private fun form(bytes: ByteArray, type: String): JSONObject {
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: throw Refused(ERR, "The form has no boundary")
        val body = JSONObject()
        for (part in String(bytes, Charsets.ISO_8859_1).split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            body.put(name, if (head.contains("filename=")) value else String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
        }
        return body
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JSONObject().apply {
        for ((k, v) in pairs) if (v != null) put(k, v)
    }

    private fun arr(items: List<Any>) = JSONArray().apply { items.forEach { put(it) } }

    private fun seconds() = System.currentTimeMillis() / 1000

    private fun log(text: String) = println("[standin] $text")

    companion object {
        const val RET_OK = 1
        const val ERR = -1
        const val ERR_INVITE_CODE = -3001
        const val LOGIN_TYPE_PHONE = 10
        const val SESSION_ONE_TO_ONE = 1
        const val PAGE = 20
        const val ONLINE_MS = 120_000L
        const val UPLOAD = "/upload/genid"
        const val CHAT_SESSION = "/chat/session"
        const val CHAT_MESSAGE = "/chat/message"
        const val CHAT_SEND = "/chat/send"
        const val CHAT_READ = "/chat/read"
    }
}

fun main(args: Array<String>) {
    LiveServerStandIn().start(args.firstOrNull()?.toInt() ?: 0)
}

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
 * Room sockets: GET /ws on the same port becomes the WebSocket of WebSocketLongConnectionImp (see
 * ROOM SOCKET); the app sends it here under the same setting, live.server.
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
import java.net.ServerSocket
import java.net.Socket
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Base64
import java.util.Random
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.concurrent.thread
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketExtensions
import okio.ByteString
import okio.buffer
import okio.sink
import okio.source
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class LiveServerStandIn {

    /**
     * A request the server turns down; message is what the app shows.
     */
    internal class Refused(val ret: Int, message: String, val http: Int = 200) : Exception(message)

    internal class Country(val code: Int, val iso: String, val name: String)

    /**
     * phoneRegion is the calling code the phone number was signed in with; region is the home country the
     * profile shows (at first the same, init_info may change it).
     */
    internal class Account(val mid: Long, var phoneRegion: Int, var phone: String?) {
        var region = phoneRegion
        var name: String? = null
        var gender = 0
        var birth = 0L
        var avatarId = 0L
        var registered = false
        var lastHeartbeat = 0L
        var sign: String? = null
        /** The account's coin balance, which gifts and red packets spend; set by setCoins, as an operator would. */
        var coins = 0L

        /**
         * Account security (AccountRoutes): the password, the sign-in platforms bound (opentype to the
         * account id the platform vouches for), the devices signed in on by h_did, and when a deletion
         * asked for takes effect (0: none asked; signing in again withdraws it).
         */
        var password: String? = null
        val thirds = HashMap<Int, String>()
        val devices = LinkedHashMap<String, Device>()
        var deleteAt = 0L
    }

    /** A device an account signed in on (h_did, h_model), when it last did, and the session it holds there. */
    internal class Device(val did: String, val model: String?) {
        var source = ""
        var time = 0L
        var token: String? = null
    }

    internal class Room(val id: Long, val owner: Long, var title: String, val ct: Long) {
        val online = HashSet<Long>()
        var password: String? = null
        /** The kind (2 chat, 1000 game) and the game tag create set (HomeRoutes.GAME_TAGS); the cover is RoomRoutes' coverId. */
        var type = HomeRoutes.CHAT_ROOM
        var gameTag: String? = null
    }

    internal class Message(val id: Long, val sessionId: Long, val from: Long, val to: Long, val mtype: Int, val content: String, val time: Long)

    private var server: HttpServer? = null

    /**
     * The port the app is given: room sockets are served on it, other requests handed on to server.
     */
    private var front: ServerSocket? = null

    /**
     * Codes by "region-number" (digits only). Read by codeFor from other threads; everything else
     * is touched only while holding this server (requests and room sockets take it).
     */
    internal val codes = ConcurrentHashMap<String, String>()
    internal val accounts = LinkedHashMap<Long, Account>()
    internal val tokens = HashMap<String, Long>()
    internal val rooms = LinkedHashMap<Long, Room>()
    internal val follows = HashMap<Long, MutableSet<Long>>()
    internal val sessions = HashMap<String, Long>()
    internal val messages = ArrayList<Message>()
    internal val readUpTo = HashMap<String, Long>()
    internal var nextMid = 100001L
    internal var nextRoomId = 500001L
    internal var nextFileId = 1L
    internal var nextSessionId = 1L
    internal var nextMsgId = 1L

    internal val countries = listOf(
        Country(966, "SA", "Saudi Arabia"),
        Country(971, "AE", "United Arab Emirates"),
        Country(20, "EG", "Egypt"),
        Country(91, "IN", "India"),
        Country(62, "ID", "Indonesia"),
        Country(90, "TR", "Turkey"),
        Country(1, "US", "United States")
    )

    internal val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // start and config
        "/live/room/start_config" to { body -> obj("config" to config(body), "get_gifts_list" to obj("gifts" to JSONArray())).also { web.startConfig(it) } },
        "/live/room/config" to ::config,
        "/live/config/report" to { _ -> JSONObject() },
        // login screen and phone login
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
        "/live/room/join_v2" to ::joinRoom,
        // search by id
        "/live/room/search_by_id" to ::searchById,
        // room entry (ROOM SOCKET)
        "/live/room/update_password" to ::updatePassword,
        "/live/room/quit" to { body -> caller(body).let { me -> roomOf(body).online.remove(me.mid) }; JSONObject() },
        // room text and mic seats (ROOM ACTIONS)
        "/live/misc/send_text" to ::sendText,
        "/live/room/dmk_history" to { body -> obj("dmk_list" to arr(roomTexts[roomOf(body).id].orEmpty())) },
        "/live/room/force_up_mic" to ::upMic,
        "/live/room/up_mic" to ::upMic,
        "/live/room/change_mic" to ::upMic,
        // follows
        "/live/attention/add" to { body -> follow(body, true) },
        "/live/attention/cancel" to { body -> follow(body, false) },
        "/live/attention/my_atts" to { body -> memberPage(body) { following(it) } },
        "/live/attention/my_fans" to { body -> memberPage(body) { fans(it) } },
        // profiles and follows
        "/live/account/info_v2" to { body -> caller(body).let { me -> member(long(body, "mid")?.let { accounts[it] ?: throw Refused(ERR, "The user does not exist") }?.also { profile.visit(me, it) } ?: me, me) } },
        "/live/attention/had" to { body -> caller(body).let { me -> obj("isFollow" to (accounts[need(long(body, "uid"), "uid")]?.let { atted(me, it) } ?: 0)) } },
        // edit profile
        "/live/account/update_v2" to ::updateProfile,
        // friends and friend requests (FRIENDS)
        "/live/misc/add_user_friend" to ::addFriend,
        "/live/misc/process_user_friend" to ::processFriend,
        "/live/misc/user_friend_list" to ::friendList,
        // families: create, view, join (FAMILY)
        "/live/family/recommend_list" to ::recommendFamilies,
        "/live/family/rec_desc" to { _ -> obj("list" to arr(families.values.map { it.desc }.distinct())) },
        "/live/family/rec_tags" to { _ -> obj("list" to arr((families.values.flatMap { it.tags } + STARTER_TAGS).distinct())) },
        "/live/family/create_v2" to ::createFamily,
        "/live/family/homepage" to ::familyHome,
        "/live/family/join" to ::joinFamily,
        // a user's switches (settings, chats, rooms)
        "/live/misc/switch_ctl" to ::switchCtl,
        // one-to-one chat (ChatSyncService)
        CHAT_SESSION to ::sessionList,
        CHAT_MESSAGE to ::messageList,
        CHAT_SEND to ::sendMessage,
        CHAT_READ to ::read
    )

    /**
     * An area's paths, each area in a file of its own beside this one: it keeps its own state and
     * uses the server's shared accounts, rooms and helpers.
     */
    internal abstract class Area(val server: LiveServerStandIn) {
        abstract val routes: Map<String, (JSONObject) -> Any>
    }

    /** Settings add their fields to member() and the config. */
    internal val settings = SettingsRoutes(this)

    /** What areas add to a room's detail (room_info, mic_room_info...) as viewer sees it. */
    internal val detailHooks = ArrayList<(Room, Account?, JSONObject) -> Unit>()

    /** Areas' checks before someone enters a room (join_v2) or takes a seat (up_mic...): each throws Refused to turn it down. */
    internal val joinChecks = ArrayList<(Account, Room) -> Unit>()
    internal val seatChecks = ArrayList<(Account, Room, Int) -> Unit>()

    /** What areas do once someone took a seat. */
    internal val seatedHooks = ArrayList<(Room) -> Unit>()

    /** Seats an area adds to a room's numbered ones (a wedding's couple, a birthday's star). */
    internal val extraSeats = ArrayList<(Room) -> List<Int>>()

    internal fun extraSeatsOf(room: Room) = extraSeats.flatMap { it(room) }

    /** Profiles add their fields to member() and the config. */
    internal val profile = ProfileRoutes(this)

    /** Web pages and files (GET), push, downloads and analytics add theirs to the config. */
    internal val web = WebRoutes(this)

    internal val areas: List<Area> = listOf(
        AccountRoutes(this), HomeRoutes(this), RoomRoutes(this), RoomFeatureRoutes(this), RoomModeRoutes(this), RoomPkRoutes(this), RocketRoutes(this), TurntableRoutes(this), KtvRoutes(this), ChatRoutes(this), WalletRoutes(this),
        FamilyRoutes(this), profile, PostGameRoutes(this), web, settings
    )

    /** The area of this type, for a test to read what it keeps. */
    internal inline fun <reified T : Area> area(): T = areas.filterIsInstance<T>().first()

    /** Every path served: the shared ones above, then each area's; a path is served in one place only. */
    private val served: Map<String, (JSONObject) -> Any> by lazy {
        val all = HashMap(routes)
        for (area in areas) for ((path, route) in area.routes) check(all.put(path, route) == null) { "$path is served twice" }
        all
    }

    val url: String
        get() = "http://127.0.0.1:" + (front?.localPort ?: 0)

    /**
     * Requests being answered now, and requests and socket frames to the app begun so far, by every
     * stand-in of this JVM (its tests run one at a time): AppStart.settle waits until these keep still.
     */
    internal object Load {
        val answering = AtomicInteger()
        val begun = AtomicInteger()
    }

    /**
     * Starts listening on 127.0.0.1; port 0 takes any free port. Returns the port.
     */
    fun start(port: Int = 0): Int {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") {
            Load.begun.incrementAndGet()
            Load.answering.incrementAndGet()
            try { synchronized(this) { handle(it) } } finally { Load.answering.decrementAndGet() }
        }
        s.start()
        server = s
        val f = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        front = f
        thread(isDaemon = true, name = "standin") {
            while (!f.isClosed) {
                val socket = try { f.accept() } catch (e: java.io.IOException) { break }
                thread(isDaemon = true, name = "standin connection") { runCatching { serve(socket) }.onFailure { log("connection failed: $it"); socket.close() } }
            }
        }
        log("listening on $url")
        return f.localPort
    }

    fun stop() {
        front?.close()
        front = null
        synchronized(this) { clients.toList() }.forEach { it.socket.close() }
        server?.stop(0)
        server = null
    }

    /**
     * The code waiting for this region and phone number, or null when none was sent or it was used.
     */
    fun codeFor(region: Int, phone: String): String? = digits(phone)?.let { codes["$region-$it"] }

    /**
     * Sets an account's coin balance, as an operator does; the app has no path to this.
     */
    fun setCoins(mid: Long, coins: Long) = synchronized(this) { accounts.getValue(mid).coins = coins }

    fun coinsOf(mid: Long): Long = synchronized(this) { accounts.getValue(mid).coins }

    /**
     * An operator's announcement to a room: its members see msg in the message list, and a tap
     * opens url (883, a room-wide link).
     */
    fun announce(roomId: Long, msg: String, url: String) = synchronized(this) {
        push(rooms.getValue(roomId), 883, obj("msg" to msg, "url" to url, "room_id" to roomId, "ct" to seconds()))
    }

    internal fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim()
        var status = 200
        pushed = false
        if (exchange.requestMethod == "GET" && path.startsWith(FILES)) return serveFile(exchange, path)
        if (exchange.requestMethod == "GET" && web.serve(exchange, path)) return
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
            web.seen(body)
            obj("ret" to RET_OK, "data" to (served[path]?.invoke(body) ?: JSONObject()))
        } catch (e: Refused) {
            status = e.http
            obj("ret" to e.ret, "msg" to e.message)
        } catch (e: Exception) {
            log("$path failed: $e")
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
            return
        }
        // What the request pushed to room sockets reaches them before the caller has its answer, as the app expects.
        if (pushed) Thread.sleep(PUSH_LEAD_MS)
        log("${exchange.requestMethod} $path -> ${answer.optInt("ret")}" + if (served.containsKey(path)) "" else " (not known, empty success)")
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
    internal fun config(body: JSONObject): JSONObject {
        val iso = body.optString("h_carrier").split(",").getOrNull(1)
        val home = countries.firstOrNull { it.iso.equals(iso, true) } ?: countries.first()
        return obj(
            "square_tabs_v2" to arr(listOf(tab(1, "Popular", JSONArray()), tab(2, "New", JSONArray()))),
            "main_tab_id_v2" to 1,
            // The first kind is the home page's default country: 0 lists every country.
            "country_tab" to tab(0, "Country", arr(listOf(obj("kind_id" to 0, "name" to "All", "sub_type" to 0)) +
                    countries.map { obj("kind_id" to it.code, "name" to it.name, "sub_type" to 0) })),
            "default_flag" to flag(home.code),
            // The room's More panel offers background music (the operator's switch).
            "func_config" to obj("music_enable" to true),
            // the times a room admin may kick a user out for (RoomRoutes.shutUp)
            "shut_up_config" to obj("shut_up_type_list" to arr(RoomRoutes.KICK_MINUTES.map { (type, minutes) -> obj("type" to type, "content" to if (minutes < 24 * 60) "${minutes / 60} hour" else "${minutes / (24 * 60)} days") })),
            // what a custom room background costs, by how many days it lasts (RoomRoutes.buyCustomBg)
            "custom_bg_cover_config" to arr(RoomRoutes.CUSTOM_BG_PRICES.map { (id, p) -> obj("id" to id, "day" to p.first, "cost" to p.second) }),
            "fly_gener_dmk_cost_msg" to "A fly bullet costs ${RoomRoutes.FLY_COST} coins",
            // Web pages the app opens with its own parameters (ReportUtils: the report form, as an openWindow link, the
            // way the app hands a page its ext; OpenWalletUtils: the wallet).
            "web_url_config" to obj("report_url" to "hiya://openWindow?url=" + java.net.URLEncoder.encode("$url$REPORT_PAGE", "UTF-8"), "recharge_url" to "$url${WebRoutes.PAGES_PATH}recharge")
        ).also { profile.config(it, body); settings.config(it); web.config(it); areaOf<HomeRoutes>().config(it, body); areaOf<RoomFeatureRoutes>().config(it) }
    }

    internal fun tab(id: Int, name: String, kinds: JSONArray) = obj("tab_id" to id, "name" to name, "tab_type" to 0, "list" to kinds)

    internal fun flag(region: Int): JSONObject {
        val country = countries.firstOrNull { it.code == region }
        return obj("region_code" to region, "area_code" to country?.iso, "country" to (country?.name ?: "+$region"))
    }

    /**
     * first (the detected country) leads the list when it is one of ours.
     */
    internal fun flagList(first: Int = 0) =
        obj("list" to arr(countries.sortedBy { it.code != first }.map { flag(it.code) }), "hot_list" to arr(countries.take(3).map { flag(it.code) }))

    internal fun parsePhone(body: JSONObject): JSONObject {
        val phone = phoneOf(body)
        val region = regionOf(body)
        return obj("country_code" to region, "national_number" to phone.toLong(), "flag" to flag(region))
    }

    internal fun sendCode(body: JSONObject): JSONObject {
        val phone = phoneOf(body)
        val region = regionOf(body)
        val code = codes.getOrPut("$region-$phone") { (1000..9999).random().toString() }
        log("verification code for +$region $phone: $code")
        return JSONObject()
    }

    internal fun login(body: JSONObject): JSONObject {
        val phone = phoneOf(body)
        val region = regionOf(body)
        val code = need(str(body, "code"), "code")
        if (codes["$region-$phone"] != code) throw Refused(ERR, "The verification code is wrong")
        codes.remove("$region-$phone")
        return signIn(accounts.values.firstOrNull { it.phone == phone && it.phoneRegion == region } ?: newAccount(region, phone), body)
    }

    /**
     * A new session for the account on the caller's device (h_did), as every way of signing in answers it;
     * source names that way. The device keeps only its newest session; signing in withdraws a deletion
     * asked for.
     */
    internal fun signIn(account: Account, body: JSONObject, source: String = "Phone"): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = account.mid
        val did = str(body, "h_did") ?: "unknown"
        val device = account.devices.remove(did) ?: Device(did, str(body, "h_model"))
        device.token?.let { tokens.remove(it) }
        device.token = token
        device.source = source
        device.time = seconds()
        account.devices[did] = device
        account.deleteAt = 0L
        val region = account.phoneRegion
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

    internal fun initInfo(body: JSONObject): JSONObject {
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
    internal fun checkInvite(code: String) {
        if (accounts.values.none { it.registered && it.mid.toString() == code }) {
            throw Refused(ERR_INVITE_CODE, "The invitation code is not valid")
        }
    }

    /*************************************ACCOUNTS AND FOLLOWS***************************************/

    internal fun newAccount(region: Int, phone: String?) = Account(nextMid++, region, phone).also { accounts[it.mid] = it }

    internal fun caller(body: JSONObject): Account =
        tokens[body.optString("token")]?.let { accounts[it] } ?: throw Refused(ERR, "Please log in again", 401)

    /** What each user set with switch_ctl, by "mid-switch_name-to_uid" (to_uid 0 for the user's own settings). */
    internal val switches = HashMap<String, Int>()

    internal fun switchOf(a: Account, name: String, to: Long = 0) = switches["${a.mid}-$name-$to"]

    internal fun switchCtl(body: JSONObject): JSONObject {
        val me = caller(body)
        val name = need(str(body, "switch_name"), "switch_name")
        switches["${me.mid}-$name-${body.optLong("to_uid")}"] = need(int(body, "value"), "value")
        return JSONObject()
    }

    internal fun following(a: Account): Set<Long> = follows[a.mid].orEmpty()

    internal fun fans(a: Account): Set<Long> = follows.filterValues { a.mid in it }.keys

    /**
     * How viewer follows a, as FollowersAdapter draws it: 0 not, 1 viewer only, 2 each other.
     */
    internal fun atted(viewer: Account, a: Account) =
        if (a.mid !in following(viewer)) 0 else if (viewer.mid in following(a)) 2 else 1

    /**
     * A member as viewer sees it: the phone number only for oneself, atted only for others.
     */
    internal fun member(a: Account, viewer: Account?) = obj(
        "id" to a.mid,
        "name" to a.name,
        "gender" to a.gender,
        "birth" to a.birth.takeIf { it > 0 },
        "sign" to a.sign,
        "zyid" to a.mid.toString(),
        "phone" to a.phone.takeIf { viewer === a },
        "magic_phone" to a.phone?.takeIf { viewer === a }?.let { it.take(2) + "*".repeat((it.length - 4).coerceAtLeast(0)) + it.takeLast(2) },
        "is_had_pwd" to (a.password != null).takeIf { viewer === a },
        "is_bind_facebook2" to (OPEN_FACEBOOK in a.thirds).takeIf { viewer === a },
        "is_bind_google" to (OPEN_GOOGLE in a.thirds).takeIf { viewer === a },
        "is_bind_tiktok" to (OPEN_TIKTOK in a.thirds).takeIf { viewer === a },
        "did_count" to a.devices.size.takeIf { viewer === a },
        "diamonds" to a.coins.takeIf { viewer === a },
        "flag" to flag(a.region),
        "avatar" to a.avatarId.takeIf { it > 0 }?.toString(),
        "avatar_urls" to a.avatarId.takeIf { it > 0 }?.let { obj("id" to it) },
        "is_new_user" to !a.registered,
        "follow_num" to following(a).size,
        "fans_num" to fans(a).size,
        "friend_cnt" to friendsOf(a).size,
        "new_friend_cnt" to waitingFor(a).takeIf { viewer === a },
        "user_friend_status" to viewer?.takeIf { it !== a }?.let { friendStatus(it.mid, a.mid) ?: FRIEND_NONE },
        "user_status_online" to (System.currentTimeMillis() - a.lastHeartbeat < ONLINE_MS),
        "atted" to viewer?.takeIf { it !== a }?.let { atted(it, a) },
        "is_blocked" to viewer?.takeIf { it !== a }?.let { a.mid in blocked(it) },
        "block_relation" to viewer?.takeIf { it !== a }?.let { blockRelation(it, a) },
        // One's own family (the chat input's family tools, the group chat's roles).
        "family" to viewer?.takeIf { it === a }?.let { familyOf(it) }?.let { familyBrief(it, a) },
        // The room a is in, for others (a chat's "playing in" bar).
        "show_room" to viewer?.takeIf { it !== a }?.let { rooms.values.firstOrNull { r -> a.mid in r.online }?.let { r -> roomJson(r) } }
    ).also { profile.extend(it, a, viewer); settings.extend(it, a, viewer); areaOf<HomeRoutes>().extend(it, a, viewer) }

    /** Whom each account blocked (UserApi.block): they cannot message each other. */
    internal val blocks = HashMap<Long, MutableSet<Long>>()

    internal fun blocked(a: Account): Set<Long> = blocks[a.mid].orEmpty()

    /** As ChatActivity reads block_relation: 1 viewer blocked a, 2 a blocked viewer, 0 neither. */
    internal fun blockRelation(viewer: Account, a: Account) = if (a.mid in blocked(viewer)) 1 else if (viewer.mid in blocked(a)) 2 else 0

    internal fun follow(body: JSONObject, add: Boolean): JSONObject {
        val me = caller(body)
        val uid = need(long(body, "uid"), "uid")
        if (accounts[uid] == null) throw Refused(ERR, "The user does not exist")
        if (uid == me.mid) throw Refused(ERR, "You cannot follow yourself")
        if (add) follows.getOrPut(me.mid) { LinkedHashSet() }.add(uid) else follows[me.mid]?.remove(uid)
        return obj("isFollow" to atted(me, accounts.getValue(uid)))
    }

    /**
     * One page from offset. FollowingActivity's sort 0 puts the newest follows first, 1 the earliest.
     */
    internal fun memberPage(body: JSONObject, of: (Account) -> Set<Long>): JSONObject {
        val me = caller(body)
        val whose = long(body, "mid")?.let { accounts[it] ?: throw Refused(ERR, "The user does not exist") } ?: me
        val all = of(whose).mapNotNull { accounts[it] }.let { if (body.optInt("sort", 1) == 1) it else it.reversed() }
        val start = body.optInt("offset")
        val list = all.drop(start).take(PAGE).map { member(it, me) }
        return obj("list" to arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size)
    }

    /*************************************ROOMS***************************************/

    internal fun roomJson(r: Room): JSONObject {
        val owner = accounts.getValue(r.owner)
        return obj(
            "room_id" to r.id,
            "show_id" to r.id,
            "mid" to r.owner,
            "ct" to r.ct,
            "ut" to r.ct,
            "type" to r.type,
            "status" to 0,
            "title" to r.title,
            "cover" to areaOf<RoomRoutes>().state(r).coverId.takeIf { it > 0 }?.let { fileUrl(it) },
            "cover_id" to areaOf<RoomRoutes>().state(r).coverId,
            "game_tag" to r.gameTag,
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
    internal fun roomList(body: JSONObject): JSONObject {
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

    internal fun roomOf(body: JSONObject): Room =
        rooms[need(long(body, "room_id"), "room_id")] ?: throw Refused(ERR, "The room does not exist")

    /**
     * The owner sits on the anchor mic while in the room; the other MICS seats are empty.
     */
    internal fun roomDetail(r: Room, me: Account?) =
        obj("room_info" to roomJson(r), "room_id" to r.id, "self_member" to me?.let { member(it, it) },
            "mic_room_info" to obj(
                "max_mic_cnt" to MICS,
                "anchor_mic" to seat(1000, accounts.getValue(r.owner).takeIf { it.mid in r.online }, me),
                "mic_list" to arr((1..MICS).map { pos -> seat(pos, seats[r.id]?.get(pos)?.takeIf { it in r.online }?.let { accounts[it] }, me) }),
                // A mode's own seats (past the anchor's 1000) come apart from the numbered ones, as the app files them.
                "special_mic_list" to arr(extraSeatsOf(r).map { pos -> seat(pos, seats[r.id]?.get(pos)?.takeIf { it in r.online }?.let { accounts[it] }, me) })
            )).also { d -> detailHooks.forEach { it(r, me, d) } }

    /**
     * One room per user: creating again renames the room the user already has. The cover is an
     * uploaded file; a game room (room_type 1000) names one of the server's games (game_tag).
     */
    internal fun createRoom(body: JSONObject): JSONObject {
        val me = caller(body)
        val title = need(str(body, "title"), "title")
        val cover = long(body, "cover_id")?.takeIf { it > 0 }?.also { if (it !in files) throw Refused(ERR, "The cover was not uploaded") }
        val type = int(body, "room_type") ?: HomeRoutes.CHAT_ROOM
        val tag = str(body, "game_tag")
        if (type != HomeRoutes.CHAT_ROOM && type != HomeRoutes.GAME_ROOM) throw Refused(ERR, "room_type is not valid")
        if (tag != null && HomeRoutes.GAME_TAGS.none { it.first == tag }) throw Refused(ERR, "This game is not available")
        if (type == HomeRoutes.GAME_ROOM && tag == null) throw Refused(ERR, "Please choose a game")
        val room = rooms.values.firstOrNull { it.owner == me.mid }?.also { it.title = title }
            ?: Room(nextRoomId++, me.mid, title, seconds()).also { rooms[it.id] = it }
        cover?.let { areaOf<RoomRoutes>().state(room).coverId = it }
        room.type = type
        room.gameTag = tag
        room.online.add(me.mid)
        return roomDetail(room, me)
    }

    /*************************************SEARCH***************************************/

    /**
     * The room whose show id, the family whose show id and the member whose id (zyid) is the text
     * searched, rooms first (SearchRoomUserAdapter titles each run of one type): type 1 a room,
     * 2 a family, 3 a user.
     */
    internal fun searchById(body: JSONObject): JSONObject {
        val me = caller(body)
        val id = str(body, "id")?.trim()?.toLongOrNull() ?: 0L
        val room = rooms[id]?.let { obj("type" to 1, "room_info" to roomJson(it)) }
        val family = families[id]?.let { obj("type" to 2, "family" to familyJson(it, me)) }
        val user = accounts[id]?.takeIf { it.registered }?.let { obj("type" to 3, "member" to member(it, me)) }
        return obj("list" to arr(listOfNotNull(room, family, user)))
    }

    /*************************************FILES***************************************/

    /**
     * A file from Uploader (the avatar of a new account...): gets an id the app then sends back,
     * e.g. as init_info's avatar, and its md5.
     */
    /** Anyone may upload, also before signing in (the login screen's feedback picture). */
    internal fun upload(body: JSONObject): JSONObject {
        val file = need(body.optString("file", null), "file").toByteArray(Charsets.ISO_8859_1)
        val md5 = MessageDigest.getInstance("MD5").digest(file).joinToString("") { "%02x".format(it) }
        val id = nextFileId++
        files[id] = file
        return obj("id" to id, "md5" to md5, "uri" to fileUrl(id))
    }

    /** Uploaded files by id; GET FILES + id gives one back (chat pictures and voice clips are played from there). */
    internal val files = HashMap<Long, ByteArray>()

    internal fun fileUrl(id: Long) = "$url$FILES$id"

    internal fun serveFile(exchange: HttpExchange, path: String) {
        val bytes = synchronized(this) { path.removePrefix(FILES).toLongOrNull()?.let { files[it] } }
        log("GET $path -> ${if (bytes == null) 404 else 200}")
        exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (bytes != null) it.write(bytes) }
    }

    /*************************************CHAT***************************************/

    internal fun pair(a: Long, b: Long) = "${minOf(a, b)}-${maxOf(a, b)}"

    internal fun unread(sessionId: Long, me: Long): Int {
        val seen = readUpTo["$sessionId-$me"] ?: 0L
        return messages.count { it.sessionId == sessionId && it.to == me && it.id > seen }
    }

    internal fun messageJson(m: Message) = obj(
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
     * Whether the caller's session with other is folded away from the chat list (session type
     * SESSION_FOLDED, which StrangerSessionActivity and NoReplyActivity list): the caller never
     * answered, other is neither a friend nor followed by the caller, and either the caller folds
     * such messages (the "who may message me" setting user_receive_permission 1, "hide") or the
     * no-reply list asked.
     */
    internal fun folded(me: Account, other: Long, sessionId: Long, noReply: Boolean) =
        (noReply || switchOf(me, "user_receive_permission") == 1) &&
            messages.none { it.sessionId == sessionId && it.from == me.mid } && other !in following(me) && friendStatus(me.mid, other) != 1

    /**
     * The caller's sessions whose last message is at or after msgid_begin, oldest first, each of
     * its type (1, or SESSION_FOLDED for folded ones).
     */
    internal fun sessionList(body: JSONObject): JSONObject {
        val me = caller(body)
        val mask = body.optInt("mask", SESSION_ONE_TO_ONE)
        val last = if (mask and SESSION_ONE_TO_ONE == 0) emptyList() else messages
            .filter { it.from == me.mid || it.to == me.mid }
            .groupBy { it.sessionId }.values.map { it.last() }
            .sortedBy { it.id }
            .filter { it.id >= body.optLong("msgid_begin") }
            .take(body.optInt("limit", PAGE))
        // The fields of the app's XSession: x_mask is the caller, x_other (id x_sid) the other side.
        val list = last.map { m ->
            val other = accounts.getValue(if (m.from == me.mid) m.to else m.from)
            obj(
                "session_id" to m.sessionId,
                "session_type" to if (folded(me, other.mid, m.sessionId, body.optBoolean("no_reply"))) SESSION_FOLDED else SESSION_ONE_TO_ONE,
                "x_sid" to other.mid,
                "x_mask" to member(me, me),
                "x_other" to member(other, me),
                "x_msg" to obj("msg_id" to m.id, "msg_uid" to m.from, "msg_type" to m.mtype, "content" to m.content, "time" to m.time),
                "x_last_msg_id" to m.id,
                "time" to m.time,
                "unread" to unread(m.sessionId, me.mid)
            )
        }
        return obj("sessions" to arr(list), "top_mids" to JSONArray(), "last_report_time" to 0,
            "group_enter_info" to familyOf(me)?.let { groupEnterInfo(it, me) })
    }

    /**
     * Messages between the caller and fromuser with id_begin <= msgid <= id_end, oldest first.
     */
    internal fun messageList(body: JSONObject): JSONObject {
        val me = caller(body)
        val other = need(long(body, "fromuser"), "fromuser")
        val sessionId = sessions[pair(me.mid, other)]
        val end = body.optLong("id_end", Long.MAX_VALUE)
        val found = messages.filter { it.sessionId == sessionId && it.id >= body.optLong("id_begin") && it.id <= end }
        val limit = body.optInt("limit", PAGE)
        return obj("messages" to arr(found.take(limit).map { messageJson(it) }), "state" to if (found.size > limit) "CONTINUE" else "END")
    }

    internal fun sendMessage(body: JSONObject): JSONObject {
        val me = caller(body)
        val data = body.optJSONObject("data") ?: throw Refused(ERR, "data is missing")
        val to = accounts[need(long(data, "touser"), "touser")] ?: throw Refused(ERR, "The user does not exist")
        when (blockRelation(me, to)) {
            1 -> throw Refused(ERR_SEND, "You have blocked this user")
            2 -> throw Refused(ERR_SEND, "You have been blocked by this user")
        }
        val mtype = data.optInt("mtype", 1)
        val content = if (mtype == MTYPE_IMAGE) picture(data.optString("content")).toString() else data.optString("content")
        val sessionId = sessions.getOrPut(pair(me.mid, to.mid)) { nextSessionId++ }
        val m = Message(nextMsgId++, sessionId, me.mid, to.mid, mtype, content, seconds())
        messages.add(m)
        readUpTo["$sessionId-${me.mid}"] = m.id
        return obj("status" to 0, "localid" to data.optLong("localid"), "session_id" to sessionId, "msgid" to m.id, "time" to m.time,
            "imgs" to content.takeIf { mtype == MTYPE_IMAGE })
    }

    /**
     * A picture message's content ({"id", "w", "h", ...} of an uploaded file) with the urls it is
     * shown from ({"origin": {"urls": [...]}}).
     */
    internal fun picture(content: String): JSONObject {
        val image = try { JSONObject(content) } catch (e: JSONException) { throw Refused(ERR, "content is not a picture") }
        val id = image.optLong("id").takeIf { it in files } ?: throw Refused(ERR, "The picture was not uploaded")
        return image.put("urls", obj("origin" to obj("urls" to arr(listOf(fileUrl(id))))))
    }

    internal fun read(body: JSONObject): JSONObject {
        val me = caller(body)
        val sessionId = need(long(body, "session_id"), "session_id")
        val key = "$sessionId-${me.mid}"
        readUpTo[key] = maxOf(readUpTo[key] ?: 0L, body.optLong("msgid"))
        return JSONObject()
    }

    /*************************************ROOM SOCKET***************************************/

    /**
     * A room with a password lets in its owner, and others only with that password (-2004 asks the
     * app for it).
     */
    internal fun joinRoom(body: JSONObject): JSONObject {
        val me = caller(body)
        val room = roomOf(body)
        if (room.password != null && me.mid != room.owner && str(body, "password") != room.password) throw Refused(ERR_PASSWORD, "Please enter the room password")
        joinChecks.forEach { it(me, room) }
        room.online.add(me.mid)
        // The voice channel is the room's; each join hands out a new token for it.
        val token = UUID.randomUUID().toString()
        voiceTokens[room.id to me.mid] = token
        return roomDetail(room, me).put("agora_info", obj("channel" to room.id.toString(), "token" to token))
    }

    internal val voiceTokens = HashMap<Pair<Long, Long>, String>()

    /** The voice token the last join of mid to this room handed out, or null. */
    fun voiceToken(roomId: Long, mid: Long): String? = synchronized(this) { voiceTokens[roomId to mid] }

    /**
     * The owner sets the room's password; an empty one removes it.
     */
    internal fun updatePassword(body: JSONObject): JSONObject {
        val room = roomOf(body)
        if (caller(body).mid != room.owner) throw Refused(ERR, "Only the owner can do this")
        room.password = str(body, "password")
        return JSONObject()
    }

    /**
     * A room or group connection (WebSocketLongConnectionImp) of the account its token names.
     * Frames are binary JSON {"id", "t", "d"}: t 1 asks to start (answered by t 2 with a
     * session_id and the accept_encoding both sides then use, gzip or none), t 3 carries a payload
     * (LiveConnection's {"type", "id", "data"}), t 101 acks a frame that asked for it with "ack": 1.
     */
    internal inner class SocketClient(val me: Account, val socket: Socket) : WebSocketListener() {
        var webSocket: WebSocket? = null
        var gzip = false
        var roomId = 0L
        /** The connection's channel (cid): "me-live" for rooms, GROUP_CHANNEL for GroupConnection. */
        var cid = ""

        fun send(t: Int, d: JSONObject) {
            Load.begun.incrementAndGet()
            val text = obj("id" to UUID.randomUUID().toString(), "t" to t, "ack" to if (t == T_POLL) 1 else null, "d" to d).toString()
            webSocket?.send(if (gzip) gzip(text) else ByteString.of(*text.toByteArray(Charsets.UTF_8)))
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = synchronized(this@LiveServerStandIn) {
            val frame = JSONObject(if (gzip) GZIPInputStream(bytes.toByteArray().inputStream()).use { String(it.readBytes(), Charsets.UTF_8) } else bytes.utf8())
            val d = frame.optJSONObject("d") ?: JSONObject()
            cid = frame.optString("cid", cid)
            when (frame.optInt("t")) {
                T_INIT_ASK -> {
                    val agreed = if (d.optString("accept_encoding").equals("gzip", true)) "gzip" else "identity"
                    send(T_INIT_RSP, obj("session_id" to d.optString("sessionid").ifEmpty { UUID.randomUUID().toString() }, "accept_encoding" to agreed))
                    gzip = agreed == "gzip"
                }
                T_POLL -> onRoomMessage(this, d)
            }
            Unit
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = synchronized(this@LiveServerStandIn) { clients.remove(this); Unit }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) = synchronized(this@LiveServerStandIn) { clients.remove(this); Unit }
    }

    internal val clients = ArrayList<SocketClient>()

    /**
     * The accounts whose room socket has entered this room.
     */
    fun inRoomSockets(roomId: Long): Set<Long> = synchronized(this) { clients.filter { it.roomId == roomId }.map { it.me.mid }.toSet() }

    /**
     * LiveConnection's payloads: enter (900) and exit (901) a room, which the room's sockets hear as
     * someone coming in (801) or going out (813), the one entering also that the room is set up
     * (800); a text (902) reaches the room's sockets as a message (802).
     */
    internal fun onRoomMessage(client: SocketClient, d: JSONObject) {
        val me = client.me
        val room = rooms[d.optLong("id")] ?: return
        when (d.optInt("type")) {
            900 -> {
                room.online.add(me.mid)
                client.roomId = room.id
                push(room, 801, obj("member" to member(me, null), "msg" to "entered the room", "ct" to seconds()))
                // The room is set up for this socket (800): the app then shows the room's history and notices.
                client.send(T_POLL, obj("type" to 800, "id" to room.id, "s_t" to System.currentTimeMillis(), "data" to obj("room_id" to room.id)))
            }
            901 -> {
                room.online.remove(me.mid)
                client.roomId = 0
                push(room, 813, obj("member" to member(me, null), "ct" to seconds()))
            }
            902 -> if (client.roomId == room.id) {
                val msg = d.optJSONObject("data")?.optString("msg").orEmpty()
                if (msg.isNotBlank()) push(room, 802, obj("member" to member(me, null), "msg" to msg, "room_id" to room.id, "ct" to seconds()))
            }
        }
    }

    /** Whether the request being answered pushed to a room socket. */
    internal var pushed = false

    /** A group chat push (GroupHandler's type and data) to the group sockets of these accounts. */
    internal fun pushToGroups(mids: Set<Long>, type: Int, data: JSONObject) {
        val d = obj("type" to type, "s_t" to System.currentTimeMillis(), "data" to data.toString())
        clients.filter { it.cid == GROUP_CHANNEL && it.me.mid in mids }.forEach { it.send(T_POLL, d) }
    }

    internal fun push(room: Room, type: Int, data: JSONObject) {
        pushed = true
        val d = obj("type" to type, "id" to room.id, "s_t" to System.currentTimeMillis(), "data" to data)
        clients.filter { it.roomId == room.id }.forEach { it.send(T_POLL, d) }
    }

    /**
     * One connection to the port the app is given: a WebSocket upgrade of /ws becomes a room socket
     * (done by OkHttp's own WebSocket, on the server side); anything else is handed on, byte for
     * byte, to the HTTP server.
     */
    internal fun serve(socket: Socket) {
        val input = BufferedInputStream(socket.getInputStream())
        input.mark(HEAD_MAX)
        val head = ByteArrayOutputStream()
        var last4 = 0
        while (head.size() < HEAD_MAX && last4 != HEAD_END) {
            val b = input.read().takeIf { it >= 0 } ?: break
            head.write(b)
            last4 = (last4 shl 8) or b
        }
        val lines = head.toString(Charsets.ISO_8859_1.name()).split("\r\n")
        val headers = lines.drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':', "").trim() }
        if (!headers["upgrade"].equals("websocket", true)) {
            input.reset()
            return pipe(socket, input)
        }
        val url = ("http://127.0.0.1" + lines[0].split(' ').getOrElse(1) { "/" }).toHttpUrl()
        val key = headers["sec-websocket-key"]
        val client = synchronized(this) { tokens[url.queryParameter("token")]?.let { accounts[it] } }?.let { SocketClient(it, socket) }
        val out = socket.getOutputStream()
        if (url.encodedPath != "/ws" || key == null || client == null) {
            log("GET ${url.encodedPath} -> 401 (socket refused)")
            out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            socket.close()
            return
        }
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).toByteArray()))
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
        log("GET /ws -> socket of ${client.me.mid}")
        val ws = RealWebSocket(TaskRunner.INSTANCE, Request.Builder().url(url).build(), client, Random(), 0, WebSocketExtensions(), RealWebSocket.DEFAULT_MINIMUM_DEFLATE_SIZE)
        client.webSocket = ws
        synchronized(this) { clients.add(client) }
        ws.initReaderAndWriter("standin socket ${client.me.mid}", object : RealWebSocket.Streams(false, input.source().buffer(), socket.sink().buffer()) {
            override fun close() = socket.close()
        })
        try {
            ws.loopReader()
        } catch (e: java.io.IOException) {
            ws.failWebSocket(e, null)
        }
    }

    internal fun pipe(socket: Socket, input: InputStream) {
        val back = Socket(InetAddress.getLoopbackAddress(), server!!.address.port)
        thread(isDaemon = true, name = "standin pipe") {
            runCatching { back.getInputStream().copyTo(socket.getOutputStream()) }
            socket.close()
        }
        runCatching { input.copyTo(back.getOutputStream()) }
        back.close()
    }

    internal fun gzip(text: String): ByteString =
        ByteString.of(*ByteArrayOutputStream().also { b -> GZIPOutputStream(b).use { it.write(text.toByteArray(Charsets.UTF_8)) } }.toByteArray())

    /*************************************EDIT PROFILE***************************************/

    /**
     * One field of the caller's profile by type: 1 avatar (cover_id, an uploaded file), 2 name,
     * 3 birth (seconds), 4 bio (sign), 5 gender. There are no dresses here, so a query (1) about a
     * gender change finds nothing against it and the change is made at once.
     */
    internal fun updateProfile(body: JSONObject): JSONObject {
        val me = caller(body)
        when (body.optInt("type")) {
            1 -> me.avatarId = need(long(body, "cover_id"), "cover_id")
            2 -> me.name = need(str(body, "name"), "name").also { if (it.length > NAME_MAX) throw Refused(ERR, "The name is too long") }
            3 -> me.birth = need(long(body, "birth"), "birth")
            4 -> me.sign = str(body, "sign")?.also { if (it.length > SIGN_MAX) throw Refused(ERR, "The bio is too long") }
            5 -> me.gender = need(int(body, "gender"), "gender").also { profile.changeGender(me) }
            else -> throw Refused(ERR, "Unknown type")
        }
        return obj("member" to member(me, me))
    }

    /*************************************ROOM ACTIONS***************************************/

    /** Texts sent in each room, oldest first, as dmk_history gives them. */
    internal val roomTexts = HashMap<Long, MutableList<JSONObject>>()

    /** Who took each numbered seat of each room (pos to mid); a seat is free again once its holder is out of the room. */
    internal val seats = HashMap<Long, MutableMap<Int, Long>>()

    /** A seat as RoomMic lists it: on_call -1 when empty, 0 with its member (mic open) when taken. */
    internal fun seat(pos: Int, a: Account?, viewer: Account?) =
        obj("pos" to pos, "on_call" to if (a == null) -1 else 0, "close_status" to if (a == null) -1 else 0, "member" to a?.let { member(it, viewer) })

    internal fun inRoom(body: JSONObject): Pair<Account, Room> {
        val me = caller(body)
        val room = roomOf(body)
        if (me.mid !in room.online) throw Refused(ERR, "Please enter the room first")
        return me to room
    }

    /**
     * A text from someone in the room: kept for the room's history and heard by the room's sockets
     * as a message (802); the sender's app shows its own from this answer.
     */
    internal fun sendText(body: JSONObject): JSONObject {
        val (me, room) = inRoom(body)
        val msg = need(str(body, "msg"), "msg")
        val at = long(body, "at_mid")?.let { accounts[it] }
        roomTexts.getOrPut(room.id) { ArrayList() }.add(obj("content" to msg, "member" to member(me, null), "at_member" to at?.let { member(it, null) }))
        push(room, 802, obj("member" to member(me, null), "msg" to msg, "at_member" to at?.let { member(it, null) }, "room_id" to room.id, "ct" to seconds()))
        return obj("member" to member(me, me))
    }

    /**
     * Takes an empty numbered seat (leaving the seat held before); the room's sockets hear it as a
     * mic change (817) with the seat and its member.
     */
    internal fun upMic(body: JSONObject): JSONObject {
        val (me, room) = inRoom(body)
        val asked = need(int(body, "pos"), "pos")
        val taken = seats.getOrPut(room.id) { HashMap() }
        fun free(p: Int) = taken[p].let { it == null || it == me.mid || it !in room.online }
        // -1 (an accepted invitation) or 0 (a song chosen off the seats) takes the first free seat the room lets the caller have.
        val pos = if (asked > 0) asked else (1..MICS).firstOrNull { p -> free(p) && runCatching { seatChecks.forEach { it(me, room, p) } }.isSuccess }
            ?: throw Refused(ERR, "No seat is free")
        if (pos !in 1..MICS && pos !in extraSeatsOf(room)) throw Refused(ERR, "This seat is not available")
        seatChecks.forEach { it(me, room, pos) }
        if (!free(pos)) throw Refused(ERR, "This seat is taken")
        taken.values.remove(me.mid)
        taken[pos] = me.mid
        push(room, 817, obj("pos" to pos, "member" to member(me, null), "close_status" to 0, "room_id" to room.id, "ct" to seconds()))
        seatedHooks.forEach { it(room) }
        return JSONObject()
    }

    /*************************************FRIENDS***************************************/

    /**
     * Friend requests by (from, to) mid, at most one per pair, with the state MemberJson.user_friend_status
     * reads: 0 waiting, 1 friends, 2 turned down, 3 friendship ended (process_user_friend's status).
     */
    internal val friendRequests = LinkedHashMap<Pair<Long, Long>, Int>()

    internal fun friendStatus(a: Long, b: Long) = friendRequests[a to b] ?: friendRequests[b to a]

    internal fun friendsOf(a: Account) = friendRequests.filter { it.value == 1 && a.mid in it.key.toList() }.keys.map { if (it.first == a.mid) it.second else it.first }

    internal fun waitingFor(a: Account) = friendRequests.count { it.key.second == a.mid && it.value == 0 }

    internal fun addFriend(body: JSONObject): JSONObject {
        val me = caller(body)
        val to = accounts[need(long(body, "to_mid"), "to_mid")] ?: throw Refused(ERR, "The user does not exist")
        if (to === me) throw Refused(ERR, "You cannot add yourself as a friend")
        if (friendStatus(me.mid, to.mid) == 1) throw Refused(ERR, "You are already friends")
        // Asking someone whose request is waiting for you answers it.
        if (friendRequests[to.mid to me.mid] == 0) friendRequests[to.mid to me.mid] = 1 else {
            friendRequests.remove(to.mid to me.mid)
            friendRequests.remove(me.mid to to.mid)
            friendRequests[me.mid to to.mid] = 0
        }
        return obj("status" to 1)
    }

    /**
     * The caller accepts (1) or turns down (2) mid's waiting request, or ends a friendship with mid (3).
     */
    internal fun processFriend(body: JSONObject): JSONObject {
        val me = caller(body)
        val mid = need(long(body, "mid"), "mid")
        val status = need(int(body, "status"), "status")
        val key = when (status) {
            1, 2 -> (mid to me.mid).takeIf { friendRequests[it] == 0 } ?: throw Refused(ERR, "The request is no longer waiting")
            3 -> listOf(me.mid to mid, mid to me.mid).firstOrNull { friendRequests[it] == 1 } ?: throw Refused(ERR, "You are not friends")
            else -> throw Refused(ERR, "status is not valid")
        }
        friendRequests[key] = status
        return obj("status" to 1)
    }

    /**
     * type 1: the caller's friends (show_id keeps the one with that id); type 0: requests sent to the
     * caller, newest first, waiting or accepted. total counts the friends, or the requests still waiting.
     */
    internal fun friendList(body: JSONObject): JSONObject {
        val me = caller(body)
        val friends = body.optInt("type") == 1
        val showId = str(body, "show_id")
        val all = (if (friends) friendsOf(me).filter { showId == null || it.toString() == showId }
            else friendRequests.filter { it.key.second == me.mid && it.value <= 1 }.keys.reversed().map { it.first }).mapNotNull { accounts[it] }
        val start = body.optInt("offset")
        val list = all.drop(start).take(PAGE).map { member(it, me) }
        return obj("list" to arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size,
            "total" to if (friends) all.size else waitingFor(me), "new_friend_cnt" to waitingFor(me))
    }

    /*************************************FAMILY***************************************/

    /**
     * type is the join setting FamilyProfileActivity names: 0 anyone joins, 1 the owner approves
     * each application, 2 by invitation only. A new family takes anyone.
     */
    internal class Family(val id: Long, val owner: Long, var name: String, var desc: String, var coverId: Long, var tags: List<String>) {
        var type = 0
        val members = linkedSetOf(owner)
        val applicants = LinkedHashSet<Long>()
        /** Members the owner made admins (family role 2): they handle applications and remove members. */
        val admins = LinkedHashSet<Long>()

        /** 1 owner, 2 admin, 0 member, -1 outsider. */
        fun role(mid: Long) = if (mid == owner) 1 else if (mid in admins) 2 else if (mid in members) 0 else -1
    }

    internal val families = LinkedHashMap<Long, Family>()
    internal var nextFamilyId = 700001L

    internal fun familyOf(a: Account) = families.values.firstOrNull { a.mid in it.members }

    /** A family in short, without its owner's member (as MemberJson.family carries it). */
    internal fun familyBrief(f: Family, a: Account) = obj("family_id" to f.id, "show_id" to f.id.toString(), "name" to f.name,
        "cover" to obj("id" to f.coverId), "type" to f.type, "cur_cnt" to f.members.size, "max_cnt" to FAMILY_MAX,
        "role" to f.role(a.mid), "level_info" to areaOf<FamilyRoutes>().levelInfo(f))

    /** The family group chat as a member enters it (ChatRoutes keeps the groups); null for others. */
    internal fun groupEnterInfo(f: Family, a: Account) = areaOf<ChatRoutes>().memberEnterInfo(f, a)

    internal inline fun <reified T : Area> areaOf() = areas.filterIsInstance<T>().single()

    internal fun familyIn(body: JSONObject) = families[need(long(body, "family_id"), "family_id")] ?: throw Refused(ERR, "The family does not exist")

    /**
     * A family as viewer sees it: its role (Family.role); join_status 2 member, 1 applied,
     * 0 neither; the waiting applications only for the owner and admins.
     */
    internal fun familyJson(f: Family, viewer: Account) = obj(
        "family_id" to f.id,
        "show_id" to f.id.toString(),
        "name" to f.name,
        "desc" to f.desc,
        "cover_id" to f.coverId,
        "cover" to obj("id" to f.coverId),
        "tags" to arr(f.tags),
        "type" to f.type,
        "cur_cnt" to f.members.size,
        "max_cnt" to FAMILY_MAX,
        "role" to f.role(viewer.mid),
        "join_status" to if (viewer.mid in f.members) 2 else if (viewer.mid in f.applicants) 1 else 0,
        "apply_count" to f.applicants.size.takeIf { f.role(viewer.mid) in 1..2 },
        "level_info" to areaOf<FamilyRoutes>().levelInfo(f),
        "owner_member" to member(accounts.getValue(f.owner), viewer)
    )

    /**
     * Families the caller is not in, newest first, one page from offset. content, which the list
     * shows instead of opening the create screen, says when the caller already has a family.
     */
    internal fun recommendFamilies(body: JSONObject): JSONObject {
        val me = caller(body)
        val all = families.values.reversed().filter { me.mid !in it.members }
        val start = body.optInt("offset")
        val list = all.drop(start).take(PAGE).map { familyJson(it, me) }
        return obj("list" to arr(list), "more" to (start + list.size < all.size), "offset" to start + list.size,
            "content" to familyOf(me)?.let { "You are already in a family" }, "banners" to areaOf<HomeRoutes>().bannersAt(HomeRoutes.FAMILY_BANNER))
    }

    /**
     * The three steps of CreateFamilyV2*Activity, each sending what the earlier ones did: 1 name
     * and cover (an uploaded file), 2 the introduction, 3 the tags, which makes the family with
     * the caller as its owner.
     */
    internal fun createFamily(body: JSONObject): JSONObject {
        val me = caller(body)
        if (familyOf(me) != null) throw Refused(ERR, "You are already in a family")
        val name = need(str(body, "name"), "name")
        if (name.length > FAMILY_NAME_MAX) throw Refused(ERR, "The name is too long")
        if (families.values.any { it.name.equals(name, true) }) throw Refused(ERR, "This family name is taken")
        val cover = long(body, "cover_id")?.takeIf { it in 1 until nextFileId } ?: throw Refused(ERR, "Please choose a cover")
        if (body.optInt("step") < 2) return JSONObject()
        val desc = need(str(body, "desc"), "desc")
        if (desc.length > FAMILY_DESC_MAX) throw Refused(ERR, "The introduction is too long")
        if (body.optInt("step") < 3) return JSONObject()
        val tags = body.optJSONArray("tags")?.let { a -> (0 until a.length()).map { a.getString(it).trim() }.filter { it.isNotEmpty() } }.orEmpty()
        if (tags.isEmpty() || tags.size > FAMILY_TAGS_MAX) throw Refused(ERR, "Please choose 1 to $FAMILY_TAGS_MAX tags")
        val f = Family(nextFamilyId++, me.mid, name, desc, cover, tags)
        families[f.id] = f
        families.values.forEach { it.applicants.remove(me.mid) }
        return familyJson(f, me)
    }

    /**
     * A family's page and its tabs: the family as the caller sees it, its owner, the members
     * (owner first), and what FamilyRoutes adds by kind (rooms, medals, the caller's task and level).
     */
    internal fun familyHome(body: JSONObject): JSONObject {
        val me = caller(body)
        val f = familyIn(body)
        val members = f.members.map { accounts.getValue(it) }
        val home = obj(
            "family" to familyJson(f, me),
            "family_owner_info" to member(accounts.getValue(f.owner), me),
            "member_list" to arr(members.map { obj("family_role" to f.role(it.mid), "member" to member(it, me)) }),
            "online_cnt" to members.count { System.currentTimeMillis() - it.lastHeartbeat < ONLINE_MS },
            "apply_count" to if (f.role(me.mid) in 1..2) f.applicants.size else 0,
            "group_enter_info" to groupEnterInfo(f, me)
        )
        val parts = areaOf<FamilyRoutes>().homeParts(f, me, body)
        parts.keys().forEach { home.put(it, parts.get(it)) }
        return home
    }

    /**
     * As the family's join setting says: status 1 the caller is a member, 0 the application waits
     * for the owner, 2 refused with err_msg (FamilyDetailsActivityJoinHandler). One invited joins
     * whatever the setting.
     */
    internal fun joinFamily(body: JSONObject): JSONObject {
        val me = caller(body)
        val f = familyIn(body)
        if (me.mid in f.members) return obj("status" to 1)
        if (familyOf(me) != null) return obj("status" to 2, "err_msg" to "You are already in a family")
        if (f.members.size >= FAMILY_MAX) return obj("status" to 2, "err_msg" to "This family is full")
        val invited = areaOf<FamilyRoutes>().invitations[f.id]?.containsKey(me.mid) == true
        return when {
            f.type == 0 || invited -> { f.members.add(me.mid); families.values.forEach { it.applicants.remove(me.mid) }; obj("status" to 1) }
            f.type == 1 -> { f.applicants.add(me.mid); obj("status" to 0) }
            else -> obj("status" to 2, "err_msg" to "This family takes members by invitation only")
        }
    }

    /*************************************REQUEST FIELDS***************************************/

    /**
     * The field's value, or null when it is missing or blank.
     */
    internal fun str(body: JSONObject, name: String): String? =
        if (body.isNull(name)) null else body.optString(name).trim().takeIf { it.isNotEmpty() }

    internal fun long(body: JSONObject, name: String) = str(body, name)?.toLongOrNull()

    internal fun int(body: JSONObject, name: String) = str(body, name)?.removePrefix("+")?.toIntOrNull()

    internal fun <T> need(value: T?, field: String): T = value ?: throw Refused(ERR, "$field is missing")

    internal fun digits(phone: String) = phone.filter { it.isDigit() }.trimStart('0').takeIf { it.length in 4..15 }

    internal fun phoneOf(body: JSONObject) =
        digits(need(str(body, "phone"), "phone")) ?: throw Refused(ERR, "The phone number is not valid")

    internal fun regionOf(body: JSONObject) = need(int(body, "region_code"), "region_code")

    /**
     * A multipart form as a JSON object: each part's name with its content, files as ISO-8859-1
     * text so their bytes come back unchanged.
     */
    internal fun form(bytes: ByteArray, type: String): JSONObject {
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

    internal fun obj(vararg pairs: Pair<String, Any?>) = JSONObject().apply {
        for ((k, v) in pairs) if (v != null) put(k, v)
    }

    internal fun arr(items: List<Any>) = JSONArray().apply { items.forEach { put(it) } }

    internal fun seconds() = System.currentTimeMillis() / 1000

    internal fun log(text: String) = println("[standin] $text")

    companion object {
        const val RET_OK = 1
        const val NAME_MAX = 25
        const val SIGN_MAX = 100
        const val ERR = -1
        const val ERR_INVITE_CODE = -3001
        const val OPEN_GOOGLE = 7
        const val OPEN_TIKTOK = 22
        const val OPEN_FACEBOOK = 1001
        const val SESSION_ONE_TO_ONE = 1
        const val MTYPE_IMAGE = 2
        const val SESSION_FOLDED = 1001
        /** A refused chat message whose text ChatActivity shows as it is. */
        const val ERR_SEND = -1106
        const val REPORT_PAGE = "/hybrid/newLive/report"
        const val GROUP_CHANNEL = "me-live-gchat"
        const val PAGE = 20
        const val FAMILY_MAX = 50
        const val FAMILY_NAME_MAX = 20
        const val FAMILY_DESC_MAX = 100
        const val FAMILY_TAGS_MAX = 3

        /** The label screen lists nothing to pick or add until rec_tags names a tag, so these come after the tags families use. */
        val STARTER_TAGS = listOf("Chat", "Music", "Games", "Friends")
        const val FRIEND_NONE = 2
        const val ONLINE_MS = 120_000L
        const val UPLOAD = "/upload/genid"
        const val FILES = "/img/view/id/"
        const val CHAT_SESSION = "/chat/session"
        const val CHAT_MESSAGE = "/chat/message"
        const val CHAT_SEND = "/chat/send"
        const val CHAT_READ = "/chat/read"
        const val MICS = 8
        const val PUSH_LEAD_MS = 200L
        const val ERR_PASSWORD = -2004
        const val T_INIT_ASK = 1
        const val T_INIT_RSP = 2
        const val T_POLL = 3
        const val HEAD_MAX = 16384
        const val HEAD_END = 0x0D0A0D0A
        const val WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
    }
}

fun main(args: Array<String>) {
    LiveServerStandIn().start(args.firstOrNull()?.toInt() ?: 0)
}

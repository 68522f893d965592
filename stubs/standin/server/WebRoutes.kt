package standin.server

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stand-in server's paths for web pages, push, downloads, analytics and location.
 *
 * It also stands in for the web hosts the config names (the H5 pages and the file CDN): a GET of one of its pages
 * (PAGES) answers a small HTML page with that page's title, a GET of one of its files (the assets and splash files,
 * made once per server) answers the file. Web content is not the app's: a page here only loads.
 *
 * It keeps the analytics events the app sends (stat/action), each account's push token (bind_token) and push
 * settings, and the location the app's requests carried last (h_loc).
 */
internal class WebRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    /** Analytics events as the app sent them (action, otype, src, ct, data), oldest first. */
    val events = ArrayList<JSONObject>()

    /** The push token each account bound last. */
    val pushTokens = HashMap<Long, String>()

    /** The location (h_loc: h_lat, h_lon) each device's requests (h_did) carried last. */
    val locations = HashMap<String, JSONObject>()

    /** Every request: keeps the location its header carries. */
    fun seen(body: JSONObject) {
        body.optJSONObject("h_loc")?.let { locations[body.optString("h_did")] = it }
    }

    /** An activity tab (index_tab_config's tab 4) the operator turned on, with its page; none until set. */
    var activityTab: String? = null

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // analytics
        "/stat/action" to ::statAction,
        // push token
        "/bind/bind_token" to ::bindToken,
        // notification prompt and push settings
        "/live/misc/update_push_setting" to ::updatePushSetting,
        "/live/misc/get_push_inform_setting" to { body -> pushSettings(server.caller(body)) },
        "/live/misc/set_push_inform_setting" to ::setPushInformSetting,
        // splash pages
        "/live/splash/get_splash_list" to { _ -> server.obj("list" to server.arr(splashes)) }
    )

    /** What the notification prompt set per account (friend_msg_push, live_reminder_push, show_preview_text, app_inside_push: 0 on). */
    val pushSwitches = HashMap<Long, JSONObject>()

    fun updatePushSetting(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val kept = pushSwitches.getOrPut(me.mid) { JSONObject() }
        for (name in listOf("friend_msg_push", "live_reminder_push", "show_preview_text", "app_inside_push")) {
            val value = server.int(body, name) ?: continue
            if (value !in 0..1) throw LiveServerStandIn.Refused(ERR, "$name is not valid")
            kept.put(name, value)
        }
        return JSONObject()
    }

    /**
     * The push settings screen's items, per account: preset tiles (style 0) that set the rows at once, and rows
     * (style 1): switches (type 0, status 0 on, 1 off) and choices of whose pushes come (type 1, status 0 all,
     * 1 people followed, 2 friends, 3 none). A preset tile's status is 0 while the rows are as it sets them.
     */
    class PushItem(val id: Long, val type: Int, val desc: String, val default: Long)

    val pushStatus = HashMap<Long, MutableMap<Long, Long>>()

    fun statusOf(a: LiveServerStandIn.Account) = pushStatus.getOrPut(a.mid) { PUSH_ROWS.associate { it.id to it.default }.toMutableMap() }

    fun pushSettings(a: LiveServerStandIn.Account): JSONObject {
        val status = statusOf(a)
        val tiles = PUSH_PRESETS.map { (id, preset) ->
            val (name, rows) = preset
            server.obj("id" to id, "type" to 0, "desc" to name, "status" to if (rows == status) 0 else 1,
                "pop_title" to PUSH_PRESET_ASK[id]?.first, "pop_content" to PUSH_PRESET_ASK[id]?.second,
                "pop_confirm" to PUSH_PRESET_ASK[id]?.let { "Yes" }, "pop_cancel" to PUSH_PRESET_ASK[id]?.let { "Not now" })
        }
        val rows = PUSH_ROWS.map { server.obj("id" to it.id, "type" to it.type, "desc" to it.desc, "status" to status.getValue(it.id)) }
        return server.obj("setting_item_list" to server.arr(listOf(
            server.obj("title" to "Quick settings", "style" to 0, "list" to server.arr(tiles)),
            server.obj("title" to "Notify me about", "style" to 1, "list" to server.arr(rows)))))
    }

    fun setPushInformSetting(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val id = server.need(server.long(body, "id"), "id")
        val status = statusOf(me)
        val preset = PUSH_PRESETS[id]
        val row = PUSH_ROWS.firstOrNull { it.id == id }
        when {
            preset != null -> status.putAll(preset.second)
            row != null -> {
                val value = server.need(server.long(body, "status"), "status")
                if (value !in 0L..(if (row.type == 0) 1L else 3L)) throw LiveServerStandIn.Refused(ERR, "status is not valid")
                status[id] = value
            }
            else -> throw LiveServerStandIn.Refused(ERR, "The setting does not exist")
        }
        return pushSettings(me)
    }

    fun statAction(body: JSONObject): JSONObject {
        val list = body.optJSONArray("list") ?: throw LiveServerStandIn.Refused(ERR, "list is missing")
        for (i in 0 until list.length()) events += list.getJSONObject(i)
        return JSONObject()
    }

    fun bindToken(body: JSONObject): JSONObject {
        val me = server.caller(body)
        pushTokens[me.mid] = server.need(server.str(body, "fcm"), "fcm")
        return JSONObject()
    }

    /**
     * Pushes handed to FCM (the host that delivers them to the device whose token is named), oldest first: the token and
     * the data the app's message service reads (title, body, url, message_id, types).
     */
    val sentPushes = ArrayList<Pair<String, JSONObject>>()
    var nextMessageId = 1L

    /** The operator sends a push to an account: to its bound token, refused when the app bound none. */
    fun push(mid: Long, title: String, body: String, url: String): JSONObject = synchronized(server) {
        val token = pushTokens[mid] ?: throw LiveServerStandIn.Refused(ERR, "The user has no push token")
        val data = server.obj("title" to title, "body" to body, "url" to url, "message_id" to (nextMessageId++).toString(), "action_id" to "operator", "types" to "1")
        sentPushes += token to data
        data
    }

    /** The events sent with this action and otype. */
    fun events(action: String, otype: String) = synchronized(server) { events.filter { it.optString("action") == action && it.optString("otype") == otype } }

    /*************************************WEB HOSTS***************************************/

    fun page(name: String) = server.url + PAGES_PATH + name

    /** The file host's files by path (under CDN_PATH): the assets and splash covers the operator added. */
    val cdn = HashMap<String, ByteArray>()

    /**
     * The assets by id, with the type the config names them with. None until the operator adds some (addAsset); the
     * start config's assets_list then names each at its URL on the file host.
     */
    val assets = LinkedHashMap<Long, String>()

    /** Adds an asset: a small PNG of one colour (its content is the server's own; the app only stores it). */
    fun addAsset(id: Long, colour: Int) = synchronized(server) { assets[id] = "png"; cdn["assets/$id.png"] = png(colour) }

    fun assetUrl(id: Long) = server.url + CDN_PATH + "assets/" + id + "." + assets.getValue(id)

    /** Splash pages (get_splash_list): a cover on the file host, shown for some seconds, opening scheme when tapped. */
    val splashes = ArrayList<JSONObject>()

    fun addSplash(id: Long, colour: Int, scheme: String) = synchronized(server) {
        cdn["splash/$id.png"] = png(colour)
        splashes += server.obj("id" to id, "splash_type" to 0, "duration" to 3, "static_url_long" to server.url + CDN_PATH + "splash/$id.png", "scheme" to scheme)
    }

    fun png(colour: Int): ByteArray {
        val image = java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 24) for (y in 0 until 24) image.setRGB(x, y, colour)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Answers a GET of a page or a file; false when the path is none of them. */
    fun serve(exchange: HttpExchange, path: String): Boolean {
        val (bytes, type) = when {
            path.startsWith(CDN_PATH) -> (synchronized(server) { cdn[path.removePrefix(CDN_PATH)] } ?: return notFound(exchange, path)) to "application/octet-stream"
            path == LiveServerStandIn.REPORT_PAGE -> html("Report") to HTML
            path.startsWith(PAGES_PATH) -> PAGES[path.removePrefix(PAGES_PATH)]?.let { html(it) to HTML } ?: return false
            else -> return false
        }
        server.log("GET $path -> 200")
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
        return true
    }

    fun notFound(exchange: HttpExchange, path: String): Boolean {
        server.log("GET $path -> 404")
        exchange.sendResponseHeaders(404, -1)
        exchange.close()
        return true
    }

    fun html(title: String) = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>".toByteArray()

    /** What this area adds to the start config: the assets to pre-download, beside the config. */
    fun startConfig(json: JSONObject) {
        if (assets.isNotEmpty()) json.put("assets_list", server.arr(assets.map { (id, a) -> server.obj("id" to id, "type" to a, "assets_url" to assetUrl(id)) }))
    }

    /** What this area adds to the config. */
    fun config(json: JSONObject) {
        activityTab?.let { url ->
            json.put("index_tab_config", server.obj("tab_list" to server.arr(listOf(
                server.obj("id" to 1, "name" to "PARTY"), server.obj("id" to 2, "name" to "MESSAGE"),
                server.obj("id" to 4, "name" to "EVENTS", "tab_url" to url), server.obj("id" to 3, "name" to "ME")))))
        }
    }

    companion object {
        const val ERR = LiveServerStandIn.ERR
        const val PAGES_PATH = "/web/"
        const val CDN_PATH = "/cdn/"
        const val HTML = "text/html; charset=utf-8"

        /** Push setting rows: room invitations, new followers, private messages (whose), room reminders. */
        val PUSH_ROWS = listOf(PushItem(11, 0, "Room invitations", 0), PushItem(12, 0, "New followers", 0), PushItem(13, 1, "Private messages", 0), PushItem(14, 0, "Rooms of people I follow", 0))

        /** Preset tiles by id: name and the rows' statuses they set. */
        val PUSH_PRESETS = linkedMapOf(
            1L to ("Everything" to mapOf(11L to 0L, 12L to 0L, 13L to 0L, 14L to 0L)),
            2L to ("Important" to mapOf(11L to 0L, 12L to 1L, 13L to 2L, 14L to 1L)),
            3L to ("Nothing" to mapOf(11L to 1L, 12L to 1L, 13L to 3L, 14L to 1L)))

        /** The presets that ask first: title and text. */
        val PUSH_PRESET_ASK = mapOf(3L to ("Turn off all notifications?" to "You will miss messages and your friends' rooms."))

        /** The pages of the web host by name, with their titles. */
        val PAGES = mapOf("settings_info" to "Settings info", "event" to "Weekend event", "activities" to "Activities", "help" to "Help centre",
            "recharge" to "Wallet", "vip" to "VIP", "LuckySlot" to "Lucky slot", "greedy" to "Greedy", "yomi" to "Yomi ludo", "feedback" to "Feedback",
            "anchor_tasks" to "Anchor tasks")
    }
}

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

    /** An activity tab (index_tab_config's tab 4) the operator turned on, with its page; none until set. */
    var activityTab: String? = null

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // analytics (J104)
        "/stat/action" to ::statAction,
        // push token (J91)
        "/bind/bind_token" to ::bindToken
    )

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

    /** Answers a GET of a page or a file; false when the path is none of them. */
    fun serve(exchange: HttpExchange, path: String): Boolean {
        val (bytes, type) = when {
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

    fun html(title: String) = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>".toByteArray()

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
        const val HTML = "text/html; charset=utf-8"

        /** The pages of the web host by name, with their titles. */
        val PAGES = mapOf("settings_info" to "Settings info", "event" to "Weekend event", "activities" to "Activities", "help" to "Help centre",
            "recharge" to "Wallet", "vip" to "VIP", "lucky_slot" to "Lucky slot")
    }
}

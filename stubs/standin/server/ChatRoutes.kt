package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for private and family group chat beyond the shared one-to-one sessions.
 */
internal class ChatRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

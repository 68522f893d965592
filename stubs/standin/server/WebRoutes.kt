package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for web pages, push, downloads, analytics and location.
 */
internal class WebRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

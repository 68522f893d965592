package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for posts, dress-up and games.
 */
internal class PostGameRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for home and discovery (country filter, my room, quick match, home pop-ups, followed friends in rooms, recommended users) and room creation.
 */
internal class HomeRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for profiles and the Me tab (visits, blocks, tags, reviews, moods, voice intros, photos, backgrounds).
 */
internal class ProfileRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

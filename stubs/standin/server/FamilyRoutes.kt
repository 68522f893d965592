package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for families beyond creating and joining.
 */
internal class FamilyRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

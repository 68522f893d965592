package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for live rooms: seats, voice, members, settings and tools.
 */
internal class RoomRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for live rooms: gifts, rewards, red packets, music, broadcast, PK, KTV, modes, games and share.
 */
internal class RoomFeatureRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

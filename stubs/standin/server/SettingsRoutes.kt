package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for settings and other jobs (privacy, stealth, greetings, network diagnosis, about).
 */
internal class SettingsRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

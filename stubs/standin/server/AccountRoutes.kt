package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for account and security (login by password, third-party sign-in, quick login, feedback, verification, bindings, devices, account deletion, invitation codes).
 */
internal class AccountRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

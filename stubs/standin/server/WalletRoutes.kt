package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for wallet, shop and VIP (orders, purchase checks, shop, bag, offers).
 */
internal class WalletRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf()
}

package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for wallet, shop and VIP (orders, purchase checks, shop, bag, offers).
 *
 * Orders: create_order keeps an order of one of PRODUCTS for the caller and answers the product's Play code. Play
 * billing, which takes the money, is outside (it answers unpaid here); a purchase the app hands on names its order
 * (the obfuscated account id), and google_verify and order_confirm check that the order is the caller's and the
 * purchase is of its product with a token. order_confirm credits the order's coins once; a later confirm of the
 * same order credits nothing more.
 */
internal class WalletRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    class Order(val id: String, val mid: Long, val product: String, val from: String?) {
        var token: String? = null
        var confirmed = false
    }

    /** Orders by id, oldest first. */
    val orders = LinkedHashMap<String, Order>()
    var nextOrder = 1L

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // recharge (J60)
        "/live/pay/create_order" to ::createOrder,
        "/live/pay/google_verify" to { body -> paid(body); server.obj("consumption_state" to 1) },
        "/live/pay/order_confirm" to ::confirm
    )

    fun createOrder(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val product = server.need(server.str(body, "product_id"), "product_id")
        if (product !in PRODUCTS) throw LiveServerStandIn.Refused(ERR, "The product is not on sale")
        if (server.str(body, "pay_type") != "googlepay") throw LiveServerStandIn.Refused(ERR, "The pay type is not supported")
        val order = Order("GP" + (nextOrder++), me.mid, product, server.str(body, "from"))
        orders[order.id] = order
        return server.obj("order_id" to order.id, "googlepay_code" to product)
    }

    /** The caller's order that the purchase in body pays: its product's code and a token. */
    fun paid(body: JSONObject): Order {
        val me = server.caller(body)
        val order = orders[server.need(server.str(body, "order_id"), "order_id")]?.takeIf { it.mid == me.mid }
            ?: throw LiveServerStandIn.Refused(ERR, "The order does not exist")
        if (server.str(body, "sku") != order.product) throw LiveServerStandIn.Refused(ERR, "The purchase is not of this order's product")
        val token = server.need(server.str(body, "purchase_token"), "purchase_token")
        if (order.token != null && order.token != token) throw LiveServerStandIn.Refused(ERR, "The order was paid by another purchase")
        order.token = token
        return order
    }

    fun confirm(body: JSONObject): JSONObject {
        val order = paid(body)
        val me = server.accounts.getValue(order.mid)
        val coins = PRODUCTS.getValue(order.product)
        if (!order.confirmed) me.coins += coins
        order.confirmed = true
        return server.obj("status" to 1, "coin" to coins, "coins" to me.coins)
    }

    companion object {
        const val ERR = LiveServerStandIn.ERR

        /** Coin packs on sale by their Play product code, with the coins each gives. */
        val PRODUCTS = mapOf("coins_600" to 600L, "coins_3000" to 3000L, "weekly_card" to 700L)
    }
}

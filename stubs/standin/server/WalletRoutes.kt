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
 *
 * Shop and bag: the decorations on sale are EQUIPS (CP cards, avatar frames, cars, chat bubbles), bought with coins
 * (equip_buy; status 2 with recharge_num when they are too few) into the buyer's bag or sent to another user's bag
 * (equip_send). A frame, car or bubble in the bag is worn or taken off (one of each kind worn at a time); a noble
 * trial card, which the operator gives (giveNobleCard), makes its owner a noble of its level when used.
 *
 * Offers: the weekly card (WEEKLY_CARD) is bought through an order like coins; its confirm starts the card with
 * day 1's coins, and each later day of its seven the owner signs in (weeks_card_sign_in) for that day's coins. The
 * first-charge offer shows to an account with no confirmed order yet.
 */
internal class WalletRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    class Order(val id: String, val mid: Long, val product: String, val from: String?) {
        var token: String? = null
        var confirmed = false
    }

    /** Orders by id, oldest first. */
    val orders = LinkedHashMap<String, Order>()
    var nextOrder = 1L

    /** A decoration on sale: its bag type (3 car, 4 frame, 6 bubble, 10 CP card), shop tab, price and days. */
    class Equip(val id: Long, val type: Int, val tab: String, val name: String, val cost: Long, val days: Int)

    /** A decoration in a bag, until its end (seconds); who sent it, if it was a gift. */
    class Owned(val equip: Equip, var end: Long, val from: Long?) {
        var worn = false
        var cnt = 1
    }

    class NobleCard(val level: Int, val days: Int) {
        var cnt = 1
    }

    val bags = HashMap<Long, MutableList<Owned>>()
    val nobleCards = HashMap<Long, MutableList<NobleCard>>()

    fun bagOf(mid: Long) = bags.getOrPut(mid) { ArrayList() }

    /** The operator gives an account a noble trial card of this level, lasting days once used. */
    fun giveNobleCard(mid: Long, level: Int, days: Int) = synchronized(server) {
        nobleCards.getOrPut(mid) { ArrayList() }.let { cards -> cards.firstOrNull { it.level == level && it.days == days }?.let { it.cnt++ } ?: cards.add(NobleCard(level, days)) }
    }

    /** A weekly card: when it started (ms; day 1 is that day) and the days signed in. */
    class WeeklyCard(var start: Long) {
        val signed = HashSet<Int>()
    }

    val weeklyCards = HashMap<Long, WeeklyCard>()

    /** The day of its seven that the card is on (1-7), or null when there is none or its week is over. */
    fun dayOf(card: WeeklyCard?) = card?.let { ((System.currentTimeMillis() - it.start) / (DAY * 1000)).toInt() + 1 }?.takeIf { it in 1..7 }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // offers: weekly card, benefits, first charge
        "/live/room/benefit_list" to { body -> server.caller(body); server.obj("list" to server.arr(listOf(server.obj("name" to "Activities", "url" to server.web.page("activities"), "from" to "activities")))) },
        "/live/activity/weeks_card_info" to { body -> weeklyInfo(server.caller(body)) },
        "/live/activity/weeks_card_allowed_buy" to { body -> server.caller(body).let { me ->
            if (dayOf(weeklyCards[me.mid]) != null) throw LiveServerStandIn.Refused(ERR, "Your weekly card is still running")
            server.obj("product_id" to WEEKLY_CARD) } },
        "/live/activity/weeks_card_sign_in" to ::weeklySignIn,
        "/live/misc/first_recharge_homepage" to { body -> server.caller(body).let { me -> firstCharge(me) } },
        // shop and bag
        "/live/privilege/get_equip_list" to { body -> server.caller(body); shopList(server.str(body, "tab_name")) },
        "/live/privilege/equip_buy" to { body -> server.caller(body).let { me -> pay(me, equip(body)) { give(me.mid, it, null) } } },
        "/live/privilege/equip_send" to ::send,
        "/live/privilege/backpack" to { body -> server.caller(body).let { me -> server.obj("list" to server.arr(bagJson(me.mid)), "enable" to 1) } },
        "/live/privilege/update_wear_status" to ::wear,
        "/live/aristocracy/open_experience_aristocracy" to ::useNobleCard,
        // recharge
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
        val coins = if (order.product == WEEKLY_CARD) WEEKLY_COINS[0] else PRODUCTS.getValue(order.product)
        if (!order.confirmed) {
            me.coins += coins
            if (order.product == WEEKLY_CARD) weeklyCards[me.mid] = WeeklyCard(System.currentTimeMillis()).also { it.signed += 1 }
        }
        order.confirmed = true
        return server.obj("status" to 1, "coin" to coins, "coins" to me.coins)
    }

    fun weeklyInfo(me: LiveServerStandIn.Account): JSONObject {
        val card = weeklyCards[me.mid]
        val day = dayOf(card)
        return server.obj("weeks_cards" to server.arr(WEEKLY_COINS.mapIndexed { i, c -> server.obj("day" to i + 1, "coins" to c, "is_sign_in" to if (day != null && i + 1 in card!!.signed) 1 else 0) }),
            "is_buy" to (day != null), "sign_day" to (day ?: 1), "total" to WEEKLY_COINS.sum(), "percent" to "600%", "dollar" to "0.99",
            "rules_list" to server.arr(listOf("Buy" to "The card lasts seven days from the day it is bought", "Sign in" to "Sign in each day for that day's coins",
                "Missed days" to "A day not signed in is lost").map { (t, c) -> server.obj("title" to t, "content" to c) }))
    }

    fun weeklySignIn(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val card = weeklyCards[me.mid]
        val day = dayOf(card) ?: return server.obj("success" to false, "err_msg" to "You have no weekly card")
        if (server.int(body, "sign_day") != day) return server.obj("success" to false, "err_msg" to "Today is day $day of your card")
        if (!card!!.signed.add(day)) return server.obj("success" to false, "err_msg" to "You signed in today already")
        me.coins += WEEKLY_COINS[day - 1]
        return server.obj("success" to true, "coins" to WEEKLY_COINS[day - 1], "is_day7" to (day == 7), "total" to card.signed.sumOf { WEEKLY_COINS[it - 1] }, "percent" to "600%")
    }

    /** The first-charge offer, for an account that has not paid yet: the first coin pack with what comes with it. */
    fun firstCharge(me: LiveServerStandIn.Account) = server.obj("is_show" to orders.values.none { it.mid == me.mid && it.confirmed },
        "link_url" to server.web.page("recharge"), "list" to server.arr(listOf(server.obj("price" to "$0.99", "original_price" to "$1.99",
            "pri_list" to server.arr(listOf(server.obj("type" to 4, "name" to "Golden frame", "reward_desc" to "7 days")))))))

    fun shopList(tab: String?) = server.obj("equipments" to server.arr(EQUIPS.filter { it.tab == tab }.map { e ->
        server.obj("privilege_id" to e.id, "cost" to e.cost, "expire_duration" to e.days * DAY, "dataType" to e.tab).also { kind(it, e, null) }
    }), "offset" to "", "more" to false)

    /** The fields of e's kind, as the app reads each: the CP card's relation, the frame's avatar, the car's vfx, the bubble. */
    fun kind(json: JSONObject, e: Equip, end: Long?) {
        when (e.type) {
            10 -> json.put("relation", server.obj("name" to e.name, "instruction" to "Both of you show it on your profiles for ${e.days} days", "expire_duration" to end))
            4 -> json.put("avatar", server.obj("id" to e.id, "name" to e.name, "icon" to server.url + "/web/frame" + e.id, "et" to end))
            3 -> json.put("vfx", server.obj("id" to e.id, "name" to e.name, "type" to 1, "et" to end))
            6 -> json.put("dmk_bubble", server.obj("id" to e.id, "content" to e.name, "et" to end))
        }
    }

    fun equip(body: JSONObject) = server.need(server.long(body, "privilege_id"), "privilege_id").let { id -> EQUIPS.firstOrNull { it.id == id } }
        ?: throw LiveServerStandIn.Refused(ERR, "The item is not on sale")

    /** Takes e's price from me's coins and does then; status 2 with what is missing when the coins are too few. */
    fun pay(me: LiveServerStandIn.Account, e: Equip, then: (Equip) -> Unit): JSONObject {
        if (me.coins < e.cost) return server.obj("status" to 2, "recharge_num" to e.cost - me.coins)
        me.coins -= e.cost
        then(e)
        return server.obj("status" to 1, "coins" to me.coins)
    }

    /** Puts e in mid's bag, or adds its days (a CP card: one more) to the one there. */
    fun give(mid: Long, e: Equip, from: Long?) {
        val owned = bagOf(mid).firstOrNull { it.equip === e && it.end > server.seconds() }
        if (owned == null) bagOf(mid) += Owned(e, server.seconds() + e.days * DAY, from)
        else if (e.type == 10) owned.cnt++ else owned.end += e.days * DAY
    }

    fun send(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val to = server.accounts[server.need(server.long(body, "to_mid"), "to_mid")] ?: throw LiveServerStandIn.Refused(ERR, "The user does not exist")
        if (to === me) throw LiveServerStandIn.Refused(ERR, "You cannot send it to yourself")
        val e = equip(body)
        return pay(me, e) { give(to.mid, it, me.mid) }.also { if (it.getInt("status") == 1) it.put("content", "I sent you ${e.name}") }
    }

    fun bagJson(mid: Long): List<JSONObject> {
        val now = server.seconds()
        bagOf(mid).removeIf { it.end <= now }
        return bagOf(mid).map { o ->
            server.obj("type" to o.equip.type, "cnt" to o.cnt, "privilege" to server.obj("privilege_id" to o.equip.id, "wear_status" to if (o.worn) 1 else 0,
                "from_mid" to o.from, "dataType" to o.equip.tab).also { kind(it, o.equip, o.end) })
        } + nobleCards[mid].orEmpty().map { c ->
            val title = SettingsRoutes.NOBLE_TITLES[c.level - 1]
            server.obj("type" to 8, "cnt" to c.cnt, "gift" to server.obj("id" to c.level, "name" to "$title card", "ari_level" to c.level, "day" to c.days,
                "can_send" to false, "expire_duration" to c.days * DAY))
        }
    }

    /** action wear or cancel on one of the caller's frames, cars or bubbles; wearing one takes off the other of its kind. */
    fun wear(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val id = server.need(server.long(body, "privilege_id"), "privilege_id")
        val owned = bagOf(me.mid).firstOrNull { it.equip.id == id && it.end > server.seconds() } ?: throw LiveServerStandIn.Refused(ERR, "The item is not in your bag")
        if (owned.equip.type !in WEARABLE) throw LiveServerStandIn.Refused(ERR, "This item is not worn")
        when (server.str(body, "action")) {
            "wear" -> { bagOf(me.mid).filter { it.equip.type == owned.equip.type }.forEach { it.worn = false }; owned.worn = true }
            "cancel" -> owned.worn = false
            else -> throw LiveServerStandIn.Refused(ERR, "action is not valid")
        }
        return JSONObject()
    }

    /** Uses the caller's trial card of this level and days: the caller is a noble of that level. */
    fun useNobleCard(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val level = server.need(server.int(body, "level"), "level")
        val days = server.need(server.int(body, "days"), "days")
        val cards = nobleCards[me.mid].orEmpty()
        val card = cards.firstOrNull { it.level == level && it.days == days } ?: throw LiveServerStandIn.Refused(ERR, "You have no such noble card")
        if (--card.cnt == 0) nobleCards.getValue(me.mid).remove(card)
        val profile = server.profile.of(me)
        profile.nobleLevel = maxOf(profile.nobleLevel, level)
        return JSONObject()
    }

    companion object {
        const val DAY = 24 * 3600L
        val WEARABLE = setOf(3, 4, 6)

        /** The shop's decorations. */
        val EQUIPS = listOf(
            Equip(1001, 10, "relation", "Best friends", 300, 30),
            Equip(2001, 4, "pendant", "Golden frame", 200, 7),
            Equip(3001, 3, "car", "Sports car", 500, 7),
            Equip(4001, 6, "dmk_bubble", "Star bubble", 100, 7)
        )

        const val ERR = LiveServerStandIn.ERR

        /** Coin packs on sale by their Play product code, with the coins each gives. */
        val PRODUCTS = mapOf("coins_600" to 600L, "coins_3000" to 3000L, "weekly_card" to 700L)
        const val WEEKLY_CARD = "weekly_card"

        /** The weekly card's coins, day by day. */
        val WEEKLY_COINS = listOf(60L, 80L, 80L, 100L, 100L, 130L, 150L)
    }
}

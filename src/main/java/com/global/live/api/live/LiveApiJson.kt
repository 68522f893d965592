package com.global.live.api.live

/**
 * Reply of liveCreateOrder: the server order and the Google Play product to buy for it.
 */
class LiveOrderJson(
    var order_id: String? = null,
    var googlepay_code: String? = null
)

/**
 * Reply of privilegeEquipSend: status 1 sent, 2 not enough balance; content is the chat message
 * that goes with a sent bubble, recharge_num the amount the wallet suggests topping up.
 */
class PrivilegeSendJson(
    var status: Int? = null,
    var content: String? = null,
    var recharge_num: Long? = null
)

/**
 * Reply of weeksCardSignIn: the coins granted for today, and on the seventh day the total and the
 * percent of the whole card.
 */
class WeeksCardSignJson(
    var success: Boolean? = null,
    var err_msg: String? = null,
    var coins: Long? = null,
    var is_day7: Boolean? = null,
    var total: Long? = null,
    var percent: String? = null
)

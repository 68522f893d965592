package com.global.live.ui.live.gift

import android.app.Activity
import android.content.Context
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.live.api.room.RoomApi

/**
 * Recharge pop-up rule of the room. scene: 1 gift panel closed, 2 user card closed, 3 left the
 * mic, 4 joined the room. Each scene asks the server once per app run whether the new-user
 * first-recharge pop-up is due, and opens its page when it is.
 */
object ChargeRuleUtils {
    private val checkedScenes = HashSet<Int>()

    fun checkRule(context: Context?, scene: Int) {
        if (context !is Activity || !checkedScenes.add(scene)) return
        RoomApi().new_user_first_recharge_pop_up().mainThread().subscribe({
            if (it?.is_pop_up == true && !it.link_url.isNullOrEmpty() && !context.isFinishing) {
                HiyaBase.openActivityByUrl(context, it.link_url)
            }
        }, { })
    }
}

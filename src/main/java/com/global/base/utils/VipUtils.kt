/*
 * Builds the medal list shown for a live privilege. It merges special medals, filtered by the
 * visibility codes in visible_ctls, with the plain medals list. Both methods read the live config
 * through HiyaBase.getLiveConfig, which may be absent, and a missing config makes every flag test
 * fail.
 */
package com.global.base.utils

import com.global.base.HiyaBase
import com.global.base.json.live.LiveConfigJson
import com.global.base.json.live.LiveMedalJson
import com.global.base.json.live.LivePrivilegeJson

object VipUtils {
    fun getMedals(live_privilege: LivePrivilegeJson?): List<LiveMedalJson> {
        val listMedals = ArrayList<LiveMedalJson>()
        val config: LiveConfigJson?= HiyaBase.getLiveConfig?.invoke()
        // A special medal is kept if its codes contain 0, or contain 1 while is_union is 1, or
        // contain 1 while is_chat_job or is_wnp_anchor is true. return@forEach stops a medal from
        // being added twice. For example, codes [1] with is_union 0 and is_chat_job true are added
        // by the later check.
        live_privilege?.sp_medal_list?.forEach {
            if (!it.visible_ctls.isNullOrEmpty()) {
                if (it.visible_ctls!!.contains(0)) {
                    listMedals.add(it)
                    return@forEach
                }
                if (config?.is_union == 1 && it.visible_ctls!!.contains(1)) {
                    listMedals.add(it)
                    return@forEach
                }
            }
            if (it.visible_ctls?.contains(1) == true) {
                if(config?.is_chat_job ==true || config?.is_wnp_anchor ==true){
                    listMedals.add(it)
                }
            }
        }
        // Plain medals follow the special ones and are added unfiltered.
        live_privilege?.medals?.let { listMedals.addAll(it) }
        return listMedals
    }

    fun getBulletMedals(live_privilege: LivePrivilegeJson?, mid:Long): List<LiveMedalJson> {
        val listMedals = ArrayList<LiveMedalJson>()
        val config: LiveConfigJson? = HiyaBase.getLiveConfig?.invoke()
        live_privilege?.sp_medal_list?.forEach {
            if (!it.visible_ctls.isNullOrEmpty()) {
                if (it.visible_ctls!!.contains(0)) {
                    listMedals.add(it)
                    return@forEach
                }
                if (config?.is_union == 1 && it.visible_ctls!!.contains(1)) {
                    listMedals.add(it)
                    return@forEach
                }
            }
            // Applies the same visibility rules as getMedals, with the chat-job and anchor test
            // folded into one condition.
            if (it.visible_ctls?.contains(1) == true && (config?.is_chat_job ==true || config?.is_wnp_anchor ==true)) {
                listMedals.add(it)
            }
        }

        // Both branches append medals, so plain medals are added whenever present, whatever mid
        // is.
        if (HiyaBase.getUser()?.is_put_new_user_anchor == true || mid == HiyaBase.getMid()){
            live_privilege?.medals?.let { listMedals.addAll(it) }
        } else if (mid != HiyaBase.getMid()) {
            live_privilege?.medals?.let { listMedals.addAll(it) }
        }
        return listMedals
    }
}

/*
 * Classifies account ids and maps fixed ids to display strings. isOfficial checks an id list taken
 * from the live config. The other checks compare against the six fixed id constants declared here.
 * A null id never matches a constant.
 */
package com.global.base.utils

import android.content.Context
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.live.LiveConfigJson

object OfficialUtils {

    const val ActivityReward: Long = 20001
    const val SALARY_USER: Long = 20002
    const val ActivityOffice: Long = 20004
    const val systemMessage: Long = 10120

    const val HABI_USER: Long = 10119
    const val HABI_SERVICE: Long = 1001064

    fun isOfficial(id: Long?): Boolean {
        // getLiveConfig is a nullable function. If it or its result is null, or official_mids is
        // null or empty, the loop is skipped and the result is false.
        val get: LiveConfigJson? = HiyaBase.getLiveConfig?.let { it() }
        val official_mids = get?.official_mids
        if (official_mids != null && official_mids.isNotEmpty()) {
            for (aLong in official_mids) {
                if (aLong == id)
                    return true
            }
        }
        return false
    }

    fun isActivityReward(id: Long?): Boolean {
        if (id != null && id == ActivityReward)
            return true
        return false
    }


    fun isSystemMessage(id: Long?): Boolean {
        if (id != null && id == systemMessage)
            return true
        return false
    }

    fun isActivityOffice(id: Long?): Boolean {
        if (id != null && id == ActivityOffice)
            return true
        return false
    }

    /**
     * Only the six constants get a string resource. Any other id returns "", so a caller can test
     * for empty to see that the id is not one of them.
     */
    fun getStringById(context: Context, id: Long): String {
        return when {
            id == ActivityReward -> {
                context.resources.getString(R.string.habi_chat_top_reward)
            }
            id == systemMessage -> {
                context.resources.getString(R.string.habi_chat_top_message)
            }
            id == ActivityOffice -> {
                context.resources.getString(R.string.habi_chat_top_helper)
            }
            id == HABI_USER -> {
                context.resources.getString(R.string.habi_assistant_chat_name)
            }
            id == SALARY_USER -> {
                context.resources.getString(R.string.habi_xinzi_chat_name)
            }
            id == HABI_SERVICE -> {
                context.resources.getString(R.string.habi_salary_chat_name)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * True for exactly the six constants that getStringById names. It does not consult the config
     * list that isOfficial uses.
     */
    fun isOffice(id: Long?): Boolean {
        return id != null && id == ActivityOffice
                || id != null && id == systemMessage
                || id != null && id == ActivityReward
                || id != null && id == HABI_USER
                || id != null && id == SALARY_USER
                || id != null && id == HABI_SERVICE
    }
}

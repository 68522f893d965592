/*
 * Sends day-3 and day-5 activity tracking events at most once per account. It keeps a JSON object
 * in common preferences, keyed by account id, whose entries hold initTime and the sent flags. A
 * missing or "-1" stored value, a missing account entry or a non-positive initTime skips all work.
 * Once the day count passes four, the account's entry is cleared.
 */
package com.global.live.utils

import android.app.Activity
import android.text.TextUtils
import com.global.base.utils.DateUtils
import com.global.live.accont.AccountManager
import com.global.live.background.AppInstances
import com.global.live.utils.adjust.AdjustEventUtils
import com.solvevio.json.JSON
import org.json.JSONObject

object DayActiveEventUtils {

    val initTime = "initTime"
    val day3 = "3day"
    val day5 = "5day"


    fun dayActiveEvent(activity: Activity?) {
        if (activity == null) return

        val json = AppInstances.getCommonPreference().getString("key_day_active_event", null)
        // A stored "-1" is treated the same as no stored value.
        if (json.isNullOrEmpty() || TextUtils.equals("-1", json)) {
            return
        }

        var jSONObject = JSON.parseObject(json)
        // The elvis return covers both a failed parse and an account with no entry.
        val jsonObject = jSONObject?.optJSONObject(AccountManager.getInstance().id.toString()) ?: return

        val time = jsonObject.optLong(initTime, 0)

        if (time <= 0) return

        // Day 2 fires the 3day event and day 4 fires the 5day event; other counts up to 4 do
        // nothing.
        val day = DateUtils.differentDays(time, System.currentTimeMillis())

        if (day == 2) {
            val value = jsonObject.optInt(day3, 0)
            if (value < 1) {
                AdjustEventUtils.Day3Active()
                // The flag is set to 1 and written back, so later calls with the same day count do
                // not send the event again.
                jsonObject.put(day3, 1)
                jSONObject.put(AccountManager.getInstance().id.toString(), jsonObject)
                AppInstances.getCommonPreference().edit().putString("key_day_active_event", jSONObject.toString())
                    .apply()
            }
        } else if (day == 4) {
            val value = jsonObject.optInt(day5, 0)
            if (value < 1) {
                AdjustEventUtils.Day5Active()
                jsonObject.put(day5, 1)
                jSONObject.put(AccountManager.getInstance().id.toString(), jsonObject)
                AppInstances.getCommonPreference().edit().putString("key_day_active_event", jSONObject.toString())
                    .apply()
            }
        } else if (day > 4) {
            // Storing null for this account means later calls find no entry and return early.
            jSONObject.put(AccountManager.getInstance().id.toString(), null)
            AppInstances.getCommonPreference().edit().putString("key_day_active_event", jSONObject.toString())
                .apply()
        }

    }
}

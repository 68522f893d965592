/*
 * Decides when to show the notification-permission sheet and stores per-user timing in the common
 * preference. The stored value is a JSON object keyed by the user's mid string, and each entry
 * holds changeTime and showTime in milliseconds. openNotificationPermissionDialog reads and parses
 * this value. When notifications are off, it passes the parsed objects to showDialog, which
 * applies day-based spacing taken from LiveConfig. When notifications are on, it records
 * changeTime once. If the stored value is exactly "-1", the whole check is switched off.
 */
package com.global.live.utils

import android.app.Activity
import android.text.TextUtils
import com.global.base.HiyaBase
import com.global.base.utils.DateUtils
import com.global.base.utils.TBUtils
import com.global.live.background.AppInstances
import com.global.live.ui.live.sheet.NotificationsSheet
import com.solvevio.json.JSON
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone

/**
 * @description: 通知弹窗辅助类
 **/
object NotificationDialogUtils {
    fun openNotificationPermissionDialog(activity: Activity?) {
        if (activity == null) {
            return
        }
        // A null value means nothing has been stored yet, so both JSON objects stay null and are
        // replaced with empty ones below.
        val value = AppInstances.getCommonPreference().getString("key_show_notification_dialog", null)
        if (TextUtils.equals("-1", value)) {
            return
        }
        var jsonObject: JSONObject? = null
        if (value != null) {
            jsonObject = JSON.parseObject(value)
        }
        var notificationDialogUserJson: JSONObject? = null
        if (jsonObject != null) {
            notificationDialogUserJson = jsonObject.optJSONObject(HiyaBase.mid?.toString())
        }
        if (!TBUtils.isNotificationEnabled(activity)) { //未授权通知
            showDialog(activity, jsonObject ?: JSONObject(), notificationDialogUserJson ?: JSONObject())
        } else {
            //已授权通知后，更新通知权限开启时间(changeTime)
            if ((notificationDialogUserJson?.optLong("changeTime", 0) ?: 0) <= 0) {
                // This runs only while no positive changeTime exists, so the first time
                // notifications are seen as enabled is kept and later calls do not overwrite it.
                val valJsonObject = jsonObject ?: JSONObject()
                val changeJsonObject = notificationDialogUserJson ?: JSONObject()
                changeJsonObject.put("changeTime", System.currentTimeMillis())
                // With no mid, the entry is not attached, but the preference is still rewritten
                // from valJsonObject.
                if (HiyaBase.mid != null) {
                    valJsonObject.put(HiyaBase.mid?.toString(), changeJsonObject)
                }
                AppInstances.getCommonPreference()
                    .edit()
                    .putString("key_show_notification_dialog", valJsonObject.toString())
                    .apply()
            }
        }
    }

    @Throws(JSONException::class)
    fun showDialog(activity: Activity, jsonObject: JSONObject, notificationDialogUserJson: JSONObject) {
        //未开启通知,判断弹窗
        val changeTime = notificationDialogUserJson.optLong("changeTime", 0)
        val showTime = notificationDialogUserJson.optLong("showTime", 0)
        val currentTime = System.currentTimeMillis()
        var shouldShow = false
        // Three cases apply. With no changeTime, the sheet shows at once. If showTime falls at
        // least new_user_push_time days (default 3) after changeTime, it repeats only every
        // user_push_duration days (default 7). Otherwise it shows again after one day.
        if (changeTime > 0) {
            // For example, changeTime on day 0 and showTime on day 4 give 4 ≥ 3, so the next
            // showing waits until 7 days after day 4, which is day 11. A showTime on day 1 falls
            // into the one-day branch. All day differences use the GMT+3 zone.
            if (showTime > 0 && DateUtils.differentDays(changeTime, showTime, TimeZone.getTimeZone("GMT+3")) >= (LiveConfig.liveConfig.new_user_push_time ?: 3)) {
                if (DateUtils.differentDays(showTime, currentTime, TimeZone.getTimeZone("GMT+3")) >= (LiveConfig.liveConfig.user_push_duration ?: 7)) {
                    shouldShow = true
                }
            } else {
                if (DateUtils.differentDays(showTime, currentTime, TimeZone.getTimeZone("GMT+3")) >= 1) {
                    shouldShow = true
                }
            }
        } else {
            //第一次显示
            shouldShow = true
            // This changeTime is saved only if the sheet is then shown, because the preference
            // write below is its only save.
            notificationDialogUserJson.put("changeTime", currentTime)
        }

        // A logged-out user gets no sheet and nothing is saved.
        if (shouldShow && HiyaBase.isLogin()) {
            notificationDialogUserJson.put("showTime", currentTime)
            jsonObject.put(HiyaBase.mid?.toString(), notificationDialogUserJson)
            AppInstances.getCommonPreference()
                .edit()
                .putString("key_show_notification_dialog", jsonObject.toString())
                .apply()
            // The timestamps are written before the sheet opens, so the spacing counts from this
            // showing whatever the user picks.
            NotificationsSheet(activity).showOption()
        }
    }
}

/*
 * Keeps the context of the current live room in one shared, lazily created instance and copies it
 * into a JSONObject. Callers set the fields while in a room, addRoomEvent writes only the fields
 * holding non-default values, and exit restores those defaults. event_start_time is compared with
 * SystemClock.elapsedRealtime, so it has to come from that clock.
 */
package com.global.base

import android.os.SystemClock
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.thanZero
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RoomEventInstance {
    var event_start_time: Long = 0//直播间的开始时间，毫秒
    var stayRoomTime: Long = 0
    var event_tab_type: String = ""
    var event_position: Int = -1
    var event_follow_mid: Long = 0
    var event_country_ids: JSONArray? = null

    /**
     * stayRoomTime is not reset here.
     */
    fun exit() {
        this.event_start_time = 0
        this.event_tab_type = ""
        this.event_position = -1
        this.event_follow_mid = 0
        this.event_country_ids = null
    }

    /**
     * The tab type is read from this object, while the other fields are read from the shared
     * instance.
     */
    @Throws(JSONException::class)
    fun addRoomEvent(jsonObject: JSONObject) {
        if (isNNNEmpty(event_tab_type)) {
            jsonObject.put("event_tab_type", instance.event_tab_type)
        }
        if (thanZero(instance.event_start_time)) {
            // Elapsed milliseconds are cut down to whole seconds. For example, a start of 10000
            // and a clock reading of 25500 give 15.
            jsonObject.put("event_dur", (SystemClock.elapsedRealtime() - event_start_time) / 1000)
        }
        if (thanZero(instance.event_follow_mid)) {
            jsonObject.put("event_follow_mid", instance.event_follow_mid)
        }
        if (instance.event_position != -1) {
            jsonObject.put("event_position", instance.event_position)
        }
        if (instance.event_country_ids != null) {
            jsonObject.put("event_country_ids", instance.event_country_ids)
        }


    }

    companion object {
        // Kotlin callers also use the Java form RoomEventInstance.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance


        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first calls still create only
         * one instance.
         */
        private val instanceDelegate = lazy { RoomEventInstance() }

        @JvmStatic
        val instance: RoomEventInstance by instanceDelegate
    }
}

/*
 * Returns the JSON object stored under key_show_stay_sustain in the common preferences, or a new
 * empty object when nothing is stored.
 */
package com.global.live.ui

import com.global.live.background.AppInstances
import com.solvevio.json.JSON
import org.json.JSONObject

internal object StaySustainJsonProvider : (() -> JSONObject) {
    override fun invoke(): JSONObject {
        val json = AppInstances.getCommonPreference().getString("key_show_stay_sustain", null)
        return if (json != null) JSON.parseObject(json) else JSONObject()
    }
}

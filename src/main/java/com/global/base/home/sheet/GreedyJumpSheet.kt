/*
 * Shows a non-cancellable center sheet built from a GreedyJumpJson: its text, button label and
 * icon. When attached, it logs a show event and reports the display to the server. Either button
 * dismisses the sheet and logs a click event, and the main button then navigates. With type 1 it
 * opens the JSON's room; with any other type it opens the JSON's scheme as a URL.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.thanZero
import com.global.base.home.api.BaseLiveApi
import com.global.base.json.live.GreedyJumpJson
import com.global.live.analytics.liveEvent
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import org.json.JSONObject

class GreedyJumpSheet(val activity: Activity, val greedyJumpJson: GreedyJumpJson, val type: Int) :
    BaseCenterSheet(activity), View.OnClickListener {

    init {
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_greedy_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_text).text = greedyJumpJson.text
        findViewById<TextView>(R.id.tv_greedy_btn).text = greedyJumpJson.button_text
        findViewById<WebImageView>(R.id.wiv_greedy).setImageURI(greedyJumpJson.icon)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_greedy_jump
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val map = hashMapOf<String, Any?>()
        map["show_type"] = greedyJumpJson.show_type
        // Events report type inverted: 1 becomes 0 and every other value becomes 1. game_type 6
        // and 11 get their own from labels, and any other game_type gets an empty one.
        map["type"] = if (type == 1) 0 else 1
        map["from"] = when (greedyJumpJson.game_type) {
            6 -> "greedy_pro"
            11 -> "lucky_slots"
            else -> ""
        }
        liveEvent("show", "newuser_packet_guide", map)

        BaseLiveApi().liveShowFplayPop(
            type,
            greedyJumpJson.show_type,
            greedyJumpJson.game_type
        )
            .subscribe({

            }, {

            })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Public, and not assigned in this class. When it passes thanZero, it replaces
     * greedyJumpJson.room_id in click events.
     */
    var roomId: Long? = 0

    override fun onClick(v: View?) {
        // Views are matched by identity against findViewById, so only these two buttons do
        // anything. action 0 marks close and 1 marks the main button.
        if (v == findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
            val map = hashMapOf<String, Any?>()
            map["show_type"] = greedyJumpJson.show_type
            map["type"] = if (type == 1) 0 else 1
            map["from"] = when (greedyJumpJson.game_type) {
                6 -> "greedy_pro"
                11 -> "lucky_slots"
                else -> ""
            }
            map["action"] = 0
            map["room_id"] =
                if (roomId.thanZero()) roomId else greedyJumpJson.room_id
            liveEvent("click", "newuser_packet_guide", map)

        } else if (v == findViewById<TextView>(R.id.tv_greedy_btn)) {
            dismiss()
            val map = hashMapOf<String, Any?>()
            map["show_type"] = greedyJumpJson.show_type
            map["type"] = if (type == 1) 0 else 1
            map["from"] = when (greedyJumpJson.game_type) {
                6 -> "greedy_pro"
                11 -> "lucky_slots"
                else -> ""
            }
            map["action"] = 1
            map["room_id"] =
                if (roomId.thanZero()) roomId else greedyJumpJson.room_id
            liveEvent("click", "newuser_packet_guide", map)
            // The room opens only if room_id passes thanZero. The scheme is added under
            // greedy_scheme only if isNNNEmpty accepts it.
            if (type == 1) {
                if (greedyJumpJson.room_id.thanZero()) {
                    val jsonObject = JSONObject()
                    if (isNNNEmpty(greedyJumpJson.scheme)) {
                        jsonObject.put("greedy_scheme", greedyJumpJson.scheme)
                    }
                    HiyaBase.openRoomUtilsOpenRoom(
                        activity,
                        greedyJumpJson.room_id ?: 0,
                        "newuser_packet_guide",
                        jsonObject
                    )
                }
            } else {
                // Any type other than 1 hands the scheme straight to the URL opener.
                HiyaBase.openActivityByUrl(activity, greedyJumpJson.scheme)
            }

        }
    }
}

/*
 * Success callback for a scoreboard status change: it writes the status into the room's roomJson,
 * then runs the optional onNext.
 */
package com.global.live.ui.live.view

import com.global.base.json.EmptyJson
import com.global.live.analytics.liveEvent
import com.global.live.ui.live.RoomInstance

class ScoreboardStatusUpdate(
    private val status: Int, private val liveView: BaseLiveContentView,
    private val onNext: (() -> Unit)?
) : (EmptyJson) -> Unit {

    override fun invoke(json: EmptyJson) {
        // Only status 1 logs a live_calc start event; the event carries the room id and a type of
        // 0 when isFangzhu() holds, else 1.
        if (status == 1) {
            val paramMap = HashMap<String, Any?>()
            paramMap.put(
                "type",
                if (RoomInstance.getInstance().isFangzhu()) 0 else 1
            )
            paramMap.put("room_id", RoomInstance.getInstance().roomId)
            liveView.context!!.liveEvent("live_calc", "start", paramMap)
        }
        RoomInstance.getInstance().roomJson?.scoreboard_status = status
        onNext?.invoke()
    }
}

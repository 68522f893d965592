/*
 * Applies the rush-song status fixed at construction (0 closes, 1 opens) to the shared
 * rush_song_info and the KTV microphone view. Opening rush also resets pk song to its "before"
 * icon and status 0. This mirrors PkSongEnableSetHandler, where pk-song status 1 closes rush. Any
 * status other than 0 or 1 does nothing.
 */
package com.global.live.ui.live.view

import android.widget.ImageView

import com.global.base.HiyaBase
import com.global.base.json.EmptyJson
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.mic.KTVMicrophoneParentView
import com.global.live.utils.LiveConfig

internal class RushSongEnableSetHandler(
    private val status: Long,
    private val liveContentView: LiveContentView
) : (EmptyJson) -> Unit {

    override fun invoke(json: EmptyJson) {
        if (status == 0L) {
            RoomInstance.getInstance().roomDetailJson?.rush_song_info?.set_open(false)
            if (liveContentView.microphone != null && liveContentView.microphone is KTVMicrophoneParentView) {
                (liveContentView.microphone as KTVMicrophoneParentView).setOpenRush(false)
            }
        } else if (status == 1L) {
            RoomInstance.getInstance().roomDetailJson?.rush_song_info?.set_open(true)
            // The pk-song reset uses liveContentView.roomDetailJson, while the rush flag is set on
            // RoomInstance's roomDetailJson.
            liveContentView.roomDetailJson?.pk_song_info?.status = 0
            liveContentView.findViewById<ImageView>(R.id.iv_pk_song)?.setImageResource(R.drawable.ic_song_pk_before)
            if (liveContentView.microphone != null && liveContentView.microphone is KTVMicrophoneParentView) {
                (liveContentView.microphone as KTVMicrophoneParentView).setOpenRush(true)
            }

            val preference = AppInstances.getCommonPreference()
            // A stored value of -1 means the key was never written, so the guide page opens only
            // on the first time rush is opened. For example, the first call reads -1, opens
            // rush_song_guide_url and sets showRushGuide. Later calls read 1 and skip it.
            val rushGuide = preference.getInt("key_bottom_room_rush_song_guide", -1)
            if (rushGuide < 0) {
                HiyaBase.openActivityByUrl(liveContentView.context, LiveConfig.getLiveConfig().web_url_config?.rush_song_guide_url)
                liveContentView.showRushGuide = true
            }
            // The key is set to 1 on every open, whether or not the guide was shown.
            preference.edit().putInt("key_bottom_room_rush_song_guide", 1).apply()
        }
    }
}

/*
 * Result callback that applies the rush song switch for the status chosen at construction. Status
 * 1 opens rush song in the room details, resets song PK to status 0 with its before icon, and
 * opens rush on a KTV microphone view; it also opens the guide page on first use. Status 0 closes
 * rush song in the same places, and any other value does nothing.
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

internal class LiveContentView_newRushSongEnableSet(
    private val status: Long,
    private val view: LiveContentView_new
) : Function1<EmptyJson?, Unit> {
    override fun invoke(json: EmptyJson?)  {
        val status = this.status
        if (status != 0.toLong()) {
            if (1L == status) {
                val rushSongInfo = RoomInstance.instance.roomDetailJson?.rush_song_info
                rushSongInfo?.set_open(true)
                val roomDetailJson = this.view.roomDetailJson
                roomDetailJson?.pk_song_info?.status = 0
                val pkSongView = this.view.findViewById<ImageView?>(R.id.iv_pk_song)
                pkSongView?.setImageResource(R.drawable.ic_song_pk_before)
                val microphone = this.view.microphone
                if (microphone is KTVMicrophoneParentView) {
                    microphone.setOpenRush(true)
                }
                // Open the guide page only the first time rush song is enabled
                if (-1 >= AppInstances.getCommonPreference().getInt("key_bottom_room_rush_song_guide", -1)) {
                    HiyaBase.openActivityByUrl(
                        this.view.context,
                        LiveConfig.liveConfig.web_url_config?.rush_song_guide_url
                    )
                    // showRushGuide is set only together with opening the guide page.
                    this.view.showRushGuide = true
                }
                // Storing 1 after every enable makes the -1 check above fail from then on; the
                // guide opens only while the key is absent or holds -1 or less.
                AppInstances.getCommonPreference().edit().putInt(
                    "key_bottom_room_rush_song_guide",
                    1
                ).apply()
            }
        } else {
            val rushSongInfo = RoomInstance.instance.roomDetailJson?.rush_song_info
            rushSongInfo?.set_open(false)
            val microphone = this.view.microphone
            if (microphone is KTVMicrophoneParentView) {
                microphone.setOpenRush(false)
            }
        }
    }
}

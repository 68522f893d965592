/*
 * Result callback that updates the song PK button and its state for the status chosen at
 * construction. Status 0 shows the before-start icon and sets pk_song_info.status to 0. Status 1
 * shows the started icon and closes rush song, both in the room details and on a KTV microphone
 * view. Any other status changes nothing.
 */
package com.global.live.ui.live.view

import android.widget.ImageView

import com.global.base.json.EmptyJson
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.mic.KTVMicrophoneParentView

internal class LiveContentView_newPkSongEnableSet(
    private val status: Int,
    private val view: LiveContentView_new
) : Function1<EmptyJson, Unit> {
    override fun invoke(it: EmptyJson)  {
        val status = this.status
        if (status != 0) {
            if (status == 1) {
                val pkSongView = this.view.findViewById<ImageView?>(R.id.iv_pk_song)
                pkSongView?.setImageResource(R.drawable.ic_song_pk_start)
                RoomInstance.instance.roomDetailJson?.rush_song_info
                    ?.set_open(false)
                val microphone = this.view.microphone
                if (microphone is KTVMicrophoneParentView) {
                    microphone.setOpenRush(false)
                }
            }
        } else {
            val pkSongView = this.view.findViewById<ImageView?>(R.id.iv_pk_song)
            pkSongView?.setImageResource(R.drawable.ic_song_pk_before)
            // This reads the view's own roomDetailJson, while the status 1 branch writes to
            // RoomInstance's copy.
            val json = this.view.roomDetailJson?.pk_song_info
            json?.status = 0
        }
    }

}

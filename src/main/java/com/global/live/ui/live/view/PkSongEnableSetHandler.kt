/*
 * Applies the pk-song status fixed at construction when invoked, and ignores the EmptyJson
 * argument. Status 0 shows the "before" icon and resets the room's pk_song_info.status to 0.
 * Status 1 shows the "start" icon and turns rush song off in RoomInstance and in the KTV
 * microphone view. Any other status changes nothing.
 */
package com.global.live.ui.live.view

import android.widget.ImageView

import com.global.base.json.EmptyJson
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.mic.KTVMicrophoneParentView

internal class PkSongEnableSetHandler(
    private val status: Int,
    private val liveContentView: LiveContentView
) : (EmptyJson) -> Unit {

    override fun invoke(it: EmptyJson) {
        when (status) {
            0 -> {
                liveContentView.findViewById<ImageView>(R.id.iv_pk_song)?.setImageResource(R.drawable.ic_song_pk_before)
                liveContentView.roomDetailJson?.pk_song_info?.status = 0
            }
            // Status 1 does not write pk_song_info.status. It only switches the icon and closes
            // rush song.
            1 -> {
                liveContentView.findViewById<ImageView>(R.id.iv_pk_song)?.setImageResource(R.drawable.ic_song_pk_start)
                RoomInstance.getInstance().roomDetailJson?.rush_song_info?.set_open(false)
                // Only a KTVMicrophoneParentView is told to close rush. Any other microphone view
                // keeps its state.
                if (liveContentView.microphone != null && liveContentView.microphone is KTVMicrophoneParentView) {
                    (liveContentView.microphone as KTVMicrophoneParentView).setOpenRush(false)
                }
            }
        }
    }
}

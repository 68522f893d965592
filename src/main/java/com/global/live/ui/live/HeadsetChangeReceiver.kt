package com.global.live.ui.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.global.live.ui.live.agora.LiveVoiceModel

/**
 * Keeps RoomSongInstance.isHeadsetOn in step with wired headsets. Ear monitoring, which needs a
 * headset, is switched off when the headset goes away.
 */
class HeadsetChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val on = when (intent?.action) {
            Intent.ACTION_HEADSET_PLUG -> intent.getIntExtra("state", 0) == 1
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> false
            else -> return
        }
        RoomSongInstance.instance.isHeadsetOn = on
        if (!on && LiveVoiceModel.instance.isInEarMonitoring) {
            LiveVoiceModel.instance.enableInEarMonitoring(false)
        }
    }
}

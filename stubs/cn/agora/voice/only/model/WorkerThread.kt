// Stand-in for the unpublished cn.agora.voice.only library: a looper thread that owns the Agora
// RtcEngine (io.agora.rtc2) and runs joins, leaves and role changes on it. Where the engine cannot
// be created (no native library, no app id) rtcEngine stays null and those calls do nothing.
package cn.agora.voice.only.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import java.util.concurrent.CountDownLatch

class WorkerThread(private val context: Context?) : Thread("agora-worker") {
    var workerHandler: Handler? = null
        private set
    var rtcEngine: RtcEngine? = null
        private set
    val engineConfig = EngineConfig()
    private val eventHandler = MyEngineEventHandler()
    private val ready = CountDownLatch(1)

    fun eventHandler(): MyEngineEventHandler = eventHandler

    override fun run() {
        Looper.prepare()
        workerHandler = Handler(Looper.myLooper()!!)
        rtcEngine = createEngine()
        ready.countDown()
        Looper.loop()
    }

    private fun createEngine(): RtcEngine? {
        val appContext = context?.applicationContext ?: return null
        return try {
            RtcEngine.create(RtcEngineConfig().apply {
                mContext = appContext
                mAppId = APP_ID
                mEventHandler = eventHandler.rtcEventHandler
                mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
            }).apply {
                enableAudioVolumeIndication(200, 3, false)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Agora engine not available", e)
            null
        }
    }

    fun waitForReady() {
        ready.await()
    }

    /** role: 1 broadcaster, 2 audience. */
    fun configEngine(role: Int) {
        engineConfig.mClientRole = role
        post { it.setClientRole(role) }
    }

    fun joinChannel(channel: String?, uid: Int, token: String?, options: ChannelMediaOptions, video: Boolean = false) {
        engineConfig.mChannel = channel
        post {
            if (video) it.enableVideo()
            it.joinChannel(token, channel, uid, options)
        }
    }

    fun leaveChannel(channel: String?) {
        post { it.leaveChannel() }
        if (channel == null || channel == engineConfig.mChannel) engineConfig.mChannel = null
    }

    fun enableInEarMonitoring(enabled: Boolean) {
        post { it.enableInEarMonitoring(enabled) }
    }

    fun stopAllEffect() {
        post { it.audioEffectManager?.stopAllEffects() }
    }

    fun stopEffect(soundId: Int) {
        post { it.audioEffectManager?.stopEffect(soundId) }
    }

    private fun post(action: (RtcEngine) -> Unit) {
        workerHandler?.post { rtcEngine?.let(action) }
    }

    companion object {
        private const val TAG = "WorkerThread"

        /** The project's Agora app id goes here. */
        const val APP_ID = "YOUR_AGORA_APP_ID"
    }
}

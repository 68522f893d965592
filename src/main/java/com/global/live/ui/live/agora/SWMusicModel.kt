/*
 * Controls background music in a live room through the Agora engine: it starts, pauses, resumes
 * and stops audio mixing, and reports the state (0 stopped, 1 playing, 2 paused) to the registered
 * listeners and the voice listener. While music plays, a 500 ms runnable on the room heart
 * manager's handler reads the engine's mixing position and detects the end of a track when the
 * position jumps back. In sequential mode it then moves to the next track, and when the local user
 * is the singer it sends lyric timing as JSON over an Agora data stream. onStreamMessage handles
 * the same JSON from peers on the main thread. Publish and playout volumes are cached to skip
 * repeated engine calls, and tryMuteAudio and tryRestorePublishVolume mute and restore the publish
 * volume.
 */
package com.global.live.ui.live.agora

import android.text.TextUtils
import com.global.base.HiyaBase
import com.global.base.utils.RxUtils
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.music.MusicJson
import com.xl.basic.coreutils.log.XLLog
import io.agora.rtc2.DataStreamConfig
import io.agora.rtc2.IAudioEffectManager
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SWMusicModel : MusicModel() {

    val voiceModel by lazy {
        SWLiveVoiceModel.getInstance()
    }

    /**
     * Time in ms when the current track was started; updatePlayProgress measures from it to allow
     * for a start-up window and to guard end detection.
     */
    var updateaudioMixingCurrentPositionTime = 0L

    /**
     * Last mixing position read, in ms; it is reset to 0 on start and set directly by
     * setAudioMixingPosition.
     */
    var audioMixingCurrentPosition = 0

    //每500ms刷新一次播放进度
    private val musicRunnable = object : Runnable {
        override fun run() {
            // The runnable is re-posted before the update runs, so an early return inside
            // updatePlayProgress does not end polling; only removeCallbacks stops it. If the heart
            // manager or its handler is null, no polling happens at all.
            RoomInit.getRoomHeartManager()?.mHandler?.postDelayed(this, 500L)
            updatePlayProgress()
        }
    }

    companion object {
        /**
         * The single instance is created lazily on first access; getInstance is static so Java
         * callers get the same object.
         */
        private val shared by lazy { SWMusicModel() }

        @JvmStatic
        fun getInstance(): SWMusicModel {
            return shared
        }
    }


    override fun startAudioMixing(musicJson: MusicJson?, loopback: Boolean) {
        startAudioMixing(musicJson, pos = null, loopback)
    }

    /**
     * Returns without changing anything if there is no track, worker thread or engine. pos goes
     * only to the listeners' startAudioMixing; it does not seek playback.
     */
    fun startAudioMixing(
        musicJson: MusicJson?,
        pos: Int? = null,
        loopback: Boolean = false
    ) {
        if (musicJson == null) return
        if (voiceModel.workerThread == null) return
        if (voiceModel.rtcEngine() == null) return

        //lyrics 一次性创建
        if (syncProgress && mStreamId <= 0) {
            //不同步数据
            val config = DataStreamConfig()
            // The stream is created once and reused. It stays unsynced with audio and unordered
            // because every message carries its own position.
            config.syncWithAudio = false
            config.ordered = false
            // If the engine call fails, mStreamId stays at 0 or below, so the next start tries
            // again to create the stream.
            mStreamId = voiceModel.rtcEngine()?.createDataStream(config) ?: 0
        }

        voiceModel.rtcEngine()?.resumeAudioMixing()
        this.musicJson = musicJson
        // oldMusicJson keeps the last started track after stopAudioMixing clears musicJson, so
        // onNextMusic can still find where the list was.
        this.oldMusicJson = musicJson

        audioMixingState = 1

        onAudioMixingListeners.forEach {
            it.startAudioMixing(pos)
        }

        voiceModel.onLiveVoiceListener?.updateudioMixingState(audioMixingState)

        updateAudioMixingDualMonoMode()

        //播放
        AndroidSchedulers.mainThread().createWorker().schedule {
            // State and listeners already show "playing" before this runs on the main thread, so a
            // missing file is undone afterwards by stopAudioMixing, which sets state back to 0.
            val file = File(musicJson.fileUrl)
            if (file.exists()) {
                val startAudioMixing =
                    voiceModel.rtcEngine()?.startAudioMixing(file.absolutePath, loopback,-1,0)
                XLLog.e("startAudioMixing", "$startAudioMixing")
            } else {
                stopAudioMixing()
            }
        }
        // Resetting the position and timestamp makes the poll treat the new track as fresh, for
        // both the start window and end detection.
        audioMixingCurrentPosition = 0
        updateaudioMixingCurrentPositionTime = System.currentTimeMillis()
        // Removing before posting keeps a second runnable chain from starting, which would double
        // the polling rate.
        RoomInit.getRoomHeartManager()?.mHandler?.removeCallbacks(musicRunnable)
        RoomInit.getRoomHeartManager()?.mHandler?.post(musicRunnable)
        RoomInit.getRoomHeartManager()?.refreshDetail()
    }

    override fun pauseAudioMixing() {
        if (musicJson == null) return
        if (voiceModel.workerThread == null) return
        if (voiceModel.rtcEngine() == null) return

        audioMixingState = 2

        voiceModel.onLiveVoiceListener?.updateudioMixingState(audioMixingState)

        onAudioMixingListeners.forEach {
            it.pauseAudioMixing()
        }
        voiceModel.rtcEngine()?.pauseAudioMixing()
        // Polling stops while paused; resumeMixing posts the runnable again.
        RoomInit.getRoomHeartManager()?.mHandler?.removeCallbacks(musicRunnable)
    }

    override fun setMixingVolume(volume: Int) {

        // The requested gain is stored on the listener before anything else, so
        // tryRestorePublishVolume can use it later. For example, volume 60 with playbackSignal 0
        // and shouldRestoreAudio true gives playout 0, publish 0 and a stored gain of 60.
        val level = voiceModel.onLiveVoiceListener ?: return
        if (voiceModel.rtcEngine() == null) return

        level.gain = volume

        adjustAudioMixingPlayoutVolume(if (level.playbackSignal > 0) volume else 0)

        setLocalPublishVolume(if (shouldRestoreAudio) 0 else volume)
    }

    /**
     * True while tryMuteAudio is holding the publish volume at 0; it is cleared only by
     * tryRestorePublishVolume.
     */
    var shouldRestoreAudio: Boolean = false

    override fun tryMuteAudio() {

        // Muting applies only while a track is playing, so a paused or stopped mixer is never
        // marked for restore.
        if (audioMixingState != 1) return
        if (voiceModel.rtcEngine() == null) return

        if (!shouldRestoreAudio) { // 没有禁过
            shouldRestoreAudio = true
            setLocalPublishVolume(0)
        }
    }

    override fun tryRestorePublishVolume() {
        if (shouldRestoreAudio) {
            shouldRestoreAudio = false
            // The stored gain is restored, or 0 when there is no voice listener.
            val volume = voiceModel.onLiveVoiceListener?.gain ?: 0
            setLocalPublishVolume(volume)
        }
    }

    /**
     * -1 means no volume is known to be applied; any other value is the last volume set, which
     * makes repeated calls with it no-ops.
     */
    var publishVolume = -1
    /**
     * 设置音量
     */
    fun setLocalPublishVolume(volume: Int) {
        // The first call (cache -1) stores the volume right away and calls the engine on an io
        // thread, putting -1 back if the result is null or nonzero so the next call retries. Later
        // calls run on the caller's thread and update the cache only when the result is 0. For
        // example, cache -1 and volume 50: the cache becomes 50 at once, so a second call with 50
        // is skipped even before the engine answers.
        if (volume != publishVolume) {
            if (publishVolume == -1) {
                publishVolume = volume
                RxUtils.createObservable {
                    val ifSuccess = voiceModel.rtcEngine()?.adjustAudioMixingPublishVolume(volume)
                    if (ifSuccess == null || ifSuccess != 0) {
                        publishVolume = -1
                    }
                }.subscribeOn(Schedulers.io()).subscribe()
            } else {
                val ifSuccess = voiceModel.rtcEngine()?.adjustAudioMixingPublishVolume(volume)
                if (ifSuccess == 0) {
                    publishVolume = volume
                }
            }
        }
    }

    var audioMixingPlayoutVolume = -1
    /**
     * 设置音量
     */
    fun adjustAudioMixingPlayoutVolume(volume: Int,isAsyn: Boolean = true) {
        if (volume != audioMixingPlayoutVolume) {
            if (audioMixingPlayoutVolume == -1 && isAsyn) {
                audioMixingPlayoutVolume = volume
                RxUtils.createObservable {
                    val ifSuccess = voiceModel.rtcEngine()?.adjustAudioMixingPlayoutVolume(volume)
                    if (ifSuccess == null || ifSuccess != 0) {
                        audioMixingPlayoutVolume = -1
                    }
                }.subscribeOn(Schedulers.io())
                    .subscribe()
            } else {
                voiceModel.rtcEngine()?.adjustAudioMixingPlayoutVolume(volume)
                val ifSuccess = voiceModel.rtcEngine()?.adjustAudioMixingPlayoutVolume(volume)
                if (ifSuccess == 0) {
                    audioMixingPlayoutVolume = volume
                }
            }
        }
    }


    override fun resumeMixing() {
        // Resumes only from the paused state (2); a stopped mixer has to go through
        // startAudioMixing.
        if (audioMixingState != 2) return
        if (musicJson == null) return
        if (voiceModel.rtcEngine() == null) return

        audioMixingState = 1

        onAudioMixingListeners.forEach {
            // Listeners are told through resumeEffects, not through a start callback.
            it.resumeEffects()
        }

        voiceModel.onLiveVoiceListener?.updateudioMixingState(audioMixingState)

        voiceModel.rtcEngine()?.resumeAudioMixing()
        RoomInit.getRoomHeartManager()?.mHandler?.removeCallbacks(musicRunnable)
        RoomInit.getRoomHeartManager()?.mHandler?.post(musicRunnable)
        RoomInit.getRoomHeartManager()?.refreshDetail()
    }

    override fun stopAudioMixing() {

        if (RoomInit.getRoomInstance()?.shieldMute != null) {
            // When the room has shieldMute set and isMusicPes() is true, stopping is refused and
            // state, track and engine stay as they are.
            if (RoomInit.getRoomInstance()?.isMusicPes() == true) return
        }
        if (voiceModel.rtcEngine() == null) return

        // Only musicJson is cleared; oldMusicJson keeps the track for onNextMusic.
        musicJson = null

        audioMixingState = 0

        voiceModel.onLiveVoiceListener?.updateudioMixingState(audioMixingState)

        onAudioMixingListeners.forEach {
            it.stopAudioMixing()
        }

        voiceModel.rtcEngine()?.stopAudioMixing()
        RoomInit.getRoomHeartManager()?.mHandler?.removeCallbacks(musicRunnable)
    }

    fun errorAudioMixing() {
        //播放的时候抛异常
        AndroidSchedulers.mainThread().createWorker().schedule {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
            // Order of checks: in sequential mode (2) with more than one track, it skips ahead
            // only if playing. Otherwise a room that is not a singing room stops the music. In a
            // singing room, the song is paused if it had progressed and this user is singing, and
            // ended in any other case.
            if(LiveVoiceModel.getInstance().musicDataListener.keyPlayMode() == 2 && musicList.size > 1){
                if (audioMixingState == 1) {
                    onNextMusic()
                }
            }else{
                if(RoomInstance.getInstance().type == null || RoomInstance.getInstance().type != RoomInstance.TYPE_SING){
                    stopAudioMixing()
                }else{
                    if(audioMixingCurrentPosition > 0 && RoomSongInstance.getInstance().isMeSonging()){
                        RoomSongInstance.getInstance().pauseSong()
                    }else{
                        RoomSongInstance.getInstance().endSong()
                    }
                }
            }
        }
    }

    fun setAudioMixingPosition(progress: Int) {
        voiceModel.rtcEngine()?.setAudioMixingPosition(progress)
        // Caching the target position means a backwards seek is not taken for a track end on the
        // next poll, since the engine will then report at least this value.
        audioMixingCurrentPosition = progress
    }


    /**
     * Data stream id for lyric messages; zero or less means no stream, and no lyrics are sent.
     */
    var mStreamId = 0


    private fun updatePlayProgress() {

        // Sequential mode (2) with an empty list stops playback and skips the rest of the update.
        val keyPlayMode = LiveVoiceModel.getInstance().musicDataListener.keyPlayMode()

        if (keyPlayMode == 2) {//顺序播放
            if (musicList.isNullOrEmpty()) {
                stopAudioMixing()
                return
            }
        }
        val currentPosition = voiceModel.rtcEngine()?.audioMixingCurrentPosition ?: 0
        val lastTime = System.currentTimeMillis() - updateaudioMixingCurrentPositionTime
        // Example: 1200 ms after start, with a cached position of 0, the engine reports 4000. That
        // is treated as position left over from before, and the method returns without storing it.
        if (audioMixingCurrentPosition == 0 && currentPosition > 3000 && lastTime < 5000) {//刚开始播放时忽略已跳过的进度
            return
        }
        // Example: cached 180000, reported 500, 200000 ms since start, so the track has ended. The
        // 3000 ms guard stops a freshly started track from counting as ended. Outside sequential
        // mode the engine loops, and the lower position is simply stored.
        if (lastTime > 3000 && currentPosition < audioMixingCurrentPosition) {//歌曲播放完成
            if (RoomInstance.getInstance().type != null && RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
                RoomSongInstance.getInstance().endSong()
            }
            if (keyPlayMode == 2) {//顺序播放
                onNextMusic()
                return
            }
        }

        audioMixingCurrentPosition = currentPosition

        //lyrics
        if (mStreamId > 0) {

            // In rush mode, only the user named as the current rush performer sends timing. The
            // time sent is the position plus continue_lrc_offset; for example, 12000 plus 30000
            // gives 42000.
            if (RoomSongInstance.getInstance().isOpenRush) {//抢唱

                val rushSongInfo = RoomSongInstance.getInstance().rushSongInfo

                val playerUerMid = rushSongInfo?.member?.mid

                if (HiyaBase.isSelf(playerUerMid)) {
                    val id = rushSongInfo?.round
                    val map = HashMap<String, Any?>()
                    val meVad = voiceModel.meVad
                    val param = audioMixingCurrentPosition + (rushSongInfo?.continue_lrc_offset ?: 0L)
                    map["cmd"] = "setRushLrcTime"
                    map["lrcId"] = id
                    map["time"] = param
                    map["peerUid"] = HiyaBase.getMid()
                    map["vad"] = meVad


                    val jsonObject = JSONObject(map)

                    val key = voiceModel.rtcEngine()?.sendStreamMessage(
                        mStreamId,
                        jsonObject.toString().toByteArray(Charsets.UTF_8)
                    )

                    XLLog.e("streamMessageCode", "streamMessageCode:$key")

                    // Local listeners get the same values that are sent to peers; duration is 0 in
                    // rush mode.
                    onAudioMixingListeners.forEach {
                        it.updateDisplayLrc(
                            "setRushLrcTime",
                            id,
                            0,
                            param,
                            meVad
                        )
                    }
                    // The voice activity value is cleared once sent, so each reading goes out in
                    // one message only.
                    voiceModel.meVad = 0
                    //刷新歌词
                    RoomSongInstance.getInstance().updateDisplayLrc(id, currentPosition)

                }

            } else {
                val song = RoomSongInstance.getInstance().song

                // In normal mode, timing is sent only when the current song's mid is the local
                // user.
                if (HiyaBase.isSelf(song?.mid)) {
                    val id = musicJson?.song?.song?.sid
                    val map = HashMap<String, Any?>()

                    // The song duration is multiplied by 1000 to match the millisecond position;
                    // for example, 215 becomes 215000.
                    val duration = (musicJson?.song?.song?.duration ?: 0L) * 1000

                    val meVad = voiceModel.meVad

                    map["cmd"] = "setLrcTime"
                    map["lrcId"] = id
                    map["duration"] = duration
                    map["time"] = audioMixingCurrentPosition
                    map["peerUid"] = HiyaBase.getMid()
                    map["vad"] = meVad


                    val jsonObject = JSONObject(map)

                    val key = voiceModel.rtcEngine()?.sendStreamMessage(
                        mStreamId,
                        jsonObject.toString().toByteArray(Charsets.UTF_8)
                    )

                    XLLog.e("streamMessageCode", "streamMessageCode:$key")

                    onAudioMixingListeners.forEach {
                        it.updateDisplayLrc(
                            "setLrcTime",
                            id,
                            duration,
                            audioMixingCurrentPosition.toLong(),
                            meVad
                        )
                    }
                    voiceModel.meVad = 0
                    //刷新歌词
                    RoomSongInstance.getInstance().updateDisplayLrc(id, currentPosition)
                }
            }
        }
    }

    override fun onNextMusic() {
        if (musicList.isNullOrEmpty()) return

        // After a stop, musicJson is null, so the last started track locates the position in the
        // list.
        val currentUrl = if (musicJson != null) musicJson?.fileUrl else oldMusicJson?.fileUrl
        // A current URL not found in the list gives -1, which is clamped to 0. For example, in a
        // 3-track list an unknown current track leads to index 1, and index 2 wraps to 0.
        val playIndex =
            musicList.indexOfFirst { TextUtils.equals(currentUrl, it.fileUrl) }
                .coerceAtLeast(0)


        musicList[playIndex].isPlay = false
        val nextIndex = if (playIndex + 1 < musicList.size) playIndex + 1 else 0

        musicList[nextIndex].isPlay = true

        // A missing next file shows a toast and is deleted from the list; it is not played.
        // deleteMusic compares against the current track, so this does not call onNextMusic again.
        if (!File(musicList[nextIndex].fileUrl).exists()) {
            RoomInit.getRoomInstance()?.onShowToastDialogListener?.showToastFaled()
            musicNotExist(musicList[nextIndex])
        } else {
            startAudioMixing(musicList[nextIndex], nextIndex)
        }
    }

    override fun musicNotExist(musicJson: MusicJson) {
        deleteMusic(musicJson)
    }

    /**
     * If the deleted entry is the current track, playback first moves off it: to the next track
     * when playing with more than one entry, or to stop when it is the only entry or playback is
     * paused.
     */
    override fun deleteMusic(musicJson: MusicJson?) {
        if (musicJson == null || musicList.isEmpty()) return
        if (this.musicJson != null) {
            if (
                TextUtils.equals(this.musicJson?.fileUrl, musicJson.fileUrl)
            ) {
                if (audioMixingState == 1) {//播放中
                    if (musicList.size > 1) {
                        onNextMusic()
                    } else {
                        stopAudioMixing()
                    }
                } else if (audioMixingState == 2) {//暂停中
                    stopAudioMixing()
                }
            }
        }

        val iterator = musicList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (TextUtils.equals(next.fileUrl, musicJson.fileUrl)) {
                iterator.remove()

                onAudioMixingListeners.forEach {
                    it.deleteMusic(musicJson)
                }
                // Only the first entry with a matching URL is removed.
                break
            }
        }
        // The list is saved even when no entry matched.
        LiveVoiceModel.getInstance().musicDataListener.saveToMusicList(musicList)
    }


    fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {

        // Messages are ignored unless syncProgress is on. A missing cmd raises JSONException,
        // which is caught and logged.
        if (syncProgress) {


            try {

                val src = String(data!!, Charsets.UTF_8)

                val jsonObject = JSONObject(src)

                val id = jsonObject.optLong("lrcId", 0)

                // Commands other than the two lyric-time commands and musicStopped are ignored.
                when (jsonObject.getString("cmd")) {
                    "setLrcTime", "setRushLrcTime" -> {
                        val duration = jsonObject.optLong("duration")
                        val mAudioMixingDuration = jsonObject.optLong("time")
                        val vad = jsonObject.optInt("vad")
                        val cmd = jsonObject.getString("cmd")
                        // The parsed values are copied into locals, and the listeners are called
                        // on the main thread.
                        AndroidSchedulers.mainThread().createWorker().schedule {

                            onAudioMixingListeners.forEach {
                                it.updateDisplayLrc(
                                    cmd,
                                    id,
                                    duration,
                                    mAudioMixingDuration,
                                    vad
                                )
                            }
                        }
                    }
                    "musicStopped" -> {
                        AndroidSchedulers.mainThread().createWorker().schedule {

                            onAudioMixingListeners.forEach {
                                it.stopDisplayLrc(id)
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }




    /**
     * 播放音效
     */
    override fun playEffect(filePath: String, publish: Boolean, soundId: Int, loop: Int, volume: Int) {
        // The arguments after the loop count are pitch 1.0, pan 0.0, gain from volume, publish,
        // and start position 0. Nothing is played if the file is missing.
        if (voiceModel.rtcEngine() == null) return

        val file = File(filePath)
        if (file.exists()) {
            voiceModel.rtcEngine()?.audioEffectManager?.playEffect(
                soundId,
                file.absolutePath,
                loop,
                1.0,
                0.0,
                volume.toDouble(),
                publish,
                0
            )
        }
    }

    /**
     * 播放音效
     */
    fun playEffect(filePath: String, publish: Boolean, soundId: Int, loop: Int, gain: Double) {
        // Same as the overload above, but takes the gain as a Double and passes it unchanged.
        if (voiceModel.rtcEngine() == null) return

        val file = File(filePath)
        if (file.exists()) {
            voiceModel.rtcEngine()?.audioEffectManager?.playEffect(
                soundId,
                file.absolutePath,
                loop,
                1.0,
                0.0,
                gain,
                publish,
                0
            )
        }
    }

    /**
     * Looked up on each access, so it is null whenever the engine is null.
     */
    val audioEffectManager: IAudioEffectManager?
        get() = voiceModel.rtcEngine()?.audioEffectManager


    override fun stopEffect() {
        // Effects are stopped through the worker thread rather than the engine directly, so this
        // does nothing when the worker thread is null.
        SWLiveVoiceModel.getInstance().workerThread?.stopAllEffect()
    }


    override fun stopEffect(soundId: Int) {//单个的效果关闭,伴奏播放继续
        SWLiveVoiceModel.getInstance().workerThread?.stopEffect(soundId)
    }
}

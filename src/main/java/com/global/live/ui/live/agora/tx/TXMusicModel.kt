/*
 * Plays background music and short sound effects through the TRTC audio effect manager owned by
 * the shared TXLiveVoiceModel, and advances or trims the inherited music list. It reports each
 * state change to the voice listener and to every mixing listener, with state 1 for playing, 2 for
 * paused and 0 for stopped. startAudioMixing records the track and registers this singleton as
 * observer for musicId, so the SDK then calls onStart, onPlayProgress and onComplete here. When
 * the local user is the singer, onPlayProgress sends the lyric position as JSON custom commands,
 * and onStreamMessage parses the same shape. tryMuteAudio and tryRestorePublishVolume toggle
 * shouldRestoreAudio to silence and later restore the published music.
 */
package com.global.live.ui.live.agora.tx

import android.text.TextUtils
import com.global.base.HiyaBase
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.agora.MusicModel
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.music.MusicJson
import com.tencent.liteav.audio.TXAudioEffectManager
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONException
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * Implements TXMusicPlayObserver so that startAudioMixing can pass this object to setMusicObserver
 * and receive playback callbacks.
 */
class TXMusicModel: MusicModel(), TXAudioEffectManager.TXMusicPlayObserver {

    companion object {
        /**
         * Created lazily under a lock, so concurrent first calls to getInstance get one shared
         * object.
         */
        private val shared by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TXMusicModel() }

        @JvmStatic
        fun getInstance() = shared
    }

    /**
     * mTRTCCloud can be null, so most methods return early or do nothing when it is missing.
     */
    val voiceModel by lazy { TXLiveVoiceModel.getInstance() }

    /**
     * Set only by tryMuteAudio while state is 1 and cleared only by tryRestorePublishVolume; while
     * it is true, setMixingVolume publishes 0.
     */
    var shouldRestoreAudio = false // 发送音量0表示打断，true表示要打断音乐到音乐停止前 
    /**
     * Wall-clock milliseconds of the last startAudioMixing call; onPlayProgress subtracts it from
     * the current time to get elapsed time.
     */
    var updateaudioMixingCurrentPositionTime = 0L
    /**
     * Last accepted progress in milliseconds, reset to 0 on each start; errorAudioMixing treats a
     * value above 0 as a song that has already begun.
     */
    var audioMixingCurrentPosition = 0L
    
    /**
     * Command id for sendCustomCmdMsg; lyric progress is sent only while it is above 0.
     */
    var mStreamId = 1

    /**
     * A single fixed id serves every background-track call, while effects use the soundId passed
     * to playEffect.
     */
    val musicId = -1

    /**
     * Ids of effects started by playEffect, so stopEffect() can stop them all; only
     * stopEffect(soundId) removes entries.
     */
    var soundIdList = ArrayList<Int>()

    override fun startAudioMixing(musicJson: MusicJson?, loopback: Boolean) {
        startAudioMixing(musicJson, null, loopback)
    }

    /**
     * State and listeners are updated at once, but the file check and startPlayMusic run later on
     * the main thread. A missing file or failed start therefore reverses the state through
     * stopAudioMixing after listeners have already seen state 1.
     */
    fun startAudioMixing(musicJson: MusicJson?, pos: Int? = null, loopback: Boolean = false) {
        val audioManager = voiceModel.mTRTCCloud
        if (musicJson == null || audioManager == null) {
            return
        }
        setMusicJson(musicJson)
        // Kept after stopAudioMixing clears the current track, so onNextMusic can still find where
        // the list left off.
        setOldMusicJson(musicJson)
        setAudioMixingState(1)
        getOnAudioMixingListeners().forEach {
            it.startAudioMixing(pos)
        }
        // 同步歌词
        if (getSyncProgress()) {
            mStreamId = 1
        }
        voiceModel.getOnLiveVoiceListener()?.updateudioMixingState(getAudioMixingState())

        // Queued on the main looper, so the position reset and observer registration below run
        // before startPlayMusic is called.
        AndroidSchedulers.mainThread().createWorker().schedule {
            if (File(musicJson.fileUrl).exists()) {
                val file1 = File(musicJson.fileUrl)
                file1?.let {
                    if (it.exists()) {
                        // 创建音频播放参数
                        val audioMusicParam1 = TXAudioEffectManager.AudioMusicParam(musicId, it.absolutePath)
                        audioMusicParam1.publish = !loopback
                        if (!RoomInstance.getInstance().isSingRoom) {
                            // Outside sing rooms the track repeats, and onPlayProgress detects
                            // each repeat when the position goes backwards.
                            audioMusicParam1.loopCount = 1000
                        }
                        val audioEffectManager = audioManager?.audioEffectManager
                        val isStart = audioEffectManager?.startPlayMusic(audioMusicParam1)
                        XLLog.e("startAudioMixing", isStart.toString())
                        // Both false and null (no effect manager) count as failure and stop
                        // mixing.
                        if (isStart != true) {
                            stopAudioMixing()
                        }
                        updateAudioMixingDualMonoMode()
                    }
                }

            } else {
                stopAudioMixing()
            }
        }
        audioMixingCurrentPosition = 0L
        updateaudioMixingCurrentPositionTime = System.currentTimeMillis()
        RoomInit.getRoomHeartManager()?.refreshDetail()


        val audioEffectManager = audioManager?.audioEffectManager
        // The observer is tied to musicId, so only background-track events reach onStart,
        // onPlayProgress and onComplete.
        audioEffectManager?.setMusicObserver(musicId, this)
    }

    override fun pauseAudioMixing() {
        val audioManager = voiceModel.mTRTCCloud
        // Pausing needs a current track; after stopAudioMixing has cleared it, this does nothing.
        if (getMusicJson() == null || audioManager == null) {
            return
        }
        setAudioMixingState(2)
        voiceModel.getOnLiveVoiceListener()?.updateudioMixingState(getAudioMixingState())

        getOnAudioMixingListeners().forEach {
            it.pauseAudioMixing()
        }


        val audioEffectManager = audioManager?.audioEffectManager
        audioEffectManager?.pausePlayMusic(musicId)
    }

    /**
     * 设置播放音乐音量
     */
    override fun setMixingVolume(volume: Int) {
        val audioManager = voiceModel.mTRTCCloud
        val onLiveVoiceListener = voiceModel.getOnLiveVoiceListener()
        if (audioManager == null || onLiveVoiceListener == null) {
            return
        }
        // The gain is stored on the listener so tryRestorePublishVolume can read it back later.
        onLiveVoiceListener.setGain(volume)
        // For example, with volume 60, playback signal 0 and shouldRestoreAudio true, the gain is
        // stored as 60 while both local playout and published volume become 0.
        adjustAudioMixingPlayoutVolume(if (onLiveVoiceListener.getPlaybackSignal() > 0) volume else 0)
        setLocalPublishVolume(if (shouldRestoreAudio) 0 else volume)
    }

    /**
     * 尝试让音频打断，音量设置为0，不推流
     */
    override fun tryMuteAudio() {
        val audioManager = voiceModel.mTRTCCloud
        // Acts only while playing and only once per interruption, so repeated calls do not
        // overwrite the flag.
        if (getAudioMixingState() == 1 && audioManager != null && !shouldRestoreAudio) {
            shouldRestoreAudio = true
            setLocalPublishVolume(0)
        }
    }

    /**
     * 尝试恢复音频音量，音量恢复到之前的时候
     */
    override fun tryRestorePublishVolume() {
        if (shouldRestoreAudio) {
            shouldRestoreAudio = false
            val onLiveVoiceListener = voiceModel.getOnLiveVoiceListener()
            // Restores the gain last stored by setMixingVolume, or 0 if there is no listener.
            val volume = onLiveVoiceListener?.getGain() ?: 0
            setLocalPublishVolume(volume)
        }
    }

    fun setLocalPublishVolume(volume: Int) {
        val audioManager = voiceModel.mTRTCCloud
        audioManager?.apply {
            val audioEffectManager = audioEffectManager
            if (audioEffectManager != null) {
                audioEffectManager.setMusicPublishVolume(musicId, volume)
            }
        }
    }
    /**
     * 设置伴奏音量大小
     */
    fun adjustAudioMixingPlayoutVolume(volume: Int) {
        voiceModel.mTRTCCloud?.apply {
            val audioEffectManager = audioEffectManager
            if (audioEffectManager != null) {
                audioEffectManager.setMusicPlayoutVolume(musicId, volume)
            }
        }
    }

    override fun resumeMixing() {
        val audioManager = voiceModel.mTRTCCloud
        // Resumes only from the paused state and only with a current track, so a stopped track is
        // never restarted here.
        if (getAudioMixingState() == 2 && getMusicJson() != null && audioManager != null) {
            setAudioMixingState(1)
            getOnAudioMixingListeners().forEach {
                it.resumeEffects()
            }
            voiceModel.getOnLiveVoiceListener()?.updateudioMixingState(getAudioMixingState())
            val audioEffectManager = audioManager?.audioEffectManager
            audioEffectManager?.resumePlayMusic(musicId)

            RoomInit.getRoomHeartManager()?.refreshDetail()

        }
    }

    override fun stopAudioMixing() {
        // When the room has shieldMute and isMusicPes() is true, every stop request returns here
        // unchanged, including those from errors, failed starts and onComplete.
        if (RoomInit.getRoomInstance()?.shieldMute != null) {
            RoomInit.getRoomInstance()?.apply {
                if (isMusicPes()) { //有权限不需要打断音乐
                    return
                }
            }
        }
        val audioManager = voiceModel.mTRTCCloud
        if (audioManager == null) {
            return
        }
        // Only the current track is cleared; the old track stays for onNextMusic.
        setMusicJson(null)
        setAudioMixingState(0)
        voiceModel.getOnLiveVoiceListener()?.updateudioMixingState(getAudioMixingState())

        getOnAudioMixingListeners().forEach {
            it.stopAudioMixing()
        }

        val audioEffectManager = audioManager?.audioEffectManager
        audioEffectManager?.stopPlayMusic(musicId)

    }

    /**
     * 音乐播放出错
     */
    fun errorAudioMixing() {
        // In play mode 2 with more than one song, an error skips to the next song if one is
        // playing. In sing rooms it pauses the song if the local user is singing and progress
        // exists, and otherwise ends it; other rooms stop mixing.
        AndroidSchedulers.mainThread().createWorker().schedule {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
            if (LiveVoiceModel.getInstance().musicDataListener.keyPlayMode() == 2 && getMusicList().size > 1) {
                if (getAudioMixingState() == 1) {
                    onNextMusic()
                }
            } else {
                if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
                    if (audioMixingCurrentPosition > 0 && RoomSongInstance.getInstance().isMeSonging()) {
                        RoomSongInstance.getInstance().pauseSong()
                    } else {
                        RoomSongInstance.getInstance().endSong()
                    }
                } else {
                    stopAudioMixing()
                }
            }
        }
    }

    /**
     * 下一首歌
     */
    override fun onNextMusic() {
        if (getMusicList() == null || getMusicList().isEmpty()) {
            return
        }
        // If no entry matches the current or old track by fileUrl, the index stays 0, so the
        // second song is chosen next.
        var currentPlay = 0
        if (getMusicJson() != null) {
            for ((index, music) in getMusicList().withIndex()) {
                if (TextUtils.equals(getMusicJson()?.fileUrl, music.fileUrl)) {
                    currentPlay = index
                    break
                }

            }
        } else {
            for ((index, music) in getMusicList().withIndex()) {
                if (TextUtils.equals(getOldMusicJson()?.fileUrl, music.fileUrl)) {
                    currentPlay = index
                    break
                }
            }
        }
        // The index wraps to 0 at the end; with three songs and the current one at index 2,
        // playIndex 3 selects index 0.
        val playIndex = currentPlay + 1
        getMusicList()[currentPlay].isPlay = false
        getMusicList()[if (playIndex < getMusicList().size) playIndex else { 0 }].isPlay = true

        // A missing file shows a failure toast and deletes that entry instead of playing it; the
        // playing track is left unchanged.
        if (!File(getMusicList()[if (playIndex < getMusicList().size) playIndex else { 0 }].fileUrl).exists()) {
            RoomInit.getRoomInstance()?.apply {
                onShowToastDialogListener?.showToastFaled()
            }
            musicNotExist(getMusicList()[if (playIndex < getMusicList().size) playIndex else { 0 }])
        } else {
            startAudioMixing(
                getMusicList()[if (playIndex < getMusicList().size) playIndex else { 0 }],
                if (playIndex < getMusicList().size) playIndex else { 0 })
        }
    }

    /**
     * @param musicJson   删除不存在的歌曲
     */
    override fun musicNotExist(musicJson: MusicJson) {
        deleteMusic(musicJson)
    }

    /**
     * 删除不存在的歌曲
     * @param json  需要删除的歌曲json
     */
    override fun deleteMusic(json: MusicJson?) {
        if(json == null || getMusicList().isEmpty()){
            return
        }
        // If the track being removed is current, playback moves on first: the next song if others
        // exist while playing, or a stop when it is the only song or is paused.
        if (getMusicJson() != null && TextUtils.equals(getMusicJson()?.fileUrl, json.fileUrl)) {
            if (getAudioMixingState() == 1) {
                if(getMusicList().size > 1){
                    onNextMusic()
                }else{
                    stopAudioMixing()
                }
            } else if (getAudioMixingState() == 2) {
                stopAudioMixing()
            }
        }
        // Only the first entry with a matching fileUrl is removed, and listeners are notified only
        // when an entry is actually removed.
        getMusicList().let {musicList ->
            val iterator = musicList.iterator()
            while (iterator.hasNext()) {
                val music = iterator.next()
                if (TextUtils.equals(music.fileUrl, json.fileUrl)) {
                    iterator.remove()
                    getOnAudioMixingListeners().forEach {
                        it.deleteMusic(json)
                    }
                    break
                }
            }
        }
        // The list is saved even when no entry matched.
        LiveVoiceModel.getInstance().musicDataListener.saveToMusicList(getMusicList())
    }


    /**
     * 收到自定义消息
     */
    fun onStreamMessage(uid:Long, streamId:Int, data: ByteArray?) {
        // Ignored unless sync progress is on. lrcId defaults to 0, and a missing cmd makes
        // getString throw JSONException, which is caught and logged.
        if (getSyncProgress()) {
            try {
                val jsonObject = JSONObject(String(data!!))
                val id = jsonObject.optLong("lrcId", 0)
                val cmd = jsonObject.getString("cmd")

                if (cmd == "setLrcTime" || cmd == "setRushLrcTime") {
                    //获取消息中的键值对信息
                    val duration = jsonObject.optLong("duration")
                    val time = jsonObject.optLong("time")
                    val vad = jsonObject.optInt("vad")
                    //调用上层函数更新歌词进度
                    AndroidSchedulers.mainThread().createWorker().schedule {
                        getOnAudioMixingListeners().forEach {
                            it.updateDisplayLrc(cmd, id, duration, time, vad)
                        }
                    }

                } else if (jsonObject.getString("cmd") == "musicStopped") { //获取消息中的键值对信息
                    AndroidSchedulers.mainThread().createWorker().schedule {
                        getOnAudioMixingListeners().forEach {
                            it.stopDisplayLrc(id)
                        }
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * @param filePath 需要播放的背景音
     * @param publish 需要播放的背景音 //true播放的背景音会被当做流外音混合进音频流 ;false 播放的背景音 不会混合进音频流 只能自己听
     * @param soundId 需要播放的背景音 短音效一般情况下要区分id
     */
    override fun playEffect(
        filePath: String,
        publish: Boolean,
        soundId: Int,
        loop: Int,
        volume: Int
    ) {
        val audioManager = voiceModel.mTRTCCloud
        if (audioManager == null) {
            return
        }
        // The effect starts only if the file exists when the queued block runs; the id is recorded
        // after startPlayMusic whatever it returns.
        AndroidSchedulers.mainThread().createWorker().schedule {
            if (File(filePath).exists()) {
                // 创建音频播放参数
                File(filePath)?.let {
                    if (it.exists()) {
                        val audioMusicParam = TXAudioEffectManager.AudioMusicParam(soundId, it.absolutePath)
                        audioMusicParam.publish = false //true播放的背景音会被当做流外音混合进音频流 ;false 播放的背景音 不会混合进音频流 只能自己听
                        audioMusicParam.loopCount = loop //音效循环次数 1：播放 2：播放两次
                        val audioEffectManager = audioManager?.audioEffectManager
                        audioEffectManager?.startPlayMusic(audioMusicParam)
                        soundIdList.add(soundId)
                    }
                }
            }
        }
    }
    /**
     * 停止音效
     */
    override fun stopEffect() {
        val audioManager = voiceModel.mTRTCCloud
        // Stops every recorded id but leaves the list as it is.
        soundIdList.forEach {
            if (audioManager != null) {
                val audioEffectManager = audioManager?.audioEffectManager
                audioEffectManager?.stopPlayMusic(it)
            }
        }
    }
    /**
     * 根据soundId停止音效
     * @param soundId
     */
    override fun stopEffect(soundId: Int) {
        val audioManager = voiceModel.mTRTCCloud
        val audioEffectManager = audioManager?.audioEffectManager
        audioEffectManager?.stopPlayMusic(soundId)
        soundIdList.remove(soundId)
    }

    /**
     * Any nonzero start error goes through errorAudioMixing, the same path as other playback
     * failures.
     */
    override fun onStart(id: Int, errCode: Int) {
        if (errCode != 0) {
            errorAudioMixing()
        }
    }

    override fun onPlayProgress(id: Int, curPtsMS: Long, durationMS: Long) {
        val mode = LiveVoiceModel.getInstance().musicDataListener.keyPlayMode()
        // In play mode 2, an empty list stops the track.
        if (mode == 2 && (getMusicList() == null || getMusicList().isEmpty())) {
            stopAudioMixing()
            return
        }

        val time = System.currentTimeMillis() - updateaudioMixingCurrentPositionTime
        // Reports above 3000 ms that arrive within 5000 ms of a start, before any position is
        // recorded, are ignored. For example, curPtsMS 4200 at 1200 ms elapsed is dropped and the
        // stored position stays 0.
        if (audioMixingCurrentPosition == 0L && curPtsMS > 3000 && time < 5000) {
            return
        }

        // After 3000 ms, a position smaller than the last one means the track has looped. In sing
        // rooms the song ends while playing; in mode 2 the next song starts and this report is not
        // recorded.
        if (time > 3000 && curPtsMS < audioMixingCurrentPosition) {
            if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING && getAudioMixingState() == 1) {
                RoomSongInstance.getInstance().endSong()
            }
            if (mode == 2) {
                if (getAudioMixingState() == 1) {
                    onNextMusic()
                }
                return
            }
        }
        audioMixingCurrentPosition = curPtsMS
        if (mStreamId > 0) {
            // Rush mode reports only when the local user is the current rush member. The time adds
            // continue_lrc_offset, so a position of 12000 with an offset of 30000 sends 42000.
            if (RoomSongInstance.getInstance().isOpenRush) {  //抢唱
                val b = HiyaBase.isSelf(RoomSongInstance.getInstance().rushSongInfo?.member?.mid)
                if (b) {
                    val data = RoomSongInstance.getInstance().rushSongInfo
                    val id = data?.round
                    val vad = voiceModel.getMeVad()
                    val curTime = audioMixingCurrentPosition + (data?.continue_lrc_offset ?: 0)
                    val map = HashMap<String, Any?>()
                    map["cmd"] = "setRushLrcTime"
                    map["lrcId"] = id
                    map["time"] = curTime
                    map["peerUid"] = HiyaBase.getMid()
                    map["vad"] = vad
                    val jsonObject = JSONObject(map)
                    if (voiceModel.mTRTCCloud != null) {
                        voiceModel.mTRTCCloud?.apply {
                            // TRTC arguments: command id, payload bytes, reliable delivery and
                            // unordered delivery.
                            sendCustomCmdMsg(mStreamId, jsonObject.toString().toByteArray(), true, false)
                        }
                    }
                    getOnAudioMixingListeners().forEach {
                        it.updateDisplayLrc("setRushLrcTime", id, 0, curTime, vad)
                    }
                    // The voice activity value is reset after each report, so the next report
                    // starts from 0.
                    voiceModel.setMeVad(0)
                    RoomSongInstance.getInstance().updateDisplayLrc(id,
                        curPtsMS.toInt()
                    )
                }
            } else { //普通点歌
                if (HiyaBase.isSelf(RoomSongInstance.getInstance().song?.mid)) {
                    val map = HashMap<String, Any?>()
                    val id = getMusicJson()?.song?.song?.sid
                    // The song duration is in seconds, so 240 becomes 240000 ms; a missing
                    // duration gives 0.
                    val duration: Long = (getMusicJson()?.song?.song?.duration ?: 0) * 1000L
                    val vad = voiceModel.getMeVad()
                    map["cmd"] = "setLrcTime"
                    map["lrcId"] = id
                    map["duration"] = duration
                    map["time"] = audioMixingCurrentPosition
                    map["peerUid"] = HiyaBase.getMid()
                    map["vad"] = vad
                    val jsonObject = JSONObject(map)
                    if (voiceModel.mTRTCCloud != null) {
                        voiceModel.mTRTCCloud?.apply {
                            sendCustomCmdMsg(mStreamId, jsonObject.toString().toByteArray(), true, false)
                        }
                    }
                    getOnAudioMixingListeners().forEach {
                        it.updateDisplayLrc("setLrcTime", id, duration, audioMixingCurrentPosition, vad)
                    }
                    voiceModel.setMeVad(0)
                    RoomSongInstance.getInstance().updateDisplayLrc(
                        id,
                        curPtsMS.toInt()
                    )
                }
            }
        }
    }

    /**
     * Acts only while playing; endSong runs even when stopAudioMixing returns early because of the
     * music permission check.
     */
    override fun onComplete(id: Int, errCode: Int) {
        val audioMixingState = getAudioMixingState()
        if (audioMixingState == 1) {
            stopAudioMixing()
            RoomSongInstance.getInstance().endSong()
        }
    }
}

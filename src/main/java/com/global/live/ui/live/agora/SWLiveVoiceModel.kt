/*
 * Wraps an Agora RTC engine, reached through a WorkerThread created once when the singleton is
 * built, to join and leave voice rooms and video calls, set audio and video parameters, and relay
 * engine callbacks. Join requests go through join or joinChannel; if the worker handler is not
 * ready yet, or the previous room must be exited first, the parameters are saved in joinExt and
 * replayed later by joinRunnable on RoomHeartManager's handler. Engine callbacks arrive through
 * AGEventHandler and are fanned out to onLiveVoiceListener and to every EngineEventHandler in
 * onEngineEventHandler. Recording and playback volumes are cached, with -1 meaning not applied,
 * and exitRoom resets them so the next room applies them again.
 */
package com.global.live.ui.live.agora

import android.content.Context
import android.text.TextUtils
import cn.agora.voice.only.model.AGEventHandler
import cn.agora.voice.only.model.EngineConfig
import cn.agora.voice.only.model.MyEngineEventHandler
import cn.agora.voice.only.model.WorkerThread
import com.global.base.HiyaBase
import com.global.base.json.facetime.FacetimeMatchInstance
import com.global.base.json.live.TencentYunInfo
import com.global.base.utils.RxUtils
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.utils.HiyaUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.TraceUtils
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.xl.basic.coreutils.log.XLLog
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.BeautyOptions
import io.agora.rtc2.video.CameraCapturerConfiguration
import io.agora.rtc2.video.VideoEncoderConfiguration
import org.json.JSONObject
import rx.schedulers.Schedulers

/**
 * Only one instance is used in practice, through getInstance, and its init block starts the worker
 * thread, so building it blocks until the worker reports ready.
 */
open class SWLiveVoiceModel : BaseLiveVoiceModel(), AGEventHandler {

    var workerThread: WorkerThread? = null
    /**
     * Holds the Firebase trace that is started in joinChannel and stopped in onJoinChannelSuccess;
     * it stays null when Firebase is disabled.
     */
    var traceAagoraJoinTime: Trace? = null
    var isShowBeauty = false

    /**
     * Returns at once when the worker or its engine config is missing. When isExit is set and
     * room_type is not 1000, the join is deferred by 100 ms so that the exitRoom call made just
     * before can run first; otherwise it joins right away.
     */
    override fun join(
        cRole: Int,
        roomName: String?,
        uid: Long,
        agora_token: String?,
        room_type: Int?,
        tencent_yun_info: TencentYunInfo?,
        isExit: Boolean
    ) {
        if (workerThread == null || config() == null) return
        // Being in a different channel means leaving it first; staying in the same channel does
        // not trigger an exit.
        if (config()?.mChannel != null && !TextUtils.equals(config()?.mChannel, roomName)) {
            onLiveVoiceListener?.exitRoom()
        }
        if (isExit && room_type != 1000) {
            // JSONObject.put with a null value removes the key, so a null room_type is not stored
            // and the replay reads it back as 0 through optInt.
            joinExt = JSONObject().apply {
                put("cRole", cRole)
                put("roomName", roomName)
                put("uid", uid)
                put("agora_token", agora_token)
                put("room_type", room_type)
            }
            RoomHeartManager.getInstance().mHandler.postDelayed(joinRunnable, 100)
        } else {
            joinChannel(cRole, roomName, uid, agora_token, room_type)
        }
    }

    /**
     * Pending join parameters shared by join, joinChannel and joinRunnable; it is set to null once
     * a join actually reaches the engine or the room is exited.
     */
    var joinExt: JSONObject? = null

    /**
     * A single lazily created Runnable is reused, so removeCallbacks(joinRunnable) in joinChannel
     * and exitRoom cancels any pending retry, whichever path posted it.
     */
    val joinRunnable by lazy {
        Runnable {
            joinExt?.let {
                joinChannel(
                    it.optInt("cRole"),
                    it.optString("roomName"),
                    it.optLong("uid"),
                    it.optString("agora_token"),
                    it.optInt("room_type")
                )
            }
        }
    }

    /**
     * Once the worker handler exists, it configures the engine and joins. Otherwise it saves the
     * arguments and retries every 2000 ms through joinRunnable, with no limit on the number of
     * attempts, until the handler is ready or exitRoom clears joinExt.
     */
    fun joinChannel(
        cRole: Int,
        roomName: String?,
        uid: Long,
        agora_token: String?,
        room_type: Int? = null
    ) {
        if (workerThread?.workerHandler != null) {
            // A cRole of 1 stays 1 and any other value becomes 2, the role numbering that
            // isBroadcaster and onClientRoleChanged test against.
            val role = if (cRole == 1) 1 else 2
            musicModel.mStreamId = 0
            // Cancels a retry that might still be queued, so the same join does not run a second
            // time after this one.
            RoomHeartManager.getInstance().mHandler.removeCallbacks(joinRunnable)
            joinExt = null
            // The audio profile and the engine role are set before joinChannel, so the channel
            // starts with the profile that matches the room type.
            setAudioProfile(room_type)
            doConfigEngine(role)

            if (!HiyaBase.isCloseFirebase) {
                val traceAagoraJoinTime = FirebasePerformance.getInstance().newTrace("agora_join_time")
                this.traceAagoraJoinTime = traceAagoraJoinTime
                traceAagoraJoinTime.apply {
                    putAttribute("uid", RoomInit.getRoomInstance()?.selfId().toString())
                }
                traceAagoraJoinTime.putAttribute("room_id", RoomInit.getRoomInstance()?.roomId.toString())
                traceAagoraJoinTime.start()
            }

            TraceUtils.putFlurryLiveJoinTime(
                "startRTCEngine", System.currentTimeMillis()
            )

            val options = ChannelMediaOptions()
            options.autoSubscribeAudio = true
            options.autoSubscribeVideo = false
            options.clientRoleType = role

            // The Long uid is narrowed with toInt, which keeps only the low 32 bits for values
            // outside the Int range.
            workerThread?.joinChannel(roomName, uid.toInt(), agora_token, options)
            // Resets playback to 100, which adjustPlaybackSignalVolume may raise to 400 when the
            // room has volumeUp enabled.
            adjustPlaybackSignalVolume(100)
        } else {
            joinExt = JSONObject().apply {
                put("cRole", cRole)
                put("roomName", roomName)
                put("uid", uid)
                put("agora_token", agora_token)
                put("room_type", room_type)
            }
            RoomHeartManager.getInstance().mHandler.postDelayed(joinRunnable, 2000)
        }
    }

    /**
     * Rejoins with a new audio profile. If a channel is active, it exits first and rejoins after
     * 100 ms, unless room_type is 1000, in which case the rejoin runs at once. doConfigEngine gets
     * isUpMic false, so the singing-room mute and unmute step is skipped.
     */
    override fun updateAudioProfile(cRole: Int, roomName: String?, uid: Long, agora_token: String?, room_type: Int?) {
        val role = if (cRole == 1) 1 else 2
        musicModel.mStreamId = 0
        val time = if (config()?.mChannel != null) {
            onLiveVoiceListener?.exitRoom()
            100L
        } else 0L
        if (time > 0 && room_type != 1000) {
            RoomHeartManager.getInstance().mHandler.postDelayed({
                setAudioProfile(room_type)
                doConfigEngine(role, false)
                val options = ChannelMediaOptions()
                options.autoSubscribeAudio = true
                options.clientRoleType = role

                workerThread?.joinChannel(roomName, uid.toInt(), agora_token, options)
            }, time)
        } else {
            setAudioProfile(room_type)
            doConfigEngine(role, false)
            val options = ChannelMediaOptions()
            options.autoSubscribeAudio = true
            options.clientRoleType = role

            workerThread?.joinChannel(roomName, uid.toInt(), agora_token, options)
        }
    }

    /**
     * Any room type other than RoomInstance.TYPE_SING, including null, uses the standard music
     * profile, and singing rooms use high-quality stereo. After either choice the listener's
     * effect preset is reset to 0.
     */
    fun setAudioProfile(room_type: Int? = null) {
        if (room_type == null || room_type != RoomInstance.TYPE_SING) {
            rtcEngine()?.setAudioProfile(
                Constants.AUDIO_PROFILE_MUSIC_STANDARD,
                Constants.AUDIO_SCENARIO_GAME_STREAMING
            )
            XLLog.d("setAudioProfile", "AUDIO_PROFILE_MUSIC_STANDARD")
        } else {
            rtcEngine()?.setAudioProfile(
                Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO,
                Constants.AUDIO_SCENARIO_GAME_STREAMING
            )
            XLLog.d("setAudioProfile", "AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO")
        }
        onLiveVoiceListener?.setAudioEffectPreset(0)
    }

    /**
     * Runs only from init. waitForReady blocks the calling thread until the worker has built its
     * engine, and this instance is then added as an event handler.
     */
    private fun initWorkerThread() {
        if (workerThread == null) {
            workerThread = WorkerThread(RoomInit.getRoomInstance()?.application() as Context?)
            workerThread?.start()
            workerThread?.waitForReady()
            event()?.addEventHandler(this)
        }
    }

    fun rtcEngine(): RtcEngine? {
        return workerThread?.rtcEngine
    }

    private fun config(): EngineConfig? {
        return workerThread?.engineConfig
    }

    protected fun event(): MyEngineEventHandler? {
        return workerThread?.eventHandler()
    }

    /**
     * Listeners for the forwarded engine events. It is a HashSet, so registering the same handler
     * twice has no effect and the order of calls is not fixed.
     */
    val onEngineEventHandler: HashSet<EngineEventHandler> = HashSet()
    /**
     * Ends the join timing started in joinChannel, routes audio to the speakerphone, records the
     * Flurry stop time and sets joinVideo before notifying the registered handlers.
     */
    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        traceAagoraJoinTime?.stop()
        traceAagoraJoinTime = null
        rtcEngine()?.setEnableSpeakerphone(true)
        onLiveVoiceListener?.onJoinChannelSuccess()
        TraceUtils.traceliveJoinStop()
        TraceUtils.putFlurryLiveJoinTime(
            "stopRTCEngine", System.currentTimeMillis()
        )
        TraceUtils.flurryLiveJoin()
        joinVideo = true
        for (eventHandler in onEngineEventHandler) {
            eventHandler.onJoinChannelSuccess(channel, uid, elapsed)
        }
    }

    /**
     * Only a rejoin reported for the local user's uid triggers onRetry.
     */
    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        if (RoomInit.getRoomInstance()?.isSelf(uid.toLong()) == true) {
            onLiveVoiceListener?.onRetry()
        }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        for (eventHandler in onEngineEventHandler) {
            eventHandler.onUserJoined(uid, elapsed)
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        for (eventHandler in onEngineEventHandler) {
            eventHandler.onUserOffline(uid, reason)
        }
    }

    var lastRtcStatsTimeFlurry = 0L

    /**
     * Returns early on null stats; lastRtcStatsTimeFlurry is updated when more than 59000 ms have
     * passed since the last update.
     */
    override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats?) {
        if (stats == null) return
        val now = System.currentTimeMillis()
        if (now - lastRtcStatsTimeFlurry > 59000) {
            lastRtcStatsTimeFlurry = now
            //1分钟触发一次
        }
    }

    override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
        musicModel.onStreamMessage(uid, streamId, data)
    }

    /**
     * Handlers get totalVolume only when it exceeds minVolume, which comes from the facetime
     * low-voice config and defaults to 20. An array holding just uid 0, Agora's local user, goes
     * through a short path; any other array is scanned entry by entry.
     */
    override fun onAudioVolumeIndication(infos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
        if (infos == null) return
        var minVolume =
            LiveConfig.getLiveConfig().facetime_cfg?.low_voice_cfg?.low_voice_threshold_android ?: 20
        if (totalVolume > minVolume) {
            for (eventHandler in onEngineEventHandler) {
                eventHandler.onAudioVolumeIndication(totalVolume)
            }
        }
        //优化没和别人聊天的情况
        if (infos.size == 1 && infos[0].uid == 0) {
            // close_status 0 means the local mic is open; only then is self reported as speaking
            // above volume 80, and VAD plus volume of at least 60 feeds meVoiceVolume.
            if (RoomInstance.getInstance().meMicJson?.close_status == 0) {
                if (infos[0].volume > 80) {
                    val list = ArrayList<Long>()
                    list.add(RoomInit.getRoomInstance()?.selfId() ?: 0L)
                    onLiveVoiceListener?.stat(list)
                    if (infos[0].vad == 1) {
                        setMeVad(1)
                    }
                }
                if (infos[0].vad == 1 && infos[0].volume >= 60) {
                    meVoiceVolume(infos[0].volume)
                }
            }
            // This low-threshold report to the handlers does not depend on the mic state.
            if (infos[0].volume > minVolume) {
                val list = ArrayList<Long>()
                list.add(RoomInit.getRoomInstance()?.selfId() ?: 0L)
                for (eventHandler in onEngineEventHandler) {
                    eventHandler.stat(list)
                }
            }
            return
        }

        //做这个主要是记录本地说话是否是闭麦状态
        val list = ArrayList<Long>()
        val listLow = ArrayList<Long>()
        for (info in infos) {
            if (info.volume > 80) {
                if (info.uid == 0) {
                    if (RoomInstance.getInstance().meMicJson?.close_status == 0) {
                        list.add(RoomInit.getRoomInstance()?.selfId() ?: 0L)
                        if (info.vad == 1) {
                            setMeVad(1)
                        }
                    } else {
                        // With the local mic not open, the local entry is added as its raw uid 0
                        // instead of selfId.
                        list.add(info.uid.toLong())
                    }
                } else {
                    list.add(info.uid.toLong())
                }
            }

            if (info.uid == 0 && info.vad == 1) {
                if (RoomInstance.getInstance().meMicJson?.close_status == 0 && info.volume >= 60) {
                    meVoiceVolume(info.volume)
                }
            }

            if (info.volume > minVolume) {
                if (info.uid == 0) {
                    listLow.add(RoomInit.getRoomInstance()?.selfId() ?: 0L)
                } else {
                    listLow.add(info.uid.toLong())
                }
            }
        }

        if (list.isNotEmpty()) {
            onLiveVoiceListener?.stat(list)
        }

        if (listLow.isNotEmpty()) {
            for (eventHandler in onEngineEventHandler) {
                eventHandler.stat(listLow)
            }
        }

    }

    override fun onConnectionLost() {
        // The toast is posted to RoomHeartManager's handler instead of being shown inside the
        // engine callback.
        RoomInit.getRoomHeartManager()?.mHandler?.post {
            RoomInit.getRoomInstance()?.onShowToastDialogListener?.showToastNetFaled()
        }
    }

    override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
        // Only mixing state 714 is acted on; any other state is ignored.
        if (state == 714) {
            musicModel.errorAudioMixing()
        }
    }

    override fun onAudioRouteChanged(routing: Int) {
    }

    /**
     * Mixing stops before endSong runs, so the song ending sees mixing already stopped.
     */
    override fun onAudioMixingFinished() {
        musicModel.stopAudioMixing()
        endSong()
    }

    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        XLLog.e("agora_hiya", "onLeaveChannel2：${System.currentTimeMillis()}")
        HiyaBase.liveVideoLeaveChannel?.invoke()
    }

    override fun onSnapshotTaken(
        uid: Int,
        filePath: String?,
        width: Int,
        height: Int,
        errCode: Int
    ) {
        for (eventHandler in onEngineEventHandler) {
            eventHandler.onSnapshotTaken(uid, filePath, width, height, errCode)
        }
    }

    override fun onFacePositionChanged(
        imageWidth: Int,
        imageHeight: Int,
        faceRectArr: Array<out IRtcEngineEventHandler.AgoraFacePositionInfo>?
    ) {
        for (eventHandler in onEngineEventHandler) {
            eventHandler.onFacePositionChanged(imageWidth, imageHeight, faceRectArr)
        }
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        // Quality reported with uid 0 or below, or for the local user, counts as this device's
        // quality; reports for remote users are dropped.
        if (uid <= 0 || HiyaBase.isSelf(uid.toLong())) {
            for (eventHandler in onEngineEventHandler) {
                eventHandler.onNetworkQuality(txQuality)
            }
        }
    }

    override fun onLocalVideoStats(
        source: Constants.VideoSourceType?,
        stats: IRtcEngineEventHandler.LocalVideoStats?
    ) {
        val data = stats?.captureFrameRate
        if (data != null) {
            for (eventHandler in onEngineEventHandler) {
                eventHandler.onCaptureFrameRate(data)
            }
        }
    }

    /**
     * Returns when the worker handler is gone. Becoming role 1 records the Flurry up-mic stop
     * time, which pairs with the start time written in doSwitchToBroadcaster.
     */
    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        if (workerThread?.workerHandler == null) return
        if (newRole == 1) {
            TraceUtils.putFlurryLiveUpmicTime(
                "stopRTCEngine", System.currentTimeMillis()
            )
            TraceUtils.flurryLiveUpmic()
        }
    }

    override fun setAudioEffectPreset(audioEffectPreset: Int?) {
        // Agora room acoustics preset values; anything else turns the effect off
        val preset = when (audioEffectPreset) {
            1 -> 33620224
            2 -> 33620480
            3 -> 33620736
            4 -> 33620992
            5 -> 33621504
            6 -> 33621760
            else -> 0
        }
        rtcEngine()?.setAudioEffectPreset(preset)
    }

    /**
     * Does nothing while the worker handler is missing. Going down to role 2 also stops any audio
     * mixing.
     */
    override fun doSwitchToBroadcaster(broadcaster: Boolean) {
        if (workerThread?.workerHandler == null) return
        if (broadcaster) {
            TraceUtils.putFlurryLiveUpmicTime(
                "startRTCEngine", System.currentTimeMillis()
            )
            doConfigEngine(1)
        } else {
            doConfigEngine(2)
            musicModel.stopAudioMixing()
        }

    }


    /**
     * Applies the role through the worker. In a singing room, going up to role 1 with isUpMic
     * mutes local audio and unmutes it 300 ms later. The earlier post is removed first, so only
     * one unmute is ever pending.
     */
    fun doConfigEngine(cRole: Int, isUpMic: Boolean = true) {
        if (workerThread?.workerHandler == null) return
        workerThread?.configEngine(cRole)
        if (cRole == 1) {
            if (isUpMic && RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
                muteLocalAudioStream(true)
                RoomHeartManager.getInstance().mHandler.removeCallbacks(muteLocalAudioRunnable)
                RoomHeartManager.getInstance().mHandler.postDelayed(muteLocalAudioRunnable, 300)
            }
        }
    }

    val muteLocalAudioRunnable by lazy {
        Runnable {
            // The unmute is skipped when, after the delay, the room is no longer a singing room or
            // the user is no longer a broadcaster.
            if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING && isBroadcaster()) {
                muteLocalAudioStream(false)
            }
        }
    }

    override fun isBroadcaster(): Boolean {
        return config()?.mClientRole == 1
    }

    /**
     * The pending join is cleared even when no worker exists. Mixing state is reported to the
     * listener before being zeroed, and every cached volume goes back to -1 so the next room
     * applies them again.
     */
    override fun exitRoom() {
        joinExt = null
        RoomHeartManager.getInstance().mHandler.removeCallbacks(joinRunnable)
        if (workerThread == null) return
        doLeaveChannel()
        RoomHeartManager.getInstance().mHandler.removeCallbacks(muteLocalAudioRunnable)
        onLiveVoiceListener?.updateudioMixingState(musicModel.audioMixingState)
        musicModel.audioMixingState = 0
        musicModel.stopAudioMixing()
        recordingSignalVolume = -1
        playbackSignalVolume = -1
        musicModel.audioMixingPlayoutVolume = -1
        musicModel.publishVolume = -1
    }

    /**
     * Maps the model's dual-mono enum onto the Agora constant, and any other value falls back to
     * AUTO.
     */
    override fun setAudioMixingDualMonoMode(mode: AudioMixingDualMonoMode) {
        when (mode) {
            AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_L -> rtcEngine()?.setAudioMixingDualMonoMode(
                Constants.AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_L
            )
            AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_R -> rtcEngine()?.setAudioMixingDualMonoMode(
                Constants.AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_R
            )
            AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_MIX -> rtcEngine()?.setAudioMixingDualMonoMode(
                Constants.AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_MIX
            )
            else -> rtcEngine()?.setAudioMixingDualMonoMode(Constants.AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_AUTO)
        }
    }


    /**
     * Leaves the channel only when liveVideoIsJoin returns 0 or is not set, since the elvis is
     * evaluated before the == comparison.
     */
    private fun doLeaveChannel() {
        if (HiyaBase.liveVideoIsJoin?.invoke() ?: 0 == 0) {
            XLLog.e("agora_hiya", "doLeaveChannel：${System.currentTimeMillis()}")
            workerThread?.leaveChannel(config()?.mChannel)
        }
    }

    /**
     * The last recording volume sent to the engine, or -1 when none has been applied successfully.
     */
    var recordingSignalVolume = -1
    /**
     * hasVolume true uses the listener's gain, or 0 without a listener; false sends 0.
     */
    override fun adjustRecordVolume(hasVolume: Boolean) {
        val volume = if (hasVolume) {
            onLiveVoiceListener?.getHasGain() ?: 0
        } else 0
        adjustRecordingSignalVolume(volume)
    }

    /**
     * Equal values are skipped. The cache is updated before the engine call, which runs on an
     * RxJava io thread, and a non-zero return code puts it back to -1 so the same value is sent
     * again next time.
     */
    override fun adjustRecordingSignalVolume(volume: Int) {
        if (recordingSignalVolume != volume) {
            recordingSignalVolume = volume
            RxUtils.createObservable {
                if (rtcEngine()?.adjustRecordingSignalVolume(volume) == 0) {
                } else {
                    recordingSignalVolume = -1
                }
            }.subscribeOn(Schedulers.io()).subscribe()
        }
    }

    /**
     * setLocalAudioMuted is updated only when an engine exists, so the stored mute state follows
     * the engine call.
     */
    fun muteLocalAudioStream(muted: Boolean) {
        if (rtcEngine() != null) {
            rtcEngine()?.muteLocalAudioStream(muted)
            setLocalAudioMuted(muted)
        }
    }

    fun enableLocalAudio(enabled: Boolean) {
        rtcEngine()?.enableLocalAudio(enabled)
    }

    var playbackSignalVolume = -1
    /**
     * The first call after a reset, when the cache is -1, caches the value up front and applies it
     * on an io thread, clearing the cache again on failure. Later calls apply it directly and
     * cache it only on success. Mixing playout gets the listener gain when the requested volume is
     * above 0, else 0; the input volume is tested, not the raised one.
     */
    override fun adjustPlaybackSignalVolume(volume: Int) {
        if (rtcEngine() == null) return
        // Example: a request of 100 in a room whose volumeUp returns true becomes 400, and any
        // other request is passed through unchanged.
        var volume2 = if(volume == 100 && RoomInit.getRoomInstance()?.volumeUp() == true) 400 else volume
        onLiveVoiceListener?.setPlaybackSignal(volume2)
        if (playbackSignalVolume == -1) {
            playbackSignalVolume = volume2
            RxUtils.createObservable {
                if (rtcEngine()?.adjustPlaybackSignalVolume(volume2) == 0) {
                } else {
                    playbackSignalVolume = -1
                }

                musicModel.adjustAudioMixingPlayoutVolume(if (volume > 0) (onLiveVoiceListener?.gain ?: 0) else 0, false)
            }.subscribeOn(Schedulers.io()).subscribe()
        } else {
            if (rtcEngine()?.adjustPlaybackSignalVolume(volume2) == 0) {
                playbackSignalVolume = volume2
            }
            musicModel.adjustAudioMixingPlayoutVolume(if (volume > 0) (onLiveVoiceListener?.gain ?: 0) else 0)
        }
    }


    /**
     * Returns true whenever an engine exists; the worker's own result is not checked.
     */
    override fun enableInEarMonitoring(enabled: Boolean): Boolean {
        if (rtcEngine() != null) {
            workerThread?.enableInEarMonitoring(enabled)
            return true
        }
        return false
    }

    fun setInEarMonitoringVolume(volume: Int) {
        if (rtcEngine() != null) {
            rtcEngine()?.setInEarMonitoringVolume(volume)
        }
    }

    fun muteLocalVideoStream(muted: Boolean) {
        if (rtcEngine() != null) {
            rtcEngine()?.muteLocalVideoStream(muted)
        }
    }

    fun setCameraZoomFactor(factor: Float) {
        if (rtcEngine() != null) {
            val code = rtcEngine()?.setCameraZoomFactor(factor)
            XLLog.e("agora_hiya", "setCameraZoomFactor：${System.currentTimeMillis()} code：$code")
        }
    }


    /**
     * Every callback has an empty body, so a subclass overrides only the events it needs. They are
     * called from the matching engine callbacks above.
     */
    abstract class EngineEventHandler {
        open fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {

        }

        open fun onUserJoined(uid: Int, elapsed: Int) {

        }

        open fun onUserOffline(uid: Int, reason: Int) {

        }

        open fun onSnapshotTaken(
            uid: Int,
            filePath: String?,
            width: Int,
            height: Int,
            errCode: Int
        ) {

        }

        open fun onFacePositionChanged(
            imageWidth: Int,
            imageHeight: Int,
            faceRectArr: Array<out IRtcEngineEventHandler.AgoraFacePositionInfo>?
        ) {

        }

        open fun onNetworkQuality(txQuality: Int) {

        }

        open fun onCaptureFrameRate(captureFrameRate: Int) {
        }

        open fun stat(mids: List<Long>?) {
        }

        open fun onAudioVolumeIndication(totalVolume: Int) {
        }
    }

    fun registerEngineEventHandler(l: EngineEventHandler) {
        onEngineEventHandler.add(l)
    }

    fun unregisterEngineEventHandler(l: EngineEventHandler) {
        onEngineEventHandler.remove(l)
    }

    override fun getAudioMixingCurrentPosition(): Int? {
        return rtcEngine()?.audioMixingCurrentPosition
    }

    /**
     * Pending video-join parameters, replayed by joinRunnableVideo while the worker handler is not
     * ready.
     */
    var joinVideoExt: JSONObject? = null

    val joinRunnableVideo by lazy {
        Runnable {
            joinVideoExt?.let {
                joinVideo(
                    it.optString("roomName"),
                    it.optString("agora_token"),
                    it.optBoolean("enableVideo", false)
                )
            }
        }
    }

    /**
     * Set to true by onJoinChannelSuccess.
     */
    var joinVideo = false

    /**
     * Joins as role 1 using HiyaBase.mid as the uid, or 0 when it is null, and subscribes to both
     * audio and video. As in joinChannel, a missing worker handler means retrying every 2000 ms
     * with no limit.
     */
    fun joinVideo(roomName: String?, agora_token: String?, enableVideo: Boolean) {
        if (workerThread?.workerHandler != null) {
            joinVideoExt = null
            rtcEngine()?.setDefaultAudioRoutetoSpeakerphone(true)
            if (enableVideo) {
                rtcEngine()?.enableLocalVideo(true)
            } else {
                rtcEngine()?.enableLocalVideo(false)
            }
            // Camera and encoder settings are applied before the join, so the first frames already
            // use them.
            initConfiguration()
            val options = ChannelMediaOptions()
            options.autoSubscribeAudio = true
            options.autoSubscribeVideo = true
            options.publishMicrophoneTrack = true
            options.channelProfile = 1
            options.clientRoleType = 1

            workerThread?.joinChannel(roomName, HiyaBase.mid?.toInt() ?: 0, agora_token, options, true)
            HiyaBase.liveVideoJoinVideo?.invoke()
        } else {
            joinVideoExt = JSONObject().apply {
                put("roomName", roomName)
                put("agora_token", agora_token)
                put("enableVideo", enableVideo)
            }
            RoomHeartManager.getInstance().mHandler.postDelayed(joinRunnableVideo, 2000)
        }
    }

    /**
     * Polls every 500 ms until the worker has an engine and then runs init once. It never gives
     * up, so a worker that never creates an engine keeps it polling.
     */
    fun initVideo(init: (() -> Unit)? = null) {
        if (workerThread?.rtcEngine == null) {
            RoomHeartManager.getInstance().mHandler.postDelayed({
                initVideo(init)
            }, 500)
        } else {
            init?.invoke()
        }
    }

    val bautyOptions by lazy {
        BeautyOptions(2, 0.59f, .33f, .64f, .52f)
    }

    fun setBeautyEffectOptions(enabled: Boolean) {
        val code = rtcEngine()?.setBeautyEffectOptions(enabled, bautyOptions)
        XLLog.e("agora_hiya", "setBeautyEffectOptions:$code")
        isShowBeauty = enabled
    }

    /**
     * Frame rate comes from the video-match agora_cfg and defaults to 15. Example: 20 falls in
     * 15..23 and gives FPS_15; 8 gives FPS_7; anything above 58 gives FPS_60. The same rate drives
     * both the camera capture and the encoder.
     */
    fun initConfiguration() {
        val config = FacetimeMatchInstance.getProVideoMatchData()?.agora_cfg
        var mFrameRate =
            when (config?.v_frame_rate ?: 15) {
                in 0..6 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1
                in 7..9 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7
                in 10..14 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10
                in 15..23 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15
                in 24..29 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24
                in 30..58 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30
                else -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_60
            }

        rtcEngine()?.setCameraCapturerConfiguration(
            CameraCapturerConfiguration(
                CameraCapturerConfiguration.CaptureFormat(
                    HiyaUtils.AGORA_CAMERA_WIDTH,
                    HiyaUtils.AGORA_CAMERA_HEIGHT,
                    mFrameRate.value
                )
            )
        )

        //设置编码配置
        rtcEngine()?.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VideoDimensions(
                    HiyaUtils.AGORA_CAMERA_WIDTH,
                    HiyaUtils.AGORA_CAMERA_HEIGHT
                ),
                mFrameRate,
                HiyaUtils.AGORA_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )

        val audioBPS = config?.a_bit_rate ?: 0L
        // The custom audio bitrate is set only when a positive value is configured; 0 or a missing
        // value leaves the engine default.
        if (audioBPS > 0) rtcEngine()?.setParameters("{\"che.audio.custom_bitrate\": $audioBPS}")
        val pvc = config?.v_pvc_enable ?: false
        if (pvc) {
            rtcEngine()?.setParameters("{\"rtc.video.enable_pvc\":true}")
        }
        val srEnable = config?.v_sr_enable ?: false
        if (srEnable) {
            rtcEngine()?.setParameters("{\"rtc.video.enable_sr\":{\"enabled\":true,\"mode\":2}}")
            rtcEngine()?.setParameters("{\"rtc.video.sr_type\":8}")
            rtcEngine()?.setParameters("{\"rtc.video.sr_padding\":false}")
        }
    }


    /**
     * Captures and encodes a square frame, using AGORA_CAMERA_WIDTH for both sides, at a fixed 15
     * fps, and reads nothing from agora_cfg.
     */
    fun initConfiguration2() {
        rtcEngine()?.setCameraCapturerConfiguration(
            CameraCapturerConfiguration(
                CameraCapturerConfiguration.CaptureFormat(
                    HiyaUtils.AGORA_CAMERA_WIDTH,
                    HiyaUtils.AGORA_CAMERA_WIDTH,
                    15
                )
            )
        )

        //设置编码配置
        rtcEngine()?.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VideoDimensions(HiyaUtils.AGORA_CAMERA_WIDTH, HiyaUtils.AGORA_CAMERA_WIDTH),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                HiyaUtils.AGORA_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first getInstance call from any thread
         * builds the one instance, and with it the worker thread.
         */
        private val shared: SWLiveVoiceModel by lazy {
            SWLiveVoiceModel()
        }

        @JvmStatic
        fun getInstance(): SWLiveVoiceModel {
            return shared
        }


    }

    /**
     * Shares the SWMusicModel singleton; stream ids, mixing state and the mixing volumes that this
     * class resets live there.
     */
    override val musicModel: SWMusicModel by lazy {
        SWMusicModel.getInstance()
    }

    init {
        initWorkerThread()
    }

}

/*
 * Runs voice-room audio on the shared TRTCCloud instance: entering and leaving rooms, switching
 * between anchor and audience, and setting audio quality, volumes, reverb and which music channel
 * plays. The engineConfig field holds the current channel, uid and role, and is null whenever no
 * room is joined. A call to join either enters the room at once through joinChannel, or stores its
 * arguments in joinExt and replays them 100 ms later through joinRunnable on RoomHeartManager's
 * handler. The inner listener turns SDK volume reports into speaker lists for onLiveVoiceListener,
 * and it passes custom command messages and music preload errors to the music model.
 */
package com.global.live.ui.live.agora.tx

import android.os.Bundle
import android.text.TextUtils
import com.global.base.json.live.TencentYunInfo
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.agora.AudioMixingDualMonoMode
import com.global.live.ui.live.agora.BaseLiveVoiceModel
import com.global.live.ui.live.base.RoomInit
import com.solvevio.common.base.BaseApplication
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import org.json.JSONObject

/**
 * Used as a lazy singleton through the companion. Its constructor registers itself as the music
 * preload observer and installs the SDK event listener.
 */
class TXLiveVoiceModel : BaseLiveVoiceModel(), TXAudioEffectManager.TXMusicPreloadObserver {
    var engineConfig: EngineConfig? = null
    var joinExt: JSONObject? = null
    var mTRTCCloud: TRTCCloud? = null
    /**
     * This resolves to the same TXMusicModel that setAudioMixingDualMonoMode reads through
     * getInstance.
     */
    override val musicModel: TXMusicModel by lazy {
        TXMusicModel.getInstance()
    }

    init {
        mTRTCCloud = TRTCCloud.sharedInstance(BaseApplication.__getApplication())
        mTRTCCloud?.audioEffectManager?.setPreloadObserver(this)
        mTRTCCloud?.setListener(TRTCCloudImplListener())
    }

    override fun join(
        cRole: Int,
        roomName: String?,
        uid: Long,
        token: String?,
        room_type: Int?,
        tencent_yun_info: TencentYunInfo?,
        isExit: Boolean
    ) {
        // A join for a different channel first asks the listener to leave the current one. When no
        // channel is held, because engineConfig is null, nothing is left.
        if (engineConfig?.mChannel != null) {
            if (!TextUtils.equals(engineConfig?.mChannel, roomName)) {
                onLiveVoiceListener?.exitRoom()
            }
        }
        // In this branch the join is deferred and replayed by joinRunnable. Because org.json drops
        // keys put with a null value, a missing app_id or token falls back to the opt defaults
        // when the join is replayed.
        if (isExit && room_type != RoomInstance.TYPE_GAME) {
            joinExt = JSONObject()
            joinExt?.put("cRole", cRole)
            joinExt?.put("roomName", roomName)
            joinExt?.put("uid", uid)
            joinExt?.put("appId", tencent_yun_info?.app_id)
            joinExt?.put("token", tencent_yun_info?.token)
            joinExt?.put("room_type", room_type)
            RoomHeartManager.instance.mHandler.postDelayed(joinRunnable, 100)
        } else {
            joinChannel(cRole, roomName, uid, tencent_yun_info?.app_id, tencent_yun_info?.token,room_type)
        }
    }

    /**
     * Any delayed join still pending is cancelled here, so a direct join always wins over a queued
     * one. Each call builds a fresh EngineConfig for the new room.
     */
    fun joinChannel(cRole: Int, roomName: String?, uid: Long, appId: Int?, token: String?,room_type:Int?=null) {
        musicModel.mStreamId = 0
        RoomHeartManager.instance.mHandler.removeCallbacks(joinRunnable)
        joinExt = null
        engineConfig = EngineConfig()
        engineConfig?.let {
            it.mUid = uid
        }
        engineConfig?.mChannel = roomName
        //1. 设置角色
        val mRole = if (cRole == 1) TRTCCloudDef.TRTCRoleAnchor else TRTCCloudDef.TRTCRoleAudience
        // The role is switched before enterRoom, so the room is entered with the role already set
        // in the engine.
        doConfigEngine(mRole)
        //2. 填写进房参数
        val param = TRTCCloudDef.TRTCParams().apply {
            // A null appId is sent to the SDK as 0.
            this.sdkAppId = appId ?: 0
            this.userId = uid.toString()
            this.strRoomId = roomName
            this.userSig = token
            this.role = mRole
        }
        //3. 开始音量回调
        mTRTCCloud?.enableAudioVolumeEvaluation(300, true)
        //4. 设置语音质量
        setAudioProfile(room_type)
        //5. 进房
        mTRTCCloud?.enterRoom(param, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
        //6. 设置播放信号音量大小。 100是原声播放大小
        adjustPlaybackSignalVolume(100)
    }

    override fun updateAudioProfile(
        cRole: Int,
        roomName: String?,
        uid: Long,
        agora_token: String?,
        room_type: Int?,
    ) {
        // Resets the music stream id and applies the audio settings again without re-entering the
        // room.
        musicModel.mStreamId = 0
        setAudioProfile(room_type)
    }

    fun setAudioProfile(room_type: Int? = null) {
        // Both branches start music-quality capture on the speaker route. They differ only in the
        // system volume type: VOIP for non-sing rooms and Auto for sing rooms.
        if (room_type != RoomInstance.TYPE_SING) {
            // 设置高品质音频质量
            mTRTCCloud?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
            // 设置音频路由
            mTRTCCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
            // 设置系统音量类型
            mTRTCCloud?.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeVOIP)
        } else {
            // 设置高品质音频质量
            mTRTCCloud?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
            // 设置音频路由
            mTRTCCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
            // 设置系统音量类型
            mTRTCCloud?.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeAuto)
        }
        // 关闭音效
        onLiveVoiceListener?.setAudioEffectPreset(0)
    }

    override fun setAudioEffectPreset(audioEffectPreset: Int?) {
        // 音效预设对应的混响类型
        val reverbType = when (audioEffectPreset) {
            1,
            2 -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1

            3,
            5 -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_9

            4,
            6 -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_8

            else -> TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0
        }
        mTRTCCloud?.audioEffectManager?.setVoiceReverbType(reverbType)
    }

    override fun doSwitchToBroadcaster(broadcaster: Boolean) {
        if (broadcaster) {
            doConfigEngine(TRTCCloudDef.TRTCRoleAnchor)
        } else {
            doConfigEngine(TRTCCloudDef.TRTCRoleAudience)
            // Stepping down to audience also stops any music that is mixing.
            musicModel.stopAudioMixing()
        }
    }

    fun doConfigEngine(cRole: Int, isUpMic: Boolean = true) {
        mTRTCCloud?.switchRole(cRole)
        engineConfig?.mClientRole = cRole
        // In a sing room, going up as anchor mutes the mic and unmutes it 300 ms later. Removing
        // the callback first restarts the timer on repeated calls, so delays do not stack.
        if (cRole == TRTCCloudDef.TRTCRoleAnchor && isUpMic && RoomInstance.instance.type == RoomInstance.TYPE_SING) {
            muteLocalAudioStream(true)
            RoomHeartManager.instance.mHandler.removeCallbacks(muteLocalAudioRunnable)
            RoomHeartManager.instance.mHandler.postDelayed(muteLocalAudioRunnable, 300)
        }
    }

    override fun isBroadcaster(): Boolean {
        // Returns false whenever no room is held, because engineConfig is null then.
        return engineConfig?.mClientRole == TRTCCloudDef.TRTCRoleAnchor
    }

    override fun exitRoom() {
        // Pending joins and unmutes are cancelled around the leave so that neither can fire after
        // it. The mixing state is reported to the listener before it is reset to 0.
        RoomHeartManager.instance.mHandler.removeCallbacks(joinRunnable)
        joinExt = null
        doLeaveChannel()
        RoomHeartManager.instance.mHandler.removeCallbacks(muteLocalAudioRunnable)
        onLiveVoiceListener?.updateudioMixingState(musicModel.audioMixingState)
        musicModel.audioMixingState = 0
        musicModel.stopAudioMixing()
    }

    override fun setAudioMixingDualMonoMode(mode: AudioMixingDualMonoMode) {
        // Each mode sends the same experimental JSON call for the current musicId. Only
        // activeSoundChannel changes: L sends 1, R sends 2, MIX sends 3, and any other mode sends
        // 0.
        when (mode) {
            AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_L -> {
                mTRTCCloud?.callExperimentalAPI("{\n" +
                        " \"api\": \"setMusicActiveSoundChannel\",\n" +
                        " \"params\": {\n" +
                        "  \"musicId\": ${TXMusicModel.getInstance().musicId},\n" +
                        "  \"activeSoundChannel\": 1\n" +
                        " }\n" +
                        "}")
            }
            AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_R -> {
                mTRTCCloud?.callExperimentalAPI("{\n" +
                        " \"api\": \"setMusicActiveSoundChannel\",\n" +
                        " \"params\": {\n" +
                        "  \"musicId\": ${TXMusicModel.getInstance().musicId},\n" +
                        "  \"activeSoundChannel\": 2\n" +
                        " }\n" +
                        "}")
            }
            AudioMixingDualMonoMode.AUDIO_MIXING_DUAL_MONO_MIX -> {
                mTRTCCloud?.callExperimentalAPI("{\n" +
                        " \"api\": \"setMusicActiveSoundChannel\",\n" +
                        " \"params\": {\n" +
                        "  \"musicId\": ${TXMusicModel.getInstance().musicId},\n" +
                        "  \"activeSoundChannel\": 3\n" +
                        " }\n" +
                        "}")
            }
            else -> {

                mTRTCCloud?.callExperimentalAPI("{\n" +
                        " \"api\": \"setMusicActiveSoundChannel\",\n" +
                        " \"params\": {\n" +
                        "  \"musicId\": ${TXMusicModel.getInstance().musicId},\n" +
                        "  \"activeSoundChannel\": 0\n" +
                        " }\n" +
                        "}")
            }
        }
    }

    private fun doLeaveChannel() {
        mTRTCCloud?.stopLocalAudio()
        mTRTCCloud?.exitRoom()
        // Clearing engineConfig makes isBroadcaster false and lets the next join skip its channel
        // check.
        engineConfig = null
    }

    override fun adjustRecordVolume(hasVolume: Boolean) {
        // When hasVolume is true, the listener's hasGain is used, or 0 if there is no listener.
        // When it is false, the capture volume is set to 0.
        adjustRecordingSignalVolume(if (hasVolume) onLiveVoiceListener?.hasGain ?: 0 else 0)
    }

    override fun adjustRecordingSignalVolume(volume: Int) {
        // Values above 100 are capped, so 150 becomes 100. Values of 100 or less pass through
        // unchanged.
        if (volume > 100) {
            mTRTCCloud?.setAudioCaptureVolume(100)
        } else {
            mTRTCCloud?.setAudioCaptureVolume(volume)
        }
    }

    override fun adjustPlaybackSignalVolume(volume: Int) {
        onLiveVoiceListener?.setPlaybackSignal(volume)
        mTRTCCloud?.setAudioPlayoutVolume(volume)
        // Music playout follows the listener's gain only while playback is audible. For example, a
        // volume of 0 also sets music playout to 0.
        musicModel.adjustAudioMixingPlayoutVolume(if (volume > 0) onLiveVoiceListener?.gain ?: 0 else 0)
    }

    override fun enableInEarMonitoring(enabled: Boolean): Boolean {
        mTRTCCloud?.audioEffectManager?.enableVoiceEarMonitor(enabled)
        // Reports success whether or not the SDK call took effect.
        return true
    }

    override fun getAudioMixingCurrentPosition(): Int? {
        // The SDK position in milliseconds is narrowed to Int. The result is null when there is no
        // TRTCCloud.
        return mTRTCCloud?.audioEffectManager?.getMusicCurrentPosInMS(musicModel.musicId)?.toInt()
    }

    fun muteLocalAudioStream(muted: Boolean) {
        mTRTCCloud?.muteLocalAudio(muted)
        // Keeps the base class's mute state in step with the SDK mute.
        setLocalAudioMuted(muted)
    }

    val joinRunnable: Runnable by lazy {
        Runnable {
            // Does nothing if joinExt was cleared before the delay ran out, as exitRoom and
            // joinChannel both do.
            joinExt?.apply {
                val cRole = optInt("cRole")
                val roomName = optString("roomName")
                val uid = optLong("uid")

                val appId = optInt("appId")
                val token = optString("token")
                val room_type = optInt("room_type")

                joinChannel(cRole, roomName, uid, appId, token,room_type)
            }
        }
    }

    val muteLocalAudioRunnable: Runnable by lazy {
        Runnable {
            // The room type and role are checked again when this fires, so a user who stepped down
            // within the 300 ms stays muted.
            if (RoomInstance.instance.type == RoomInstance.TYPE_SING && isBroadcaster()) {
                muteLocalAudioStream(false)
            }
        }
    }

    companion object {
        /**
         * The name instanceOf is visible from Java only, so it does not clash with the getter of
         * the JvmStatic instance.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance

        @JvmStatic
        val instance: TXLiveVoiceModel by lazy {
            TXLiveVoiceModel()
        }
    }


    override fun onLoadProgress(p0: Int, p1: Int) {

    }

    override fun onLoadError(p0: Int, p1: Int) {
        // A failed preload is reported to the music model as a mixing error.
        musicModel.errorAudioMixing()
    }

    inner class TRTCCloudImplListener : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            super.onEnterRoom(result)
        }

        override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
            super.onUserVoiceVolume(userVolumes, totalVolume)
            // Null or empty reports are ignored. A volume above 20 counts as speaking.
            if (userVolumes == null || userVolumes.isEmpty()) return
            val l: MutableList<Long> = ArrayList()
            val selfId = RoomInit.getRoomInstance()?.selfId() ?: 0L
            for (userVolume in userVolumes) {
                // User ids are parsed with toLong, so a user id that is not numeric throws here.
                val userId = userVolume.userId.toLong()
                // 自己且麦克风未关闭时单独处理
                if ((userId == 0L || userId == selfId) && RoomInstance.instance.meMicJson?.close_status == 0) {
                    if (userVolume.volume > 20) {
                        l.add(RoomInit.getRoomInstance()?.selfId() ?: 0L)
                        if (userVolume.vad == 1) {
                            setMeVad(1)
                        }
                    }
                    // Uses 20 or more, where the speaker list uses more than 20. So a volume of
                    // exactly 20 with vad 1 still updates meVoiceVolume, but it does not add the
                    // user to the list.
                    if (userVolume.vad == 1 && userVolume.volume >= 20) {
                        meVoiceVolume(userVolume.volume)
                    }
                } else if (userVolume.volume > 20) {
                    l.add(userId)
                    if (userVolume.vad == 1) {
                        setMeVad(1)
                    }
                }
                if (l.isNotEmpty()) {
                    onLiveVoiceListener?.stat(l)
                }
            }
        }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            super.onError(errCode, errMsg, extraInfo)
            // Every SDK error, whatever its code, shows the network-failure toast.
            RoomInit.getRoomInstance()?.onShowToastDialogListener?.showToastNetFaled()
        }

        override fun onRecvCustomCmdMsg(
            userId: String?, cmdID: Int, seq: Int, message: ByteArray?
        ) {
            super.onRecvCustomCmdMsg(userId, cmdID, seq, message)
            // A null sender id is passed on as 0.
            musicModel.onStreamMessage(userId?.toLong() ?: 0, cmdID, message)
        }

    }

}

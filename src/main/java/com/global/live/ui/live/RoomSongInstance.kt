/*
 * Keeps the song state for a sing-type room in one shared object and drives local playback and
 * scoring when the local user is the singer. Room details arrive through setData and live events
 * through onNewMsg. Both set startSong and then song or rushSongInfo, and the setters of those
 * fields notify the registered listeners. The startSong setter arms startSongRun on
 * RoomHeartManager's handler, and the same handler also runs the rush countdown and progress
 * ticks. While the user sings, meVoiceVolume moves the current lyric line forward and collects
 * voice samples per line; singerScore reports those samples when the line ends. isOpenRush, read
 * from the room detail, decides whether the rush-round path or the normal song path applies.
 */
package com.global.live.ui.live

import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.ArrayMap
import com.global.base.HiyaBase
import com.global.base.json.live.PkSongInfoJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RushSongInfo
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.base.json.RtcVoiceJson
import com.global.live.ui.live.music.MusicJson
import com.global.live.ui.live.sheet.LiveBottomSongTurningSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.SongUtils
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.solvevio.common.base.BaseApplication
import com.xl.basic.coreutils.log.XLLog
import io.agora.lrcview.LrcLoadUtils
import io.agora.lrcview.bean.LrcData
import io.agora.lrcview.bean.LrcEntryData
import java.io.File
import org.json.JSONObject

/**
 * exit() clears lyric and scoring state but does not touch song, rushSongInfo, the listeners or
 * the headset receiver.
 */
class RoomSongInstance {

    companion object {
        // Kotlin callers also use the Java form RoomSongInstance.getInstance()
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * The instance is created lazily on first access, and the same object is returned
         * afterwards.
         */
        @JvmStatic
        val instance: RoomSongInstance by lazy {
            RoomSongInstance()
        }
    }

    /**
     * This flag keeps register and unregister idempotent. Android throws if a receiver that is not
     * registered is unregistered.
     */
    var isRegisteredHeadsetReceiver = false
    var headSetChangeReceiver: HeadsetChangeReceiver? = null
    /**
     * Repeated values are ignored, so listeners only hear about real changes. In-ear monitoring is
     * turned on only when a headset is present and setEarMonitoringStatus is not 2.
     */
    var isHeadsetOn = false
        set(value) {
            if (value == field)
                return
            field = value
            LiveVoiceModel.getInstance().enableInEarMonitoring(LiveVoiceModel.getInstance().setEarMonitoringStatus != 2 && field)
            RoomInstance.getInstance().roomExpandListener.forEach {
                it.headsetChange()
            }
        }

    /**
     * Assignments outside TYPE_SING rooms are dropped without effect, so the old value stays.
     */
    var song: SongSearchItemJson? = null
        set(value) {
            if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
                // If the current song is already marked deleted, assigning the same sid and mid
                // again does nothing, and no listener is called.
                if (field?.is_delete == true && isEqualSong(value, field)) {
                    return
                }
                val isEqual = isEqualSong(value, field)
                // Inside this branch, field still holds the outgoing song. deleteSong(false)
                // therefore stops local playback for the old song without calling the server.
                if (!isEqual) {
                    //新歌
                    meVoiceMap.clear()
                    isSingerScore = false
                    songLrc = null
                    if (HiyaBase.isSelf(field?.mid)) {
                        //自己的歌曲被切了
                        deleteSong(false)
                    }
                }

                // The heartbeat stops only when ownership moves from the local user to someone
                // else or to no song.
                if (HiyaBase.isSelf(field?.mid) && !HiyaBase.isSelf(value?.mid)) {
                    //自己唱歌被切了，停掉心跳
                    RoomHeartManager.getInstance().stopSongHeartbeat()
                }
                // The field is assigned before listeners run, so they read the new song. Every
                // listener gets setSong before any of them gets updateLiveBg.
                field = value
                roomSongListener.forEach {
                    it.setSong(field)
                }
                roomSongListener.forEach {
                    it.updateLiveBg()
                }
            }
        }

    /**
     * Rounds are compared by rush_id and round. Unlike song, the early return for a deleted round
     * applies only when the incoming round is the same one.
     */
    var rushSongInfo: RushSongInfo? = null
        set(value) {
            if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
                val isEqual = isEqualSong2(value, field)
                if (!isEqual) {
                    //新歌
                    meVoiceMap.clear()
                    isSingerScore = false
                    songLrc = null
                    // A countdown start that is still pending for the previous round is canceled,
                    // so it cannot start mixing for a round that was replaced.
                    RoomHeartManager.getInstance().mHandler.removeCallbacks(startRushSongRun)
                    if (HiyaBase.isSelf(field?.member?.mid)) {
                        //自己的歌曲被切了
                        deleteSong(false)
                    }
                } else if (field?.is_delete == true) {
                    return
                }

                if (HiyaBase.isSelf(field?.member?.mid) && !HiyaBase.isSelf(value?.member?.mid)) {
                    //自己唱歌被切了，停掉心跳
                    RoomHeartManager.getInstance().stopSongHeartbeat()
                }
                field = value
                rushSongListener.forEach {
                    it.setSong(value)
                }
                roomSongListener.forEach {
                    it.updateLiveBg()
                }
                // Progress ticks are canceled on every assignment. They restart only for a
                // non-empty round that has no member yet.
                RoomHeartManager.getInstance().mHandler.removeCallbacks(startRushProgressRun)
                if (value != null && value.isNotEmpty()) {
                    if (value.member == null) {
                        updateStartProgress()
                    }
                }
            }
        }

    //开始唱歌逻辑
    var startSong: SongSearchItemJson? = null
        set(value) {
            // Listeners hear startLoadingSong only when the song differs from the previous
            // startSong. Re-sending the same song does not reload.
            if (value != null) {
                if (!isEqualSong(field, value)) {
                    roomSongListener.forEach {
                        it.startLoadingSong(value)
                    }
                }
            }
            field = value

            // Any assignment, null included, cancels the pending check. A non-null value arms a
            // new 3000 ms window, so reassigning restarts the countdown.
            RoomHeartManager.getInstance().mHandler.removeCallbacks(startSongRun)
            value?.run {
                //3秒内如果没有下一步动作，切歌
                RoomHeartManager.getInstance().mHandler.postDelayed(startSongRun, 3000)
            }

        }

    /**
     * HashSet keeps one entry per listener instance, so registering twice has no extra effect.
     */
    val roomSongListener = HashSet<OnRoomSongListener>()
    val rushSongListener = HashSet<OnRushSongListener>()

    /**
     * lastTone is the first tone of the lyric entry being scored, and lastToneIndex is that
     * entry's index in songLrc.entrys.
     */
    var lastTone: LrcEntryData.Tone? = null
    var lastToneIndex = 0
    var isKtvStartSheet = false

    //每句歌词开始时间对应的人声采样
    val mapRtcVoice = ArrayMap<Long, ArrayList<RtcVoiceJson>>()

    //计算我的唱歌时间是否达到计分要求（总体）
    var meVoiceMap = ArrayMap<Int, Boolean>()
    /**
     * Set once the sing-ratio report is sent, so it is sent at most once per song or round. The
     * song and rushSongInfo setters reset it on change.
     */
    var isSingerScore = false

    /**
     * Every assignment, null included, throws away the collected samples, because they are keyed
     * by the old lyric's line times.
     */
    var songLrc: LrcData? = null
        set(value) {
            mapRtcVoice.clear()
            field = value
            if (value?.entrys?.isNotEmpty() == true) {
                //最后一句没有结束时间时，用歌曲时长补上
                val tones = value.entrys[value.entrys.size - 1]?.tones
                // Example: with a duration of 215 s, the last line's missing end becomes 215000
                // ms. Without a duration, it becomes 1000 ms.
                if (tones?.isNotEmpty() == true && tones[0].end == 0L) {
                    tones[0].end = (song?.song?.duration ?: 1) * 1000
                }
                //歌词末尾追加上传者信息
                if (song?.song?.uploader_nickname?.isNotEmpty() == true) {
                    val tone = LrcEntryData.Tone()
                    // With a 215 s song, the uploader line runs from 216100 to 217100 ms. Its
                    // status 1 makes updateDisplayLrc and singerScore skip it.
                    tone.begin = (song?.song?.duration ?: 1) * 1000 + 1100
                    tone.end = tone.begin + 1000
                    tone.status = 1
                    tone.word =
                        "${BaseApplication.getAppContext().getString(R.string.Song_Uploading_People)} ${song?.song?.uploader_nickname}"
                    value.entrys.add(LrcEntryData(tone))
                }
            }
            // Scoring starts at the first entry. An empty or null lyric leaves lastTone null, and
            // then no line is scored.
            lastTone = if (value?.entrys?.isNotEmpty() == true && value.entrys[0]?.tones?.isNotEmpty() == true) {
                value.entrys[0]?.tones?.get(0)
            } else {
                null
            }
            // A bucket is created up front because singerScore skips a line whose bucket is
            // missing.
            if (lastTone != null && mapRtcVoice[lastTone?.begin ?: 0] == null) {
                mapRtcVoice[lastTone?.begin ?: 0] = ArrayList()
            }
            lastToneIndex = 0
        }

    fun setData(newsDetailJson: RoomDetailJson, isUpdate: Boolean) {
        RoomViewInstance.getInstance().isPkRoomShowLevel =
            RoomInstance.getInstance().type == RoomInstance.TYPE_SING

        // Outside sing rooms, the method returns before song and rushSongInfo are touched, so they
        // keep their earlier values.
        if (RoomInstance.getInstance().type != RoomInstance.TYPE_SING) {
            LiveVoiceModel.getInstance().musicModel.setSyncProgress(false)
            return
        }

        LiveVoiceModel.getInstance().musicModel.setSyncProgress(true)

        if (newsDetailJson.song != null) {
            // The 3 s check is re-armed when the song changes or on a full, non-update load.
            // isSinger is false here, so startSongRun takes the non-singer branch.
            if (!isEqualSong(newsDetailJson.song, song) || !isUpdate) {
                startSong = newsDetailJson.song
                startSong?.isSinger = false
            }
        }
        // song is assigned after startSong, so the armed check compares against the song that was
        // just set.
        song = newsDetailJson.song
        rushSongInfo = newsDetailJson.rush_song_info
    }

    /**
     * The runnable does nothing when startSong no longer matches song. In that case startSong
     * stays set and stopLoadingSong is not sent.
     */
    var startSongRun = Runnable {
        if (isEqualSong(startSong, song)) {
            if (startSong?.isSinger == true) {
                // The lyric is cleared first; startSong() then parses it again from the song's
                // word file.
                songLrc = null
                //开始唱歌
                song?.is_delete = false
                startSong()
            } else {
                // If the local user owns the song but no singer start was seen within the window,
                // the song is only marked deleted locally. No server call is made.
                if (HiyaBase.isSelf(song?.mid)) {
                    //下麦或者3秒内没有回应
                    song?.is_delete = true
                }
            }

            startSong = null
            roomSongListener.forEach {
                it.stopLoadingSong()
            }
        }
    }

    /**
     * The receiver object is created once and reused. isHeadsetOn is refreshed on every call, even
     * when the receiver is already registered.
     */
    fun registerHeadsetChangeReceiver() {
        if (null == headSetChangeReceiver) {
            headSetChangeReceiver = HeadsetChangeReceiver()
        }
        isHeadsetOn = SongUtils.isHeadsetExists(BaseApplication.getAppContext())
        if (!isRegisteredHeadsetReceiver) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)   //有线耳机插拔广播
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)   //音频即将转为外放（如耳机拔出）
            BaseApplication.getAppContext().registerReceiver(headSetChangeReceiver, intentFilter)
            isRegisteredHeadsetReceiver = true
        }
    }

    fun unregisterChangeReceiver() {
        if (isRegisteredHeadsetReceiver) {
            // The flag is cleared before unregistering. The receiver object is kept so a later
            // register can reuse it.
            isRegisteredHeadsetReceiver = false
            BaseApplication.getAppContext().unregisterReceiver(headSetChangeReceiver)
        }
    }

    fun exit() {
        // Setting startSong to null also cancels any pending startSongRun through the setter.
        startSong = null
        songLrc = null
        mapRtcVoice.clear()
        meVoiceMap.clear()
        isSingerScore = false
        isKtvStartSheet = false
    }

    //唱歌结束
    fun endSong(isAsk: Boolean = true) {
        if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
            // In the rush path, the server is told through rushEnd with code 0, and only when
            // isAsk is set and the round is not already deleted.
            if (isOpenRush) {
                if (HiyaBase.isSelf(rushSongInfo?.member?.mid)) {
                    if (isAsk && !(rushSongInfo?.is_delete == true)) {
                        RoomHeartManager.getInstance().rushEnd(
                            null,
                            rushSongInfo?.rush_id,
                            rushSongInfo?.round,
                            0
                        )
                    }
                    unregisterChangeReceiver()
                    RoomHeartManager.getInstance().stopSongHeartbeat()
                    LiveVoiceModel.getInstance().musicModel?.stopAudioMixing()
                    rushSongInfo?.is_delete = true
                    LiveVoiceModel.getInstance().setAudioEffectPreset(0)
                }
            } else {
                // The normal path scores the line in progress first, whether or not the local user
                // is the singer. singerScore has its own checks.
                singerScore()
                if (HiyaBase.isSelf(song?.mid)) {
                    if (isAsk) {
                        // endSong is sent to the server whenever isAsk is set, even if the song is
                        // already marked deleted.
                        RoomHeartManager.getInstance().endSong(null, song?.song?.sid)
                    }
                    unregisterChangeReceiver()
                    RoomHeartManager.getInstance().stopSongHeartbeat()
                    LiveVoiceModel.getInstance().musicModel?.stopAudioMixing()
                    song?.is_delete = true
                    LiveVoiceModel.getInstance().setAudioEffectPreset(0)
                }
            }
        }
        // The lyric is cleared in every case, in any room type and for any singer.
        songLrc = null
    }

    //暂停唱歌
    fun pauseSong() {
        if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
            // In the rush path, pausing ends the user's round and notifies the server. There is no
            // paused state.
            if (isOpenRush) {
                if (HiyaBase.isSelf(rushSongInfo?.member?.mid)) {
                    deleteSong()
                }
            } else {
                if (HiyaBase.isSelf(song?.mid)) {
                    // With no foreground activity to show the sheet, the song is ended instead of
                    // paused.
                    if (RoomInstance.getInstance().frontActivity() == null) {
                        endSong()
                    } else {
                        LiveVoiceModel.getInstance().musicModel.pauseAudioMixing()
                        var turningSheet =
                            RoomInstance.getInstance().frontActivity()?.run {
                                BaseParentSheet.getSheetView(
                                    this,
                                    R.id.id_live_bottom_song_turning
                                ) as LiveBottomSongTurningSheet?
                            }
                        // The turning sheet is shown only if no sheet with this id is already
                        // attached, so pausing again does not stack sheets.
                        if (turningSheet == null) {
                            RoomInstance.getInstance().frontActivity()?.run {
                                LiveBottomSongTurningSheet(
                                    this
                                ).showOption()
                            }
                        }
                    }
                }
            }
        }
    }

    //结束自己的歌曲，isAsk为true时通知服务器
    fun deleteSong(isAsk: Boolean = true) {
        if (RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
            // The cleanup matches endSong, but rushEnd gets code 2 here, the normal path calls
            // songDeleteList, no line is scored and songLrc is kept.
            if (isOpenRush) {
                if (HiyaBase.isSelf(rushSongInfo?.member?.mid)) {
                    if (isAsk) {
                        RoomHeartManager.getInstance().rushEnd(
                            null,
                            rushSongInfo?.rush_id,
                            rushSongInfo?.round,
                            2
                        )
                    }
                    unregisterChangeReceiver()
                    RoomHeartManager.getInstance().stopSongHeartbeat()
                    LiveVoiceModel.getInstance().musicModel?.stopAudioMixing()
                    rushSongInfo?.is_delete = true
                    LiveVoiceModel.getInstance().setAudioEffectPreset(0)
                }
            } else {
                if (HiyaBase.isSelf(song?.mid)) {
                    if (isAsk) {
                        RoomHeartManager.getInstance().songDeleteList(
                            null, song?.mid, song?.song?.sid, 1
                        )
                    }
                    unregisterChangeReceiver()
                    RoomHeartManager.getInstance().stopSongHeartbeat()
                    LiveVoiceModel.getInstance().musicModel?.stopAudioMixing()
                    song?.is_delete = true
                    LiveVoiceModel.getInstance().setAudioEffectPreset(0)
                }
            }
        }
    }

    /**
     * The mode is read from RoomInstance's room detail, not from this object's rushSongInfo. It is
     * false when the detail or its rush info is null.
     */
    val isOpenRush: Boolean get() {
        RoomInstance.getInstance().roomDetailJson?.rush_song_info?.apply {
            return this.is_open == true
        }
        return false
    }

    fun registerOnSongListener(l: OnRoomSongListener) {
        roomSongListener.add(l)
    }

    fun unregisterOnSongListener(l: OnRoomSongListener) {
        roomSongListener.remove(l)
    }

    fun registerOnRushListener(l: OnRushSongListener) {
        rushSongListener.add(l)
    }

    fun unregisterOnRushListener(l: OnRushSongListener) {
        rushSongListener.remove(l)
    }

    fun onNewMsg(type: Int, data: String, time: Long) {
        if (type == LiveAction.ACTION_PICK_SONG_START) {
            val json = MoshiUtils.parseObject(
                data, SongSearchItemJson::class.java
            )
            // isSinger is true only when the message's mid is the local user. startSong and song
            // then point to the same object, so startSongRun will find them equal.
            json?.isSinger = HiyaBase.isSelf(json?.mid)

            startSong = json
            song = json

            // songStart sets up the headset receiver and heartbeat right away. Mixing itself
            // starts only when startSongRun runs after 3 s.
            songStart()

            // The song is copied into the room detail so that a later setData with isUpdate sees
            // the same song and does not re-arm the start.
            RoomInstance.getInstance().roomDetailJson?.apply {
                song = this@RoomSongInstance.song
            }
        } else if (type == LiveAction.ACTION_PICK_SONG_STOP) {
            val json = MoshiUtils.parseObject(
                data, SongSearchItemJson::class.java
            )
            //切歌了
            if (HiyaBase.isSelf(song?.mid) && isEqualSong(json, song)) {
                // Local cleanup happens only when the stopped song is the local user's current
                // one. isAsk is false, so no server call is made.
                deleteSong(false)
            }

            // The next song starts with isSinger false. If it is the local user's, it is marked
            // deleted after 3 s unless an ACTION_PICK_SONG_START first sets a singer startSong.
            if (song?.next_song?.song != null && !isEqualSong(song?.next_song, song)) {
                val nextSong = song?.next_song
                nextSong?.isSinger = false
                startSong = nextSong
                song = nextSong
            } else {
                song = null
            }


        } else if (type == LiveAction.ACTION_SONG_PK_STATUS) {
            // A repeated status is ignored. A detail refresh is requested when the old status is
            // missing or 0 or less, or when the new one is 1 or less. Example: old 2 and new 3
            // gives no refresh; old 0 and new 3 gives a refresh.
            val status = JSONObject(data).optInt("status")
            if (RoomInstance.getInstance().roomDetailJson?.pk_song_info?.status == status) {
                return
            }
            if ((RoomInstance.getInstance().roomDetailJson?.pk_song_info?.status ?: 0) <= 0 || status <= 1) {
                RoomInit.getRoomHeartManager()?.refreshDetail()
            }
            RoomInstance.getInstance().roomDetailJson?.pk_song_info?.status = status
            roomSongListener.forEach {
                it.updateSongPk(RoomInstance.getInstance().roomDetailJson?.pk_song_info)
            }
            isKtvStartSheet = false

        } else if (type == LiveAction.ACTION_CHANGE_MIC_UPDATE) {
            // Only pk_song_map is replaced, and other PK fields stay. If parsing fails, the map
            // becomes null.
            val pkSongInfoJson =
                MoshiUtils.parseObject(data, PkSongInfoJson::class.java)
            RoomInstance.getInstance().roomDetailJson?.apply {
                pk_song_info?.apply {
                    this.pk_song_map = pkSongInfoJson?.pk_song_map
                }
            }
            roomSongListener.forEach {
                it.updateSongPk(RoomInstance.getInstance().roomDetailJson?.pk_song_info)
            }
        } else if (type == LiveAction.ACTION_RUSH_SONG_START_ROUND_SING) {
            val rush = MoshiUtils.parseObject(
                data, RushSongInfo::class.java
            )
            // The message does not carry these fields, so they are copied from the round being
            // replaced. start_offset is set to that round's lead_lrc_offset.
            rush?.is_open = rushSongInfo?.is_open
            rush?.is_show = rushSongInfo?.is_show
            rush?.song = rushSongInfo?.song
            rush?.start_offset = rushSongInfo?.lead_lrc_offset ?: 0
            // Listeners get the new round before rushSongInfo is updated, so the instance still
            // holds the old round while they run.
            rushSongListener.forEach {
                it.endLoadingSong(rush)
            }
            RoomInstance.getInstance().roomDetailJson?.apply {
                rush_song_info = rush
            }
            rushSongInfo = rush
        } else if (type == LiveAction.ACTION_RUSH_SONG_START_ROUND) {
            val rush =  MoshiUtils.parseObject(
                data, RushSongInfo::class.java
            )
            rush?.is_open = rushSongInfo?.is_open
            rush?.is_show = rushSongInfo?.is_show
            rush?.song = rushSongInfo?.song
            // The start is placed 1200 ms before the lead lyric. Example: lead_lrc_offset 5000
            // gives start_offset 3800, and each progress tick adds 500.
            rush?.start_offset = (rushSongInfo?.lead_lrc_offset ?: 0) - 1200
            rushSongListener.forEach {
                it.startLoadingSong(rush)
            }
            RoomInstance.getInstance().roomDetailJson?.apply {
                rush_song_info = rush
            }
            rushSongInfo = rush
        } else if (type == LiveAction.ACTION_RUSH_SONG_RESULT) {
            // Progress ticks stop once a result arrives. The result and member are merged into the
            // existing object and not replaced.
            RoomHeartManager.getInstance().mHandler.removeCallbacks(startRushProgressRun)
            val rush = MoshiUtils.parseObject(
                data, RushSongInfo::class.java
            )
            rushSongInfo?.result = rush?.result
            rushSongInfo?.member = rush?.member

            // Assigning the same object passes isEqualSong2, so scoring state is not reset.
            // Listeners and the heartbeat check still run, unless the round is already deleted. A
            // member is now set, so progress ticks do not restart.
            rushSongInfo = rushSongInfo

            // A missing delay_dur gives 0, and startRush then schedules no delayed start.
            startRush(rush?.delay_dur ?: 0)
        } else if (type == LiveAction.ACTION_RUSH_RESULT) {
            // The round is only marked deleted here and listeners are told to stop. Playback and
            // the heartbeat are not touched in this branch.
            rushSongInfo?.is_delete = true
            rushSongListener.forEach {
                it.stopSong()
            }
        } else if (type == LiveAction.ACTION_PICK_SONG_STOP_NULL) {

        }
    }

    /**
     * Playback is not started here. This only prepares the singer's headset receiver, heartbeat
     * and audio effect, or stops the heartbeat for everyone else.
     */
    fun songStart() {
        if (startSong?.isSinger == true) {
            if (startSong?.song != null) {
                LiveVoiceModel.getInstance().meVad = 0
                registerHeadsetChangeReceiver()
                RoomHeartManager.getInstance().songHeartbeat()
                LiveVoiceModel.getInstance().setAudioEffectPreset(
                    LiveVoiceModel.getInstance().oldAudioEffectPreset
                )
            }
        } else {
            RoomHeartManager.getInstance().stopSongHeartbeat()
        }
    }

    fun startSong() {
        song?.run {
            val songWordURL = SongUtils.getSongWordURL(this)
            // When the word file is missing, songLrc keeps its current value, which is null when
            // called from startSongRun.
            if (songWordURL != null) {
                songLrc = LrcLoadUtils.parse(File(songWordURL))
            }
            val musicJson = MusicJson()
            val songURL = SongUtils.getSongURL(this)
            // A missing audio file ends the song through endSong(), which notifies the server
            // because isAsk defaults to true.
            if (songURL == null) {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Song_file_does_not_exist)
                endSong()
                return
            }
            LiveVoiceModel.getInstance().enableInEarMonitoring(LiveVoiceModel.getInstance().setEarMonitoringStatus != 2 && isHeadsetOn)
            musicJson.fileUrl = songURL
            musicJson.song = this
            LiveVoiceModel.getInstance().musicModel?.startAudioMixing(musicJson)
        }
    }

    /**
     * Lyric lines move forward only while scoring is enabled, lyrics exist and the local user is
     * singing.
     */
    fun updateDisplayLrc(lrcId: Long?, total: Int) {
        if (song?.song?.is_score == true) {
            if (songLrc?.entrys?.isNotEmpty() == true && isMeSonging()) {
                // The line stays current until the play position reaches its end.
                if ((lastTone?.end ?: 0) >= total) {
                    return
                }
                // The finished line is scored before lastTone moves on.
                singerScore()
                lastTone = null
                if (lastToneIndex < (songLrc?.entrys?.size ?: 0) - 1) {
                    for (i in (lastToneIndex + 1) until (songLrc?.entrys?.size ?: 0)) {
                        lastToneIndex = i
                        val entrysData = songLrc?.entrys?.get(i)
                        // A line qualifies when it has tones, is not status 1, and either ends
                        // after the position or has no end.
                        if (!entrysData?.tones.isNullOrEmpty() && entrysData?.tones?.get(0)?.status != 1 &&
                            (total < (entrysData?.tones?.get(0)?.end
                                ?: 0) || (entrysData?.tones?.get(0)?.end ?: 0) <= 0)
                        ) {
                            lastTone = entrysData?.tones?.get(0)
                            if (mapRtcVoice[lastTone?.begin ?: 0] == null) {
                                mapRtcVoice[lastTone?.begin ?: 0] = ArrayList()
                            }
                            return
                        }
                    }
                }
            }
        }
    }

    //唱一句歌算分
    fun singerScore() {
        val rtcVoices = mapRtcVoice[lastTone?.begin ?: 0]
        // Nothing is sent for a deleted song, an unscored song, an empty or status-1 line, or a
        // line without a sample bucket.
        if (song?.is_delete != true && song?.song?.is_score == true && lastTone?.word?.isNotEmpty() == true && rtcVoices != null && lastTone?.status != 1) {
            XLLog.e(
                "perSecCount",
                "${lastTone?.word} :${lastTone?.begin}   ${lastTone?.end} rtcVoices:false"
            )
            var end = lastTone?.end ?: 0
            var begin = lastTone?.begin ?: 0
            // A line whose end comes before its begin is extended to the song's end. If that is
            // still earlier, the line gets zero length.
            if (end < begin) {
                end = (song?.song?.duration ?: 0) * 1000
                if (end < begin) {
                    end = begin
                }
            }
            val voiceMap = ArrayMap<Long, Boolean>()
            // Each second is split into equal buckets. With the default of 3 samples per second,
            // per is 333 ms.
            val perSecCount = LiveConfig.liveConfig.song_config?.score_config?.samples_per_sec ?: 3

            val per = 1000 / perSecCount

            var i1Flag = 0
            var i2Flag = 0
            rtcVoices.forEach {
                // Flags "2" and "3" become 100 when any sample falls within 500 ms of the line's
                // start or of its end.
                if ((it.time ?: 0) <= begin + 500) {
                    i1Flag = 100
                }
                if ((it.time ?: 0) >= end - 500) {
                    i2Flag = 100
                }
                voiceMap[((it.time ?: 0) - begin) / per] = true
            }
            val obj = JSONObject()

            // Example: a line from 10000 to 13000 with per 333 gives 9 buckets. Samples at 10100,
            // 10500, 10900 and 12950 fill buckets 0, 1, 2 and 8, so the score is 4*100/9 = 44.
            val value1 = (Math.floor(((end - begin) / per).toDouble())).toInt()

            // A line shorter than one bucket scores 100 if it has any sample and 0 otherwise.
            var value2 = if (value1 > 0) {
                voiceMap.size * 100 / value1
            } else
                if (voiceMap.size > 0) 100 else 0

            // Several samples can land in buckets past the line's span, so the percentage is
            // capped at 100.
            obj.put("1", if (value2 <= 100) value2 else 100)

            obj.put("2", i1Flag)
            obj.put("3", i2Flag)

            RoomHeartManager.getInstance().singerScore(song?.song?.sid, obj)
        }
    }

    fun meVoiceVolume(volume: Int) {
        // Samples count only while the local user sings, the volume reaches songMinVolume, and
        // hasGainVolume is above 10.
        if (isMeSonging() && volume >= LiveVoiceModel.getInstance().songMinVolume && LiveVoiceModel.getInstance().hasGainVolume > 10) {
            val mcpl = LiveVoiceModel.getInstance().getAudioMixingCurrentPosition() ?: 0
            if (isOpenRush) {
                // continue_dur is in milliseconds and becomes seconds here. Each distinct playback
                // second with voice adds one entry. Example: 30 s with a ratio of 50 needs 15
                // voiced seconds.
                val continueDur = (rushSongInfo?.continue_dur ?: 0) / 1000
                if (!isSingerScore && continueDur > 0) {
                    meVoiceMap[(mcpl / 1000)] = true
                    val singer_sing_ratio = LiveConfig.liveConfig.song_config?.rush_singer_sing_ratio ?: 1
                    if ((meVoiceMap.size * 100 / continueDur) >= singer_sing_ratio) {
                        RoomHeartManager.getInstance().singerSingRatio(
                            null, rushSongInfo?.rush_id, rushSongInfo?.round
                        )
                        isSingerScore = true
                    }
                    XLLog.e("continue_dur", "${meVoiceMap.size}  ${isSingerScore}  $singer_sing_ratio  $continueDur")
                }
            } else {
                if (song?.song?.is_score == true) {
                    // The line is moved forward first, so the sample goes into the bucket of the
                    // line at the current position.
                    updateDisplayLrc(song?.id, mcpl)
                    if (lastTone?.word?.isNotEmpty() == true) {
                        if (lastTone?.status != 1) {
                            val json = RtcVoiceJson(volume, mcpl)
                            if (mapRtcVoice[lastTone?.begin ?: 0] == null) {
                                mapRtcVoice[lastTone?.begin ?: 0] = ArrayList()
                            }
                            mapRtcVoice[lastTone?.begin ?: 0]?.add(json)
                        }
                    }
                }
                // duration is in seconds, since other code multiplies it by 1000. Example: 200 s
                // with a ratio of 30 needs 60 distinct voiced seconds before the ratio is
                // reported.
                val continueDur = song?.song?.duration ?: 0
                if (!isSingerScore && continueDur > 0) {
                    meVoiceMap[(mcpl / 1000)] = true
                    val singer_sing_ratio = LiveConfig.liveConfig.song_config?.singer_sing_ratio ?: 1
                    if ((meVoiceMap.size * 100 / continueDur) >= singer_sing_ratio) {
                        RoomHeartManager.getInstance().singerSingRatio(
                            song?.song?.sid
                        )
                        isSingerScore = true
                    }
                }
            }
        }
    }

    /**
     * Songs match on sid and mid together. Two nulls, or two songs with null sid and the same mid,
     * count as equal.
     */
    fun isEqualSong(song1: SongSearchItemJson?, song2: SongSearchItemJson?): Boolean {
        return song1?.song?.sid == song2?.song?.sid && song1?.mid == song2?.mid
    }

    /**
     * Rounds match on rush_id and round, and two nulls count as equal.
     */
    fun isEqualSong2(song1: RushSongInfo?, song2: RushSongInfo?): Boolean {
        return song1?.rush_id == song2?.rush_id && song1?.round == song2?.round
    }

    /**
     * Unlike isSonging, this requires the local user to own the current song or round and that it
     * is not marked deleted.
     */
    fun isMeSonging(): Boolean {
        if (isOpenRush) {
            if (HiyaBase.isSelf(rushSongInfo?.member?.mid) && rushSongInfo?.is_delete != true) {
                return true
            }
        } else {
            if (HiyaBase.isSelf(song?.mid) && song?.is_delete != true) {
                return true
            }
        }
        return false
    }

    /**
     * This is true for any owner with a mid above 0, whether or not the song is deleted. The
     * normal path also requires song details.
     */
    val isSonging: Boolean get() {
        if (isOpenRush) {
            if ((rushSongInfo?.member?.mid ?: 0) > 0) {
                return true
            }
        } else {
            if ((song?.mid ?: 0) > 0 && (song?.song != null)) {
                return true
            }
        }
        return false
    }

    //pk抢唱倒计时开始
    fun startRush(delay_dur: Long) {
        rushSongListener.forEach {
            it.startAniSong(rushSongInfo)
        }
        if (HiyaBase.isSelf(rushSongInfo?.member?.mid) && delay_dur > 0) {
            RoomHeartManager.getInstance().mHandler.postDelayed(startRushSongRun, delay_dur)
        }
    }

    //倒计时结束后开始抢唱
    var startRushSongRun = Runnable {
        startRushSong()
    }

    /**
     * meVad is reset for every user, and only the local member starts mixing. Unlike startSong(),
     * the MusicJson carries no song object.
     */
    fun startRushSong() {
        LiveVoiceModel.getInstance().meVad = 0
        if (HiyaBase.isSelf(rushSongInfo?.member?.mid)) {
            registerHeadsetChangeReceiver()
            LiveVoiceModel.getInstance().setAudioEffectPreset(LiveVoiceModel.getInstance().oldAudioEffectPreset)
            val musicJson = MusicJson()
            val songURL = SongUtils.getSongURLFromUrl(rushSongInfo?.song ?: "")
            // A missing audio file ends the round with server notice through deleteSong().
            if (songURL == null) {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Song_file_does_not_exist)
                deleteSong()
                return
            }
            LiveVoiceModel.getInstance().enableInEarMonitoring(LiveVoiceModel.getInstance().setEarMonitoringStatus != 2 && isHeadsetOn)
            musicJson.fileUrl = songURL
            LiveVoiceModel.getInstance().musicModel?.startAudioMixing(musicJson)
            // The heartbeat starts only after mixing has been requested.
            RoomHeartManager.getInstance().songHeartbeat()
        } else {
            RoomHeartManager.getInstance().stopSongHeartbeat()
        }
    }

    val startRushProgressRun by lazy {
        Runnable {
            // Each tick moves the offset forward by 500 ms, matching the 500 ms repost in
            // updateStartProgress.
            rushSongInfo?.start_offset = 500 + (rushSongInfo?.start_offset ?: 0)
            updateStartProgress()
        }
    }

    /**
     * This runs only for rounds above 0, and it keeps reposting while start_offset is at most
     * lead_lrc_offset plus lead_dur. Example: with lead 5000, duration 3000 and start 3800, the
     * display shows 5000 until the offset passes it, then 5300 through 7800, and ticking stops at
     * 8300.
     */
    fun updateStartProgress() {
        if ((rushSongInfo?.round ?: 0) > 0) {
            if ((rushSongInfo?.start_offset ?: 0) <= (rushSongInfo?.lead_lrc_offset
                    ?: 0) + (rushSongInfo?.lead_dur ?: 0)
            ) {
                val lrcTime =
                    if ((rushSongInfo?.start_offset ?: 0) < (rushSongInfo?.lead_lrc_offset
                            ?: 0)
                    ) {
                        rushSongInfo?.lead_lrc_offset
                    } else {
                        rushSongInfo?.start_offset
                    }

                LiveVoiceModel.getInstance().musicModel.onAudioMixingListeners.forEach {
                    it.updateDisplayLrc("setRushLrcTime", rushSongInfo?.round, 0, lrcTime ?: 0, 0)
                }

                RoomHeartManager.getInstance().mHandler.postDelayed(startRushProgressRun, 500)
            }
        }
    }

    /**
     * All callbacks are empty by default, so subclasses override only the ones they need.
     */
    abstract class OnRoomSongListener {
        open fun setSong(song: SongSearchItemJson?) {}
        open fun updateLiveBg() {}
        open fun startLoadingSong(song: SongSearchItemJson?) {}
        open fun stopLoadingSong() {}
        open fun updateSongPk(pk_song_info: PkSongInfoJson?) {}
    }

    /**
     * These callbacks cover the rush round: new round info, start and end of loading, stop, and
     * the countdown animation from startRush.
     */
    abstract class OnRushSongListener {
        open fun setSong(song: RushSongInfo?) {}
        open fun startLoadingSong(song: RushSongInfo?) {}
        open fun endLoadingSong(song: RushSongInfo?) {}
        open fun stopSong() {}
        open fun startAniSong(song: RushSongInfo?) {}
    }
}

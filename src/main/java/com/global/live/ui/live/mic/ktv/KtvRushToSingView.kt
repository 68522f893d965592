/*
 * Renders one round-based KTV singing stage: a pre-game panel with a start button and countdown
 * when there is no song, otherwise the song's title, round counter, current singer, grab button
 * and scrolling lyrics. All display state flows through the rushSongInfo setter, which the
 * constructor, RoomSongInstance callbacks and the parent call with the latest song object. The
 * listeners registered in onAttachedToWindow drive the transitions: startLoadingSong plays a timed
 * next-song intro and fetches lyrics, startAniSong replaces it with a grab-result animation, and
 * audio-mixing callbacks move the lyric cursor. The flags isStartNextAni and isResultAnim keep the
 * setter from re-showing panels while those animations run. Delayed runnables and animators are
 * cancelled by removeNextAni, which detach also calls.
 */
package com.global.live.ui.live.mic.ktv

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.HiyaBase
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.RushSongInfo
import com.global.base.utils.FastClickUtils
import com.global.base.utils.LottieUtils
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.agora.MusicModel
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.mic.KTVMicrophoneParentView
import com.global.live.ui.live.mic.KTVMicrophoneView2
import com.global.live.ui.live.sheet.LiveBottomSongTurningSheet
import com.global.live.ui.live.sheet.LiveRushUserAgreeSheet
import com.global.live.ui.live.width.RushBtnLayout
import com.global.live.utils.LiveConfig
import com.global.live.utils.SongUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.fillet.RatioConstraintLayout
import com.global.live.widget.fillet.RatioTextView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.xl.basic.coreutils.log.XLLog
import io.agora.lrcview.LrcLoadUtils
import io.agora.lrcview.LrcView
import io.agora.lrcview.bean.LrcEntryData
import java.io.File
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class KtvRushToSingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0)
    : FrameLayout(context, attrs, style), View.OnClickListener {

    /**
     * Lyric state read by loadingLrcData and the lyric-time callback: 0 means not loaded yet, so
     * loadingLrcData will try again; showLrcData sets 2, and only in state 2 are playback times
     * forwarded to the LrcView; loadingLrcData sets 3 when there is no lyric URL or the download
     * failed. reset() returns it to 0.
     */
    var isShowLrc = 0

    //无，歌词加载中，有歌词，无歌词

    var startDuration = 0

    /**
     * True from startNextAni until endNextRun or removeNextAni clears it; while true, the setter
     * leaves the lyric panel and singer row hidden and repeated startNextAni calls do nothing.
     */
    var isStartNextAni = false
    /**
     * True while the grab-result animation runs; the setter then keeps the lyrics, upload text and
     * singer name hidden until the animation's end restores them.
     */
    var isResultAnim = false

    /**
     * Set when a lyric download fails, so loadingLrcData shows the no-lyrics text instead of
     * waiting forever; a new download attempt clears it.
     */
    var isLrcDownError = false

    /**
     * Created once in startNextView and reused for every later intro; endLoadingSong checks
     * isRunning on it to avoid restarting a slide already in progress.
     */
    var lrcRootAni: ObjectAnimator? = null

    /**
     * The sw values scale sizes from a 375-unit-wide design to the real screen width; on a 1080 px
     * screen sw50 = 1080 * 50 / 375 = 144 px.
     */
    val sw50: Int by lazy {
        UIUtils.getScreenWidth() * 50 / 375
    }

    val sw14: Int by lazy {
        UIUtils.getScreenWidth() * 14 / 375
    }

    val sw53: Int by lazy {
        UIUtils.getScreenWidth() * 53 / 375
    }

    val sw100: Int by lazy {
        UIUtils.getScreenWidth() * 100 / 375
    }

    val sw175: Int by lazy {
        UIUtils.getScreenWidth() * 175 / 375
    }

    val sw400: Int by lazy {
        UIUtils.getScreenWidth() * 400 / 375
    }

    /**
     * Used both as a top margin and as the downward offset of the singer row during the
     * grab-result animation, so the row starts where the result avatar sits.
     */
    val swAvatar: Int by lazy {
        UIUtils.getScreenWidth() * 97 / 375
    }

    /**
     * Kept as fields so removeNextAni can cancel the singer row's return animation mid-flight.
     */
    var animTransY: ObjectAnimator? = null
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null

    /**
     * Cleared when a song download completes or fails and by reset().
     */
    var isDownSonging = false

    /**
     * Ensures the grab button's timer is set only once per song; reset() clears it when a
     * different song arrives.
     */
    var isSetRushToSingView = false

    /**
     * Owner-supplied; until it is set, grab and start requests, mic-view updates and time
     * forwarding are skipped, so during the constructor they do nothing.
     */
    var parentView: KTVMicrophoneParentView? = null

    /**
     * Central display switch: a non-empty song with a positive round shows the song stage, a null
     * or empty value shows the pre-game panel.
     */
    var rushSongInfo: RushSongInfo? = null
        set(value) {
            // If a song is already shown and the incoming one has round 0 or less, the singer is
            // treated as removed: the old object's member is cleared and the field keeps the old
            // object, so the new value is dropped.
            val oldValue = field
            //现在的歌曲对象不为空切被移除了
            if (oldValue != null && value != null && value.isNotEmpty() && (value.round
                            ?: 0L) <= 0L) {
                oldValue.member = null
                setSongMid(null)
                return
            }
            // A different song discards the lyric and grab-timer state so loadingLrcData will load
            // the new song's lyrics.
            if (!RoomSongInstance.instance.isEqualSong2(oldValue, value)) {
                reset()
            }
            // This runs only when the member's mid changed, and it passes the new member's
            // mid, before the field is replaced.
            if (value?.member?.mid != oldValue?.member?.mid) {
                setSongMid(value?.member?.mid)
            }
            field = value
            // Both checks are needed: field is the value just assigned, and isNotEmpty tells an
            // empty placeholder apart from a real song.
            if (field != null && value?.isNotEmpty() == true) {
                findViewById<ConstraintLayout>(R.id.cl_grabbing_songs_root).visibility = View.GONE
                // Round 0 or less only hides the pre-game panel and stops here, before lyrics or
                // singer are touched.
                if ((value.round ?: 0L) <= 0L) {
                    return
                }
                loadingLrcData()
                if (!isStartNextAni && !isResultAnim) {
                    findViewById<LinearLayout>(R.id.ll_lrc_root).visibility = View.VISIBLE
                    findViewById<FakeBoldTextView>(R.id.tv_upload_desc).visibility = View.VISIBLE
                }
                if (value.member != null) {

                    // The singer sees the end-singing and tuning controls; everyone else sees the
                    // gift button instead.
                    if (HiyaBase.isSelf(value.member?.mid)) {
                        findViewById<FilletTextView>(R.id.tv_end_singing).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_ktv_send_gift).visibility = View.GONE
                        findViewById<FilletImageView>(R.id.ic_singer_top_tuning).visibility = View.VISIBLE
                    } else {
                        findViewById<FilletTextView>(R.id.tv_end_singing).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_ktv_send_gift).visibility = View.VISIBLE
                        findViewById<FilletImageView>(R.id.ic_singer_top_tuning).visibility = View.GONE
                    }
                    findViewById<RushBtnLayout>(R.id.rushToSingView).visibility = View.GONE
                    findViewById<FilletWebImageView>(R.id.win_rush_user_avatar).setImageURI(value.member?.avatar)
                    findViewById<FakeBoldTextView>(R.id.tv_rush_user_name).setText(value.member?.name
                            ?: "")
                    if (!isStartNextAni) {
                        findViewById<LinearLayout>(R.id.ll_rush_user).visibility = View.VISIBLE
                        if (!isResultAnim) {
                            findViewById<FakeBoldTextView>(R.id.tv_rush_user_name).visibility = View.VISIBLE
                        }
                    }
                } else {
                    findViewById<FilletTextView>(R.id.tv_end_singing).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_ktv_send_gift).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_rush_user).visibility = View.GONE
                    findViewById<FilletImageView>(R.id.ic_singer_top_tuning).visibility = View.GONE
                    // With no singer yet the grab button is shown with a timer. Example:
                    // start_offset 12000, lead_lrc_offset 10000, lead_dur 5000 gives time 2000,
                    // inside [0, 5000), so setTime(5000, 2000) runs once; a negative time or one
                    // past lead_dur leaves the button untouched.
                    if (!isSetRushToSingView) {
                        val time = (value.start_offset ?: 0L) - (value.lead_lrc_offset ?: 0L)
                        if (time >= 0 && time < (value.lead_dur ?: 0L)) {
                            XLLog.e("rushToSingView", "${(value.lead_dur ?: 0L)} $time")
                            val rushToSingView = findViewById<RushBtnLayout>(R.id.rushToSingView)
                            rushToSingView.setTime(value.lead_dur ?: 0L, time)
                            isSetRushToSingView = true
                        }
                    }
                }
                findViewById<FakeBoldTextView>(R.id.tv_upload_desc).text = context.getString(R.string.The_song_is_upload_by, value.upload_desc)
                findViewById<FakeBoldTextView>(R.id.tv_singer_top_song_name).text = value.name
                findViewById<FakeBoldTextView>(R.id.tv_singer_top_nick_name).text = value.author
                // Shows progress through the game, for example round 2 of total_round 5 as "2/5".
                findViewById<FakeBoldTextView>(R.id.tv_singer_top_count).text = "${value.round}/${value.total_round}"
            } else {
                // No song: any intro or result animation is cancelled first so its delayed
                // runnables cannot re-show song panels over the pre-game panel.
                removeNextAni()
                findViewById<LinearLayout>(R.id.ll_rush_user).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_lrc_root).visibility = View.GONE
                findViewById<FakeBoldTextView>(R.id.tv_upload_desc).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_grabbing_songs_root).visibility = View.VISIBLE
                // Only managers get the start button; the click handler relies on this.
                if (RoomInstance.instance.isManager()) {
                    findViewById<RatioTextView>(R.id.tv_start_game).visibility = View.VISIBLE
                } else {
                    findViewById<RatioTextView>(R.id.tv_start_game).visibility = View.GONE
                }
                findViewById<FilletImageView>(R.id.ic_singer_top_tuning).visibility = View.GONE
            }
        }

    init {
        // The layout must be inflated before any findViewById below; the margins then replace the
        // layout's values with screen-scaled ones.
        View.inflate(context, R.layout.layout_ktv_rush_to_sing, this)
        (findViewById<LinearLayout>(R.id.ll_lrc_root).layoutParams as ConstraintLayout.LayoutParams).topMargin = sw100
        (findViewById<RatioConstraintLayout>(R.id.rcl_next_song).layoutParams as ConstraintLayout.LayoutParams).topMargin = sw100
        (findViewById<FrameLayout>(R.id.fl_grab_result).layoutParams as ConstraintLayout.LayoutParams).topMargin = sw175
        (findViewById<ImageView>(R.id.iv_nobody_grab).layoutParams as ConstraintLayout.LayoutParams).topMargin = swAvatar
        (findViewById<FakeBoldTextView>(R.id.tv_upload_desc).layoutParams as ConstraintLayout.LayoutParams).topMargin = sw400
        findViewById<FilletWebImageView>(R.id.win_rush_user_avatar).layoutParams.width = sw53
        (findViewById<LinearLayout>(R.id.ll_rush_user).layoutParams as ConstraintLayout.LayoutParams).topMargin = sw14
        findViewById<FakeBoldTextView>(R.id.tv_start_desc).setText(R.string.The_game_can_start_when_the_number)

        // Runs the setter with the shared room's current song; parentView is still null here, so
        // setSongMid in the setter has no effect.
        rushSongInfo = RoomSongInstance.instance.rushSongInfo
        findViewById<RatioTextView>(R.id.tv_start_game).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_end_singing).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_ktv_send_gift).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_ktv_score_column_rule).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_room_hint).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_rush_user).setOnClickListener(this)
        findViewById<FilletImageView>(R.id.ic_singer_top_tuning).setOnClickListener(this)
        downNextSongAni()
        // Grab request for the current rush_id and round; when the response carries a non-empty
        // "song" URL it is stored on the song object and downloaded, and an empty or missing URL
        // does nothing.
        findViewById<RushBtnLayout>(R.id.rushToSingView)?.onGrab = {
            parentView?.songApi?.rushToSing(RoomInstance.instance.roomId, rushSongInfo?.rush_id,
                    rushSongInfo?.round)?.mainThread()?.progressSubscribe({ jsonObject ->
                val url = jsonObject?.optString("song")
                if (url?.isNotEmpty() == true) {
                    rushSongInfo?.song = url
                    downSong()
                }
            }, context)
        }
        // Prefetch the two files startResultAnim plays, so they are usually local by the time a
        // round's result is shown.
        if (UseLoadResource.getFilePath(10014) == null) {
            UseLoadResource.loadResource2(10014)
        }

        if (UseLoadResource.getFilePath(10016) == null) {
            UseLoadResource.loadResource2(10016)
        }
    }

    /**
     * Callbacks from RoomSongInstance, registered on attach and removed on detach.
     */
    private var onRoomSongListener = object : RoomSongInstance.OnRushSongListener() {
        override fun setSong(info: RushSongInfo?) {
            rushSongInfo = info
        }

        // Start of a new song: the intro begins, singer highlighting is cleared on the mic views,
        // and lyrics are fetched in parallel.
        override fun startLoadingSong(info: RushSongInfo?) {
            super.startLoadingSong(info)
            startNextAni()
            setSongMid(null)
            downLoadSongWord(info)
        }

        // The grab outcome is known: the intro is cut short, the result animation plays and the
        // winner's mid is pushed to the mic views.
        override fun startAniSong(info: RushSongInfo?) {
            super.startAniSong(info)
            removeNextAni()
            startResultAnim()
            setSongMid(rushSongInfo?.member?.mid)
        }

        // If the intro is still pending but its lyric slide is not running, the 2000 ms wait is
        // skipped and the lyric panel is shown at once; if the slide is already running it is left
        // alone.
        override fun endLoadingSong(info: RushSongInfo?) {
            //当播放下一个准备动画未播完歌词已经返回
            if ((lrcRootAni == null || !lrcRootAni!!.isRunning) && isStartNextAni) {
                removeCallbacks(startNextViewRun)
                startNextView()
            }
        }

        override fun stopSong() {
            super.stopSong()
            findViewById<LinearLayout>(R.id.ll_lrc_root).visibility = View.GONE
        }
    }

    /**
     * Plays the grab outcome. Success (result == 1) shows the winner's avatar and name, text at
     * 120 ms and the row's return at 1300 ms; otherwise the nobody-grabbed text appears at 120 ms
     * and everything hides at 1500 ms. A Lottie file that is not local yet is only requested, so
     * that round shows no Lottie.
     */
    private fun startResultAnim() {
        isResultAnim = true
        findViewById<LinearLayout>(R.id.ll_rush_user).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_lrc_root).visibility = View.GONE
        findViewById<FakeBoldTextView>(R.id.tv_upload_desc).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_grab_result).visibility = View.VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_rush_user_name).visibility = View.GONE
        findViewById<TextView>(R.id.tv_grab_result_text).visibility = View.GONE
        if (rushSongInfo?.result == 1) {
            findViewById<FilletWebImageView>(R.id.win_rush_user_avatar).setImageURI(rushSongInfo?.member?.avatar)
            findViewById<TextView>(R.id.tv_grab_result_text).text = resources.getString(R.string.got_the_chance, rushSongInfo?.member?.name)
            UseLoadResource.loadResource1(10013, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(filePath: String?) {
                    RoomInstance.instance.playEffect(filePath, 10013)
                }

                override fun onError() {
                }
            })
            val filePath = UseLoadResource.getFilePath(10014)
            if (filePath != null) {
                LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_grab_result), filePath)
            } else {
                UseLoadResource.loadResource2(10014)
            }
            postDelayed(runnableResultText, 120)
            postDelayed(runnableResultEnd, 1300)
        } else {
            findViewById<TextView>(R.id.tv_grab_result_text).text = resources.getString(R.string.Nobody_grab_songs)
            UseLoadResource.loadResource1(10015, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(filePath: String?) {
                    RoomInstance.instance.playEffect(filePath, 10015)
                }

                override fun onError() {
                }
            })
            val filePath = UseLoadResource.getFilePath(10016)
            if (filePath != null) {
                LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_grab_result), filePath)
            } else {
                UseLoadResource.loadResource2(10016)
            }
            postDelayed(runnableResultFailed, 120)
            postDelayed(runnableResultFailedEnd, 1500)
        }
    }

    /**
     * Failure outcome, first step: show the message and the nobody-grabbed image.
     */
    val runnableResultFailed = Runnable {
        findViewById<TextView>(R.id.tv_grab_result_text).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_nobody_grab).visibility = View.VISIBLE
    }

    /**
     * Failure outcome, last step: hide the result layer and end the isResultAnim gate; the lyric
     * panel stays hidden here.
     */
    val runnableResultFailedEnd = Runnable {
        findViewById<ImageView>(R.id.iv_nobody_grab).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_grab_result).visibility = View.GONE
        findViewById<FakeBoldTextView>(R.id.tv_rush_user_name).visibility = View.VISIBLE
        isResultAnim = false
    }

    /**
     * Puts the singer row 1.42x larger and swAvatar lower, over the result area, ready for
     * runnableResultEnd to shrink it back.
     */
    val runnableResultText = Runnable {
        findViewById<TextView>(R.id.tv_grab_result_text).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_rush_user).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_rush_user).translationY = swAvatar.toFloat()
        findViewById<LinearLayout>(R.id.ll_rush_user).scaleX = 1.42f
        findViewById<LinearLayout>(R.id.ll_rush_user).scaleY = 1.42f
    }

    /**
     * All three animators run 200 ms together, so the listener on the scale-Y one marks the end of
     * the whole move.
     */
    val runnableResultEnd = Runnable {
        animTransY = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_rush_user), "translationY", swAvatar.toFloat(), 0f)
        animTransY?.duration = 200
        animTransY?.start()

        animScaleX = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_rush_user), "scaleX", 1.42f, 1f)
        animScaleX?.duration = 200
        animScaleX?.start()

        animScaleY = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_rush_user), "scaleY", 1.42f, 1f)
        animScaleY?.duration = 200
        animScaleY?.start()
        animScaleY?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Restores the song stage and clears isResultAnim so later setter calls may show these
            // views again.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.ll_lrc_root).visibility = View.VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_upload_desc).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_grab_result).visibility = View.GONE
                findViewById<FakeBoldTextView>(R.id.tv_rush_user_name).visibility = View.VISIBLE
                isResultAnim = false
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * Lyric-time callbacks from the music model; only the "setRushLrcTime" command is handled.
     */
    private var onAudioMixingListener = object : MusicModel.OnAudioMixingClass() {
        override fun updateDisplayLrc(cmd: String?, lrcId: Long?, total: Long?, cur: Long?, voiceVad: Int?) {
            when (cmd) {
                "setRushLrcTime" -> {
                    // The parent always gets the time divided by 1000, even for another round or
                    // when no lyrics are shown.
                    if (cur != null) {
                        parentView?.setCurTime(cur / 1000)
                    }
                    // Only times tagged with the current round, and only when lyrics are displayed
                    // (state 2), move the lyric cursor.
                    if (lrcId == rushSongInfo?.round) {
                        if (isShowLrc == 2) {
                            findViewById<LrcView>(R.id.lrcView)?.updateTime(cur ?: 0L)
                        }
                    }
                }
            }
        }

        // Ending the lyric display resets lyric state so the next song starts from state 0.
        override fun stopDisplayLrc(lrcId: Long?) {
            reset()
        }
    }

    /**
     * Downloads the lyric file only when no local copy exists for the URL; a null info gives an
     * empty URL. The listener holds the view and song weakly so a pending download does not keep a
     * detached view alive.
     */
    fun downLoadSongWord(info: RushSongInfo?) {
        if (SongUtils.getSongWordURLFromUrl(info?.lrc ?: "") == null) {
            isLrcDownError = false
            val weakView = WeakReference(this)
            val weakInfo = WeakReference(info)
            SongUtils.downLoadSongWordFromUrl(info?.lrc ?: "", object : FileDownloadListener() {

                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun completed(task: BaseDownloadTask) {
                    val view = weakView.get() ?: return
                    // only show the lyrics if they still belong to the current song
                    if (RoomSongInstance.instance.isEqualSong2(view.rushSongInfo, weakInfo.get())) {
                        // loadingLrcData acts only in state 0, so a download finishing after
                        // lyrics were already shown changes nothing.
                        view.loadingLrcData()
                    }
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    // After a failure loadingLrcData takes its no-lyrics path and sets state 3.
                    isLrcDownError = true
                    weakView.get()?.loadingLrcData()
                }

                override fun warn(task: BaseDownloadTask?) {
                }
            })
        }
    }

    /**
     * Parses the local lyric file, inserts up to two marker lines, hands the data to the LrcView
     * and moves it to the song's start. The loading text is hidden before the data check, so a
     * file with no entries leaves an empty lyric view and state unchanged.
     */
    fun showLrcData(wordURL: String, isInitialization: Boolean) {
        val lrcData = LrcLoadUtils.parse(File(wordURL))
        findViewById<FakeBoldTextView>(R.id.tv_lyrics_loading).visibility = View.GONE
        findViewById<LrcView>(R.id.lrcView).visibility = View.VISIBLE
        if (lrcData != null && lrcData.entrys != null && lrcData.entrys.isNotEmpty()) {
            val lead_lrc_offset = rushSongInfo?.lead_lrc_offset ?: 0L
            // Inserts a marker before the first line starting at or after lead_lrc_offset.
            // Example: offset 30000 with lines starting at 28000 and 31000 puts the marker at
            // index 1 with begin 30999 and end 31000. Lines without tones are skipped, and the
            // break keeps the loop from reading past the now-shifted list.
            if (lead_lrc_offset > 0) {
                val size = lrcData.entrys.size
                for (i in 0 until size) {
                    val it = lrcData.entrys.get(i)
                    if (it.tones != null && it.tones.isNotEmpty()) {
                        val begin = it.tones?.get(0)?.begin ?: 0L
                        if (begin >= lead_lrc_offset) {
                            val word = LrcEntryData.Tone()
                            word.status = 2
                            word.word = context.getString(R.string.Original_part)
                            word.begin = begin - 1
                            word.end = begin
                            val data = LrcEntryData(word)
                            //插入歌词
                            lrcData.entrys.add(i, data)
                            break
                        }
                    }
                }
            }
            // Same insertion for continue_lrc_offset, run on the list already holding the first
            // marker, so its index accounts for that shift.
            val continue_lrc_offset = rushSongInfo?.continue_lrc_offset ?: 0L
            if (continue_lrc_offset > 0) {
                val size = lrcData.entrys.size
                for (i in 0 until size) {
                    val it = lrcData.entrys.get(i)
                    if (it.tones != null && it.tones.isNotEmpty()) {
                        val begin = it.tones?.get(0)?.begin ?: 0L
                        if (begin >= continue_lrc_offset) {
                            val word = LrcEntryData.Tone()
                            word.status = 2
                            word.word = context.getString(R.string.Your_singing_part)
                            word.begin = begin - 1
                            word.end = begin
                            val data = LrcEntryData(word)
                            //插入歌词
                            lrcData.entrys.add(i, data)
                            break
                        }
                    }
                }
            }
            findViewById<LrcView>(R.id.lrcView)?.visibility = View.VISIBLE
            findViewById<LrcView>(R.id.lrcView)?.setLrcData(lrcData)
            // Total length is the continuation part plus 1000. Example: continue_dur 20000 and
            // continue_lrc_offset 60000 give 81000.
            with(rushSongInfo?.continue_dur ?: 0L) {
                val time = this + (rushSongInfo?.continue_lrc_offset ?: 0) + 1000
                findViewById<LrcView>(R.id.lrcView)?.setTotalDuration(time)
            }
            isShowLrc = 2
            // The parent gets the first line's start divided by 1000; if a marker landed at index
            // 0, that is the marker's begin, one less than the original first line's.
            if (lrcData.entrys?.get(0) != null && lrcData.entrys?.get(0)?.tones != null && lrcData.entrys?.get(0)?.tones?.isNotEmpty() == true) {
                val begin = lrcData.entrys?.get(0)?.tones?.get(0)?.begin ?: 0L
                val beginMillis = begin / 1000
                if (isInitialization)
                    parentView?.setClickTime(beginMillis, true)
            }
            // start from the later of start_offset and lead_lrc_offset
            val time2 = if ((rushSongInfo?.start_offset ?: 0L) > (rushSongInfo?.lead_lrc_offset
                            ?: 0L)) (rushSongInfo?.start_offset ?: 0L) else (rushSongInfo?.lead_lrc_offset
                    ?: 0L)
            findViewById<LrcView>(R.id.lrcView)?.updateTime(time2)

        }

    }

    /**
     * Entry point for showing lyrics, guarded by state 0 so repeated calls are harmless. A URL
     * with no local file shows the loading text and stays in state 0 so the download callback can
     * call again.
     */
    fun loadingLrcData() {
        if (isShowLrc == 0) {
            resetView()
            if (rushSongInfo?.lrc?.isNotEmpty() == true && !isLrcDownError) {
                SongUtils.getSongWordURLFromUrl(rushSongInfo?.lrc ?: "").let {
                    if (it == null) {
                        showEmptyLrc(context.getString(R.string.Lyrics_loading))
                    } else {
                        showLrcData(it, true)
                    }
                }


            } else {
                isShowLrc = 3
                showEmptyLrc(context.getString(R.string.No_lyrics))
            }
        }

    }

    fun showEmptyLrc(empty: String) {
        findViewById<FakeBoldTextView>(R.id.tv_lyrics_loading).text = empty
        findViewById<FakeBoldTextView>(R.id.tv_lyrics_loading).visibility = View.VISIBLE
        findViewById<LrcView>(R.id.lrcView).visibility = View.GONE
    }

    /**
     * Returns lyric and grab state to a fresh song and restores the pre-game description;
     * visibility of other panels is left to the setter.
     */
    fun reset() {
        findViewById<LrcView>(R.id.lrcView)?.reset()
        isShowLrc = 0
        isDownSonging = false
        isSetRushToSingView = false
        findViewById<FakeBoldTextView>(R.id.tv_start_desc).visibility = View.VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_start_desc).setText(R.string.The_game_can_start_when_the_number)

    }

    override fun onClick(v: View?) {
        // Clicks are handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when {
                v == findViewById<RatioTextView>(R.id.tv_start_game) -> {
                    val map = HashMap<String, Any>()
                    // Analytics type is 0 for isFangzhu() and 1 for other users allowed to start.
                    if (RoomInstance.instance.isFangzhu())
                        map["type"] = 0
                    else
                        map["type"] = 1
                    liveEvent("click", "games_start", map)
                    parentView?.songApi?.rushBegin(RoomInstance.instance.roomId)?.mainThread()?.progressSubscribe({
                    }, context)
                }
                v == findViewById<FilletTextView>(R.id.tv_end_singing) -> RoomHeartManager.instance.rushEnd(context, rushSongInfo?.rush_id, rushSongInfo?.round, 1)
                // Without a singer the event carries mid 0.
                v == findViewById<LinearLayout>(R.id.ll_ktv_send_gift) -> EventBus.getDefault().post(ClickUserGiftEvent(rushSongInfo?.member?.mid
                        ?: 0, "song_rush"))
                v == findViewById<ImageView>(R.id.iv_ktv_score_column_rule) -> HiyaBase.openActivityByUrl(context, LiveConfig.liveConfig.web_url_config?.rush_song_rule_url)
                // The context must be an Activity here and for the tuning sheet, or the cast
                // throws.
                v == findViewById<ImageView>(R.id.iv_room_hint) -> LiveRushUserAgreeSheet(context as Activity).showOption()
                v == findViewById<LinearLayout>(R.id.ll_rush_user) -> {
                    // Profile events are posted only for a positive mid.
                    if ((rushSongInfo?.member?.mid ?: 0L) > 0) {
                        EventBus.getDefault().post(ClickUserEvent(rushSongInfo?.member?.mid
                                ?: 0, ""))
                    }

                }
                v == findViewById<FilletImageView>(R.id.ic_singer_top_tuning) -> {
                    liveEvent("click", "settings_button")
                    LiveBottomSongTurningSheet(context as Activity).showOption()
                }
            }
        }
    }

    /**
     * Only starts a fetch of resource 10012, so a later startNextAni can find its local path; the
     * callbacks ignore the result.
     */
    fun downNextSongAni() {
        UseLoadResource.loadResource1(10012, object : SVGAUtil.OnDownloadComplete {
            override fun onComplete(filePath: String?) {
            }

            override fun onError() {
            }
        })
    }

    /**
     * Downloads the granted song URL (empty if none), clearing isDownSonging whether it completes
     * or fails.
     */
    fun downSong() {
        SongUtils.downLoadSongFromUrl(rushSongInfo?.song ?: "", object : FileDownloadListener() {

            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            }

            override fun completed(task: BaseDownloadTask) {
                isDownSonging = false
            }

            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                isDownSonging = false
            }

            override fun warn(task: BaseDownloadTask?) {
            }
        })
    }

    /**
     * Pushes the singer's mid, or null to clear it, to every KTVMicrophoneView2 among the parent's
     * godViews; without a parentView nothing happens.
     */
    fun setSongMid(mid: Long?) {
        if (parentView != null) {
            parentView?.godViews!!.forEach {
                if (it is KTVMicrophoneView2) {
                    it.songMid = mid
                }
            }
        }
    }

    /**
     * Intro timeline: at 0 the Lottie plays, at 120 ms the caption appears, at 2000 ms
     * startNextView shows the lyrics, and 400 ms later endNextRun clears the flag. If resource
     * 10012 is not local, only the fetch is started, but the 2000 ms step still runs.
     */
    fun startNextAni() {
        if (!isStartNextAni) {
            isStartNextAni = true
            val next = UseLoadResource.getFilePath(10012)
            if (next != null) {
                findViewById<LinearLayout>(R.id.ll_lrc_root)?.visibility = View.GONE
                findViewById<FakeBoldTextView>(R.id.tv_upload_desc).visibility = View.GONE
                findViewById<RatioTextView>(R.id.tv_next_song)?.visibility = View.GONE
                findViewById<RatioConstraintLayout>(R.id.rcl_next_song)?.visibility = View.VISIBLE
                LottieUtils.startLottieAnimation(findViewById<SafeLottieAnimationView>(R.id.lottie_next_song), next)
                postDelayed(startNextAniTextRun, 120)
            } else {
                downNextSongAni()
            }
            //事件请注意清理
            postDelayed(startNextViewRun, 2000)
        }
    }

    /**
     * Caption for the intro: round 1 or less (or unknown) gives "Games start", for example round 3
     * gives the upper-cased next-song text.
     */
    val startNextAniTextRun: Runnable by lazy {
        Runnable {

            if (rushSongInfo?.round ?: 0 <= 1) {
                findViewById<RatioTextView>(R.id.tv_next_song).text = resources.getString(R.string.Games_start)
            } else {
                findViewById<RatioTextView>(R.id.tv_next_song).text = context.getString(R.string.next_song).toUpperCase()
            }
            findViewById<RatioTextView>(R.id.tv_next_song).visibility = View.VISIBLE
        }
    }

    val startNextViewRun: Runnable by lazy {
        Runnable {
            startNextView()
        }
    }

    val endNextRun: Runnable by lazy {
        Runnable {
            isStartNextAni = false
        }
    }

    /**
     * Hides the intro and slides the lyric panel in from the screen's right edge, overshooting to
     * -sw50 before settling at 0 (on a 1080 px screen: 1080 to -144 to 0 in 400 ms).
     */
    fun startNextView() {
        findViewById<SafeLottieAnimationView>(R.id.lottie_next_song).clearAnimation()
        findViewById<RatioConstraintLayout>(R.id.rcl_next_song).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_lrc_root).visibility = View.VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_upload_desc).visibility = View.VISIBLE
        if (lrcRootAni == null) {
            lrcRootAni = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_lrc_root), "translationX", UIUtils.getScreenWidth().toFloat(), -sw50.toFloat(), 0f)
            lrcRootAni?.duration = 400
        }
        lrcRootAni?.start()
        postDelayed(endNextRun, 400)
    }

    /**
     * Cancels whichever animation phase is active, removing its pending runnables and animators,
     * and puts translated or scaled views back in their resting state so a later song starts from
     * a clean layout.
     */
    fun removeNextAni() {
        if (isStartNextAni) {
            removeCallbacks(startNextAniTextRun)
            removeCallbacks(startNextViewRun)
            removeCallbacks(endNextRun)
            lrcRootAni?.cancel()
            isStartNextAni = false
            findViewById<LinearLayout>(R.id.ll_lrc_root).translationX = 0f
        }
        if (isResultAnim) {
            removeCallbacks(runnableResultText)
            removeCallbacks(runnableResultEnd)
            removeCallbacks(runnableResultFailed)
            removeCallbacks(runnableResultFailedEnd)
            animTransY?.cancel()
            animScaleX?.cancel()
            animScaleY?.cancel()
            isResultAnim = false
            findViewById<FrameLayout>(R.id.fl_grab_result).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_nobody_grab).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_grab_result).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_rush_user_name).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_rush_user).translationY = 0f
            findViewById<LinearLayout>(R.id.ll_rush_user).scaleX = 1.0f
            findViewById<LinearLayout>(R.id.ll_rush_user).scaleY = 1.0f
        }
    }


    /**
     * A song that arrived while detached gets its lyrics fetched when no lyrics are loaded yet;
     * listener registration here pairs with removal in onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (RoomSongInstance.instance.rushSongInfo != null && isShowLrc == 0) {
            downLoadSongWord(RoomSongInstance.instance.rushSongInfo)
        }
        RoomSongInstance.instance.registerOnRushListener(onRoomSongListener)
        LiveVoiceModel.instance.musicModel.registerOnAudioMixingListener(onAudioMixingListener)
    }

    /**
     * Pending countdown ticks and animation runnables are dropped so none run against a detached
     * view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RoomSongInstance.instance.unregisterOnRushListener(onRoomSongListener)
        LiveVoiceModel.instance.musicModel.unregisterOnAudioMixingListener(onAudioMixingListener)
        removeCallbacks(startProgressRun)
        removeNextAni()
    }

    /**
     * One countdown tick: decrement, then updateStartProgress redraws and schedules the next tick.
     */
    val startProgressRun: Runnable by lazy {
        Runnable {
            startDuration -= 1
            updateStartProgress()
        }
    }

    /**
     * Starts the countdown. Example: startProgress(3) shows 3, then 2 and 1 one second apart, and
     * hides the text when it reaches 0.
     */
    fun startProgress(duration: Int) {
        startDuration = duration
        updateStartProgress()
    }

    /**
     * Stops the countdown and restores the default start description.
     */
    fun stopProgress() {
        findViewById<FakeBoldTextView>(R.id.tv_start_desc).visibility = View.VISIBLE
        removeCallbacks(startProgressRun)
        startDuration = 0
        findViewById<FakeBoldTextView>(R.id.tv_start_desc).setText(R.string.The_game_can_start_when_the_number)
    }

    /**
     * Removing the pending tick first keeps repeated startProgress calls from running two ticks
     * per second.
     */
    fun updateStartProgress() {
        removeCallbacks(startProgressRun)
        if (startDuration > 0) {
            findViewById<FakeBoldTextView>(R.id.tv_start_desc).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_start_desc).text = context.getString(R.string.The_game_will_start_after, startDuration.toString())
            postDelayed(startProgressRun, 1000)
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_start_desc).visibility = View.GONE
        }
    }

    fun resetView() {
    }

}

/*
 * Lays out a karaoke-room microphone panel: nine seat views placed on a grid scaled from a
 * 375-wide design, plus a singer area that holds either a song view or a rush-to-sing view.
 * setOpenRush chooses which singer view is shown, and the rush countdown start time is kept so a
 * view created later can resume it. Two posted runnables carry timed state: one ends a mic-switch
 * request after five seconds, the other ticks once per second and opens the pick sheet at the end
 * of each song section. Both are cancelled on detach.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.MicJson
import com.global.base.json.live.PkSongInfoJson
import com.global.base.json.live.RoomMic
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.Language2Util
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.UIUtils
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.mic.ktv.KtvRushToSingView
import com.global.live.ui.live.mic.ktv.KtvSongView
import com.global.live.ui.live.sheet.LivePickPickPickSheet
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.BaseParentSheet
import kotlin.math.roundToInt

class KTVMicrophoneParentView : BaseMicrophoneParentView, View.OnClickListener {
    var singRoomSingChange: ((singState: Int) -> Unit)? = null
    var onStartSong: ((SongSearchItemJson) -> Unit)? = null
    var onStopSong: (() -> Unit)? = null
    var onSongSay: (() -> Unit)? = null
    var onSongSay2: ((Int) -> Unit)? = null
    var onSet3D: ((SongSearchItemJson) -> Unit)? = null
    /**
     * Forwarded to the song view whenever it exists; addKtvSongView copies it into a newly created
     * song view.
     */
    var pk_song_info: PkSongInfoJson? = null
        set(value) {
            field = value
            ktvSongView?.pk_song_info = value
        }
    /**
     * Each size scales a 375-unit design width to the screen. For example, on a 1080 px screen
     * sw76 = 1080*76/375 = 218 after integer division, and sw6 = 17.28 as a float.
     */
    val sw76: Int by lazy { UIUtils.getScreenWidth() * 76 / 375 }
    val sw361: Int by lazy { UIUtils.getScreenWidth() * 361 / 375 }
    val microphoneWidth: Int by lazy { UIUtils.getScreenWidth() * 66 / 375 }
    val sw2: Float by lazy { UIUtils.getScreenWidth() * 2 / 375.0f }
    val sw4: Float by lazy { UIUtils.getScreenWidth() * 4 / 375.0f }
    val sw6: Float by lazy { UIUtils.getScreenWidth() * 6 / 375.0f }
    val sw12: Float by lazy { UIUtils.getScreenWidth() * 12 / 375.0f }
    val sw32: Float by lazy { UIUtils.getScreenWidth() * 32 / 375.0f }
    val sw36: Float by lazy { UIUtils.getScreenWidth() * 36 / 375.0f }
    val sw148: Float by lazy { UIUtils.getScreenWidth() * 148 / 375.0f }
    val sw82: Float by lazy { UIUtils.getScreenWidth() * 82 / 375.0f }
    val sw214: Float by lazy { UIUtils.getScreenWidth() * 214 / 375.0f }
    val sw280: Float by lazy { UIUtils.getScreenWidth() * 280 / 375.0f }
    val sw303: Float by lazy { UIUtils.getScreenWidth() * 303 / 375.0f }
    /**
     * Seat parts are sized as fixed fractions of microphoneWidth. On a 1080 px screen
     * microphoneWidth = 190, avatarWidth = 103 and avatarTop = 37.
     */
    val microphoneConfig: MicrophoneConfig by lazy {
        MicrophoneConfig().apply {
            width = this@KTVMicrophoneParentView.microphoneWidth
            microphoneWidth = (this@KTVMicrophoneParentView.microphoneWidth * 0.939393f).toInt()
            avatarWidth = (this@KTVMicrophoneParentView.microphoneWidth * 0.545454f).toInt()
            avatarTop = (this@KTVMicrophoneParentView.microphoneWidth * 0.196969).toInt()
            avatarCoverWidth = (this@KTVMicrophoneParentView.microphoneWidth * 0.818181f).toInt()
            avatarCoverTop = (this@KTVMicrophoneParentView.microphoneWidth * 0.060606).toInt()
            micOffWidth = UIUtils.dpToPx(20f)
            // Inside apply, this.microphoneWidth is the config's own field set above (0.939393 of
            // the seat width), not the outer view's width.
            micOffTop = (this.microphoneWidth * 0.484848f).toInt()
            micOffStart = (this.microphoneWidth * 0.469696f).toInt()
            emojiViewWidth = avatarWidth
            emojiViewTop = avatarTop


            switchMicWidth = (this@KTVMicrophoneParentView.microphoneWidth * 0.5454555f).toInt()
            // Centres the switch icon vertically on the avatar: avatarTop + avatarWidth/2 -
            // switchMicWidth/2.
            switchMicTop = avatarTop + avatarWidth / 2 - switchMicWidth / 2

            emptyWidth = avatarWidth
            emptyTop = avatarTop
            scoreboardTop = avatarTop + avatarWidth + dp8
            micHostTop = avatarTop + avatarWidth + dp8
            liveMicSong = avatarTop + avatarWidth - dp13
            lottieMicSongHeight = (this@KTVMicrophoneParentView.microphoneWidth * 0.81818f).toInt()
            nickTop = (this@KTVMicrophoneParentView.microphoneWidth * 0.545454f).toInt()
            ktvPositionTop = (this@KTVMicrophoneParentView.microphoneWidth * 0.863636f).toInt()

        }
    }
    /**
     * Time in milliseconds at which a rush countdown began. 0 means no countdown is running.
     */
    private var startRushTime = 0L
    private var curTime = 0L

    lateinit var flKtvPkViewBg: FrameLayout
    /**
     * No host seat exists here, so getHostAvatar also returns null.
     */
    override fun getHost(): BaseMicrophoneView? {
        return null
    }

    override fun getBoss(): BaseMicrophoneView? {
        return null
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById<View>(R.id.rl_avatar)
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById<View>(R.id.rl_avatar)
    }


    /**
     * Maps seat numbers 1 to 9 to x,y offsets in pixels.
     */
    var arrayP = HashMap<Int, FloatArray>()
    val songApi: SongApi by lazy { SongApi() }

    private var isOpenRush = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val startTime = System.currentTimeMillis()
        View.inflate(context, R.layout.layout_microphone_parent_ktv, this)
        flKtvPkViewBg = findViewById(R.id.flKtvPkViewBg)


        findViewById<ImageView>(R.id.iv_ktv_score_pk_rank).setOnClickListener(this)
        (findViewById<FrameLayout>(R.id.fl_god).layoutParams as ViewGroup.MarginLayoutParams).topMargin = sw76
        (findViewById<FrameLayout>(R.id.fl_god).layoutParams as ViewGroup.MarginLayoutParams).height = sw361
        val sing_god_rank_url = LiveConfig.liveConfig.song_config?.sing_god_rank_url
        // The rank button is made visible only when a rank URL is configured. Otherwise it keeps
        // the visibility given in the layout.
        if (!sing_god_rank_url.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_ktv_score_pk_rank).visibility = View.VISIBLE
        }
        LiveLogUtils.addStartTimeLog(this, System.currentTimeMillis() - startTime)
    }

    override fun initGod(mic_cnt: Int?) {
        val startTime = System.currentTimeMillis()
        if (Language2Util.isRtl()) {
            // Seat 1 sits at the far x offset, negated in RTL. Seats 2 to 5 form a left column and
            // seats 6 to 9 a right column, at scaled y values of 82, 148, 214 and 280.
            arrayP[1] = floatArrayOf(-sw303, 0f)
        } else {
            arrayP[1] = floatArrayOf(sw303, 0f)
        }
        arrayP[2] = floatArrayOf(sw6, sw82)

        arrayP[3] = floatArrayOf(sw6, sw148)
        arrayP[4] = floatArrayOf(sw6, sw214)
        arrayP[5] = floatArrayOf(sw6, sw280)

        arrayP[6] = floatArrayOf(sw303, sw82)
        arrayP[7] = floatArrayOf(sw303, sw148)
        arrayP[8] = floatArrayOf(sw303, sw214)
        arrayP[9] = floatArrayOf(sw303, sw280)

        godViews.clear()
        // Whenever mic_cnt is non-null, exactly nine seats are built; its value is not otherwise
        // read.
        if (mic_cnt != null) {
            for (i in 1 until 10) {
                val micImg = KTVMicrophoneView2(context)
                micImg.parentView = this
                micImg.initView(microphoneConfig)

                val params = (FrameLayout.LayoutParams(microphoneWidth, FrameLayout.LayoutParams.WRAP_CONTENT))
                // Only seat 1 uses START gravity, so it alone follows layout direction. The other
                // seats stay left-anchored.
                if (i != 1) {
                    params.gravity = Gravity.TOP or Gravity.LEFT
                } else {
                    params.gravity = Gravity.TOP or Gravity.START
                }
                micImg.layoutParams = params
                godViews.add(micImg)
                micImg.setData(MicJson(i))
                findViewById<FrameLayout>(R.id.fl_god).addView(micImg)
            }
        }
        if (godViews.isNotEmpty()) {
            LiveLogUtils.addStartTimeLog(godViews[0], System.currentTimeMillis() - startTime)
        }
    }


    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.iv_ktv_score_pk_rank) -> {
                HiyaBase.openActivityByUrl(context, LiveConfig.liveConfig.song_config?.sing_god_rank_url)
            }
        }
    }

    var isSwitchMic = false
        set(value) {
            field = value
        }
    /**
     * Timeout for a pending switch request: it clears the target and leaves switch mode.
     */
    val pkChangeMicRun = Runnable {
        switchMicMid = null
        setSwitchMic(false)
    }
    /**
     * On success the target is stored and the timeout is posted. The switchMicMid setter first
     * removes any pending timeout, so a repeated request restarts the five-second window.
     */
    fun pkChangeMic(target_mid: Long?) {
        songApi.pkApplyMic(
            RoomInstance.getInstance().roomId, target_mid).mainThread().progressSubscribe(
            {
                switchMicMid = target_mid
                postDelayed(pkChangeMicRun, 5 * 1000L)
            }, context)
    }

    /**
     * Acts only on a real change. It refreshes every seat with the current isSwitchMic and cancels
     * the pending timeout. The cast relies on initGod having filled godViews with
     * KTVMicrophoneView2.
     */
    var switchMicMid: Long? = null
        set(value) {
            if (field != value) {
                field = value
                godViews.forEachIndexed { index, baseMicrophoneView ->
                    (baseMicrophoneView as KTVMicrophoneView2).setKtvSwitchMic(isSwitchMic)
                }
                removeCallbacks(pkChangeMicRun)
            }
        }

    /**
     * Stops both runnables so they cannot fire after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(pkChangeMicRun)
        removeCallbacks(pickpickClick)
    }

    override fun setMicData(micRoomInfo: RoomMic?): Boolean {
        // A missing own seat counts as position 0, so both unseated users and position 1 leave
        // switch mode. Clearing switchMicMid refreshes the seats while isSwitchMic is still true.
        // The flag is then cleared without another refresh.
        val mePos = RoomInstance.getInstance().meMicJson?.pos ?: 0
        if (mePos <= 1) {
            if (isSwitchMic) {
                switchMicMid = null
                setSwitchMic(false, false)
            }
        }
        return super.setMicData(micRoomInfo)
    }

    fun setSwitchMic(switchMic: Boolean, update: Boolean = true) {
        // Does nothing when the value is unchanged. update=false changes only the flag.
        if (switchMic != isSwitchMic) {
            isSwitchMic = switchMic
            if (update) {
                godViews.forEachIndexed { index, baseMicrophoneView ->
                    (baseMicrophoneView as KTVMicrophoneView2).setKtvSwitchMic(switchMic)
                }
            }
        }
    }

    fun getCurTime(): Long {
        return curTime
    }

    fun setCurTime(curTime: Long) {
        this.curTime = curTime
    }

    fun resetSong() {
        removeCallbacks(pickpickClick)
    }

    /**
     * Runs only for listeners who are not the current singer and only while rush mode is off. With
     * haveWord the first prompt comes after 10 ticks. Otherwise it comes after
     * duration/section_count ticks; for example, begin 0, duration 180 and 4 sections give endTime
     * 45.
     */
    fun setClickTime(
        begin: Long,
        haveWord: Boolean = false,
    ) {
        if (!HiyaBase.isSelf(ktvSongView?.song?.mid)) {
            if (!RoomSongInstance.getInstance().isOpenRush) {
                pickpickClick.startTime = begin
                pickpickClick.allTime = RoomSongInstance.getInstance().song?.song?.duration ?: 0L
                if (haveWord) {
                    pickpickClick.endTime = (begin + 10)
                } else {
                    val sectionCount = LiveConfig.liveConfig.song_config?.section_count ?: 3
                    val averageTime: Float = (1f / sectionCount)
                    pickpickClick.endTime = begin + (pickpickClick.allTime * averageTime).toLong()
                }
                post(pickpickClick)
            }
        }
    }

    // Ticks once per second until endTime, then shows the pick sheet and moves on to the next section.
    private val pickpickClick = object : Runnable {

        var allTime = 0L
        var startTime = 0L
        var endTime = 0L

        override fun run() {
            if (startTime < endTime) {
                startTime++
                postDelayed(this, 1000)
            } else {
                // A sheet is opened only if none with this id is already showing. Its callback's
                // this is the runnable, so the callback stops the ticking.
                if ((BaseParentSheet.getSheetView(
                        (context as Activity),
                        R.id.id_pick_pick_pick_sheet) as LivePickPickPickSheet?) == null) {
                    LivePickPickPickSheet(context as Activity) {
                        removeCallbacks(this)
                    }.showOption()
                }

                // With allTime 180 and 4 sections starting at 0, the sheet opens at 45, 90, 135
                // and 180. At 180 the next endTime of 225 exceeds 180, so ticking stops.
                val sectionCount = LiveConfig.liveConfig.song_config?.section_count ?: 3
                val averageTime: Float = (1f / sectionCount)
                endTime = startTime + (allTime * averageTime).toLong()
                if (endTime > allTime) {
                    removeCallbacks(this)
                } else {
                    postDelayed(this, 1000)
                }
            }
        }
    }
    /**
     * At most one of these two views is held at a time. Each add method clears the singer
     * container and drops the other reference.
     */
    var ktvSongView: KtvSongView? = null
    var ktvRushToSingView: KtvRushToSingView? = null
    /**
     * Does nothing while a song view exists. The new view starts with dress3dStatus 2 and the
     * current pk_song_info.
     */
    fun addKtvSongView() {
        if (ktvSongView == null) {
            ktvRushToSingView = null
            findViewById<FrameLayout>(R.id.cl_singer).removeAllViews()
            ktvSongView = KtvSongView(context).apply {
                dress3dStatus = 2
            }
            ktvSongView?.parentView = this
            ktvSongView?.pk_song_info = pk_song_info
            findViewById<FrameLayout>(R.id.cl_singer)?.addView(ktvSongView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Also empties the PK background container. Any countdown still running resumes with its
     * remaining time.
     */
    fun addKtvRushToSingView() {
        if (ktvRushToSingView == null) {
            findViewById<FrameLayout>(R.id.cl_singer).removeAllViews()
            flKtvPkViewBg.removeAllViews()
            ktvSongView = null
            ktvRushToSingView = KtvRushToSingView(context)
            ktvRushToSingView?.parentView = this
            findViewById<FrameLayout>(R.id.cl_singer)?.addView(
                ktvRushToSingView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT))

            // Remaining countdown in milliseconds, used only from 500 to 5000 and rounded to whole
            // seconds. For example, 2600 ms gives 3, while 400 ms is skipped. A startRushTime of 0
            // gives a large negative value, which is also skipped.
            val nTime = startRushTime + 5000 - System.currentTimeMillis()
            if (nTime in 500..5000) {
                val time = (nTime / 1000.0).roundToInt()
                ktvRushToSingView?.startProgress(time)
            }
        }
    }

    public fun getStartRushTime(): Long {
        return startRushTime
    }

    public fun setStartRushTime(startRushTime: Long) {
        this.startRushTime = startRushTime
    }

    /**
     * With a rush view present the full 5-second countdown starts at once. Otherwise only the
     * start time is recorded, for addKtvRushToSingView to resume.
     */
    public fun startRushProgress() {
        if (ktvRushToSingView != null) {
            ktvRushToSingView?.startProgress(5)
        } else {
            startRushTime = System.currentTimeMillis()
        }
    }

    public fun stopRushProgress() {
        // Resetting to 0 means a rush view created later shows no countdown.
        startRushTime = 0
        if (ktvRushToSingView != null) {
            ktvRushToSingView?.stopProgress()
        }
    }

    /**
     * Stores the flag and swaps in the matching singer view.
     */
    public fun setOpenRush(isOpenRush: Boolean) {
        this.isOpenRush = isOpenRush
        if (isOpenRush) {
            addKtvRushToSingView()
        } else {
            addKtvSongView()
        }
    }

    public fun isOpenRush(): Boolean {
        return isOpenRush
    }

    /**
     * Volume updates also reach the song view when one is shown.
     */
    override fun onVolumeChanged(uids: List<Long>?) {
        super.onVolumeChanged(uids)
        ktvSongView?.onVolumeChanged(uids)
    }
}

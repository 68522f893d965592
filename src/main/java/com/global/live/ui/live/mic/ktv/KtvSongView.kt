/*
 * Renders the KTV singing strip of a live room: the current song's title, countdown, singer,
 * lyrics, intro countdown dots, score animations and the buttons for skipping, tuning, picking
 * songs and opening the playlist. State arrives through the `song` and `pk_song_info` setters,
 * which switch between empty, singing and PK layouts and create or remove a KtvPkView. A room-song
 * listener and an audio-mixing listener are registered on attach and unregistered on detach.
 * Mixing updates drive lyric time, the countdown, song stop and the throttled speaking callbacks.
 * `dress3dStatus` must be set to a new value before any lyric child views exist.
 */
package com.global.live.ui.live.mic.ktv

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.ext.addClickScale
import com.global.base.ext.dp2pxN
import com.global.base.ext.sw2pxN
import com.global.base.json.live.KtvScoreJson
import com.global.base.json.live.PkSongInfoJson
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.LottieUtils
import com.global.base.utils.SVGAUtil
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.room.utils.LiveUtils
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.agora.MusicModel
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.mic.KTVMicrophoneParentView
import com.global.live.ui.live.mic.KTVMicrophoneView2
import com.global.live.ui.live.mic.view.KtvPkView
import com.global.live.ui.live.mic.view.KtvPkViewBg
import com.global.live.ui.live.sheet.LiveBottomPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomPkPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomSongListSheet
import com.global.live.ui.live.sheet.LiveBottomSongPkListSheet
import com.global.live.ui.live.sheet.LiveBottomSongTurningSheet
import com.global.live.ui.live.sheet.LiveBottomSpecialPickSongSheet
import com.global.live.ui.live.sheet.LiveBottomSpecialPkPickSongSheet
import com.global.live.ui.live.sheet.LivePickPickPickSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.SongUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.RatioSafeLottieAnimationView
import com.global.live.widget.RtlImageView
import com.global.live.widget.SongAgreeSheet
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener

import io.agora.lrcview.LrcLoadUtils
import io.agora.lrcview.LrcView

import java.io.File
import java.lang.ref.WeakReference

import org.libpag.PAGFile

import rx.android.schedulers.AndroidSchedulers

/**
 * live 的歌曲状态
 */
class KtvSongView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
), View.OnClickListener {

    /**
     * Lazily converted pixel sizes; dp4 and dp6 size and space the intro countdown dots, while the
     * sw values cap the title width, set the score animation height and set the empty panel's top
     * margin.
     */
    val dp4   by lazy { dp2pxN(4) }

    val dp6   by lazy { dp2pxN(6) }

    val sw50  by lazy { sw2pxN(50) }
    val sw100 by lazy { sw2pxN(100) }
    val sw145 by lazy { sw2pxN(145) }
    /**
     * Time of the last onSongSay callback, used to space those callbacks at least 7 to 8 seconds
     * apart. It is reset to 0 for each new song, so the first voice report of a song fires
     * immediately.
     */
    var oldDressWebViewStatTime: Long = 0

    /**
     * Written each time onSongSay2 runs; nothing in this class reads it.
     */
    var oldDressWebViewStatTime2: Long = 0
    var av_singer: AvatarView? = null
    /**
     * Owner that receives start, stop, 3D, timing and speaking callbacks; every use is null-safe,
     * so a detached strip simply skips them.
     */
    var parentView: KTVMicrophoneParentView? = null

    /**
     * Wires the five clickable controls to onClick and hides the choose-count badge in song-PK
     * rooms. It also pushes the empty-song panel down by sw145.
     */
    init {
        inflate(context, R.layout.layout_ktv_song, this)
        val ic_singer_top_cut_song = findViewById<ImageView>(R.id.ic_singer_top_cut_song)
        ic_singer_top_cut_song.setOnClickListener(this)
        findViewById<ImageView>(R.id.ic_singer_top_tuning).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_singer_top_singer).setOnClickListener(this)
        findViewById<RtlImageView>(R.id.iv_wait_song).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_choose_a_song).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_choose_a_song).addClickScale()
        if (RoomInstance.getInstance().isSongPk()) {
            findViewById<FakeBoldTextView>(R.id.tv_singer_top_choose_count).visibility =
                View.GONE
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_singer_top_choose_count).visibility =
                View.VISIBLE
        }

        (findViewById<LinearLayout>(R.id.ll_mic_song_empty).layoutParams as ConstraintLayout.LayoutParams).topMargin =
            sw145
    }

    /**
     * Setting a song that differs, by isEqualSong, from the previous one resets lyrics and timers
     * before the new value is stored. It then reports a stop when the song is null or has no inner
     * song. Otherwise it calls onSet3D on the first assignment or onStartSong on later ones, and
     * starts the 2-second speaking-report loop.
     */
    var song: SongSearchItemJson? = null
        @SuppressLint("SetTextI18n")
        set(song) {
            val old = field
            val equal = RoomSongInstance.getInstance().isEqualSong(old, song)
            if (!equal) {
                reset()
                if (song == null || song.song == null) {
                    if (parentView?.onStopSong != null) {
                        parentView?.onStopSong?.invoke()
                    }
                } else {
                    oldDressWebViewStatTime = 0
                    if (isFirstLoad) {
                        if (parentView?.onSet3D != null) {
                            parentView?.onSet3D?.invoke(song)
                        }
                    } else {
                        if (parentView?.onStartSong != null) {
                            parentView?.onStartSong?.invoke(song)
                        }
                    }
                    postDelayed(runDressWebViewStat2, 2000)
                }
            }
            // Tell every KTVMicrophoneView2 seat which user is singing whenever the singer id
            // changes, including when it changes to null.
            if (song?.mid != old?.mid) {
                parentView?.let {
                    for (openGodViewBase in it.godViews!!) {
                        if (openGodViewBase is KTVMicrophoneView2) {
                            openGodViewBase.songMid = song?.mid
                        }
                    }
                }
            }
            // The field is stored only after reset and the callbacks, so everything above still
            // sees the previous song through `field`.
            field = song
            if (song?.song != null) {
                // A pkStart below 1 means no PK round is running; only then does this view own the
                // empty panel and the singer button, because during PK the KtvPkView covers that
                // area.
                if ((ktvPkView?.pkStart ?: 0) < 1) {
                    findViewById<LinearLayout>(R.id.ll_mic_song_empty).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_singer_top_singer).visibility = View.VISIBLE
                }
                findViewById<FrameLayout>(R.id.ll_singer_value).visibility = View.VISIBLE
                findViewById<FilletLinearLayout>(R.id.fll_singer_top_left).visibility = View.VISIBLE

                // The local user's own song gets the singer controls (skip and tuning); anyone
                // else gets objectiveState, where only a manager or PK host may skip.
                if (HiyaBase.isSelf(song.mid)) {

                    mainState()
                } else {
                    objectiveState()
                }
                // Lyrics load here only while RoomSongInstance has no song in its start phase;
                // otherwise stopLoadingState loads them once loading ends.
                val startSong1 = RoomSongInstance.getInstance().startSong
                if (startSong1?.song == null) {
                    loadingLrcData()
                }
            } else {
                clearNoteAnimation()
                findViewById<FrameLayout>(R.id.ll_singer_value).visibility = View.INVISIBLE
                tv_singer_top_song_time?.visibility = View.GONE

                // Without PK the empty panel and singer button return; during PK only the skip and
                // tuning buttons are hidden and the left info stays visible.
                if ((ktvPkView?.pkStart ?: 0) < 1) {
                    findViewById<LinearLayout>(R.id.ll_mic_song_empty).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(R.id.iv_singer_top_singer).visibility =
                        View.INVISIBLE
                    findViewById<FilletLinearLayout>(R.id.fll_singer_top_left).visibility =
                        View.GONE
                } else {
                    findViewById<ImageView>(R.id.ic_singer_top_cut_song).visibility =
                        View.GONE
                    findViewById<ImageView>(R.id.ic_singer_top_tuning).visibility =
                        View.GONE
                    findViewById<FilletLinearLayout>(R.id.fll_singer_top_left).visibility =
                        View.VISIBLE
                }
            }
            ktvPkView?.song = song
            updateChooseCount()
            // After the first assignment, later new songs go through onStartSong instead of
            // onSet3D.
            isFirstLoad = false
        }

    fun clearNoteAnimation() {
    }

    /**
     * Any change of PK status, including from or to null, first calls setSwitchMic(false) on the
     * parent. A status above 0 means PK mode: the singer button and empty panel are hidden and one
     * KtvPkView plus its background are created. Both are created only if none exists yet, so
     * repeated updates reuse them. A status of 0 or null removes both.
     */
    var pk_song_info: PkSongInfoJson? = null
        @SuppressLint("SetTextI18n")
        set(pk_song_info) {
            if (field?.status != pk_song_info?.status) {
                parentView?.setSwitchMic(false)
            }
            field = pk_song_info
            if ((pk_song_info?.status ?: 0) > 0) {
                findViewById<ImageView>(R.id.iv_singer_top_singer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_mic_song_empty).visibility = View.GONE
                if (ktvPkView == null) {
                    findViewById<FrameLayout>(R.id.flKtvPkView).removeAllViews()
                    parentView?.flKtvPkViewBg?.removeAllViews()
                    //创建PKView
                    val ktvPkView = KtvPkView(context)
                    this.ktvPkView = ktvPkView
                    ktvPkView.chooseASong = { chooseAsong() }
                    findViewById<FrameLayout>(R.id.flKtvPkView).addView(
                        ktvPkView,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    parentView?.flKtvPkViewBg?.addView(
                        KtvPkViewBg(context), FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            } else {
                //清除ktvPKView
                if (ktvPkView != null) {
                    findViewById<FrameLayout>(R.id.flKtvPkView).removeAllViews()
                    ktvPkView = null
                    parentView?.flKtvPkViewBg?.removeAllViews()
                }
            }
            // Forward the new info to the PK view if one exists and give each seat view its own
            // entry from pk_song_map, looked up by its mic position; a missing map or position
            // yields null.
            ktvPkView?.pk_song_info = pk_song_info
            if (parentView?.godViews?.isNotEmpty() == true) {
                for (view in parentView?.godViews!!) {
                    // The cast assumes every god view is a KTVMicrophoneView2.
                    val kTVMicrophoneView2 = view as KTVMicrophoneView2
                    kTVMicrophoneView2.pkSongMapJson = 
                        pk_song_info?.pk_song_map?.get(view.micJson?.pos)
                    
                }
            }
        }

    var ktvPkView: KtvPkView? = null
    /**
     * The agreement sheet is shown until the common preference key_is_show_song_use_agree reads
     * true. Its confirm callback continues to clickSing, just like the direct path.
     */
    fun chooseAsong() {
        if (!AppInstances.getCommonPreference()
                .getBoolean("key_is_show_song_use_agree", false)
        ) {
            SongAgreeSheet(
                context as Activity, 2,
                {
                    //点击选择歌曲
                    clickSing()
                }
            ).showOption()
        } else {
            clickSing()
        }
    }

    /**
     * Picks the pick-song sheet: the PK variants in song-PK rooms, the normal ones otherwise, and
     * the Special variants only when song_config exists and egypt_user is true. A user who is not
     * on a mic is first sent through liveForceUpMic, with the same sheet choice run in its
     * callback. The choose_song click event is logged in every case, right after the sheet or mic
     * request is started.
     */
    private fun clickSing() {
        if (RoomInstance.getInstance().isSongPk()) {
            if (RoomInstance.getInstance().isInMic()) {
                val song_config = LiveConfig.liveConfig.song_config
                if (song_config != null) {
                    if (song_config.egypt_user == true) {
                        LiveBottomSpecialPkPickSongSheet(context as Activity).showOption()
                    } else {
                        LiveBottomPkPickSongSheet(context as Activity).showOption()
                    }
                } else {
                    LiveBottomPkPickSongSheet(context as Activity).showOption()
                }
            } else {
                RoomHeartManager.getInstance()
                    .liveForceUpMic(0, "choose_song", null) {
                        //点击选歌
                        val song_config = LiveConfig.liveConfig.song_config
                        if (song_config != null) {
                            if (song_config.egypt_user == true) {
                                LiveBottomSpecialPkPickSongSheet(context as Activity).showOption()
                            } else {
                                LiveBottomPkPickSongSheet(context as Activity).showOption()
                            }
                        } else {
                            LiveBottomPkPickSongSheet(context as Activity).showOption()
                        }
                    }
            }
        } else {
            if (RoomInstance.getInstance().isInMic()) {
                //点击选歌
                val song_config = LiveConfig.liveConfig.song_config
                if (song_config != null) {
                    if (song_config.egypt_user == true) {
                        LiveBottomSpecialPickSongSheet(context as Activity).showOption()
                    } else {
                        LiveBottomPickSongSheet(context as Activity).showOption()
                    }
                } else {
                    LiveBottomPickSongSheet(context as Activity).showOption()
                }
            } else {
                RoomHeartManager.getInstance()
                    .liveForceUpMic(0, "choose_song", null) {
                        //点击选歌
                        val song_config = LiveConfig.liveConfig.song_config
                        if (song_config != null) {
                            if (song_config.egypt_user == true) {
                                LiveBottomSpecialPickSongSheet(context as Activity).showOption()
                            } else {
                                LiveBottomPickSongSheet(context as Activity).showOption()
                            }
                        } else {
                            LiveBottomPickSongSheet(context as Activity).showOption()
                        }
                    }
            }
        }
        val map = HashMap<String, Any?>()
        map["room_id"] = RoomInstance.getInstance().roomId
        liveEvent(context!!, "click", "choose_song", map)
    }
    /**
     * Seconds left on the intro dot countdown; -1 means idle. Dots are created when this is set to
     * 4 in showLrcData.
     */
    var loadingSongNum = -1
    /**
     * Runs once per second. With 4 it recolors dot index 4 to 30% white, then index 3, 2 and 1 on
     * later ticks. When the count reaches 0 it hides and clears all dots and the count ends at -1,
     * about five seconds after the first dot was drawn.
     */
    private val loadingSongRun: Runnable = object : Runnable {
        override fun run() {
            if (loadingSongNum <= 0) {
                fl_singer_top_loading?.visibility = INVISIBLE
                fl_singer_top_loading?.removeAllViews()
            } else {
                val count =
                    fl_singer_top_loading?.childCount ?: 0
                if (count > loadingSongNum) {
                    val childAt1 =
                        fl_singer_top_loading?.getChildAt(loadingSongNum)
                    if (childAt1 != null) (childAt1 as FilletTextView).filletViewModel.setFillColor(
                        ContextCompat.getColor(
                            context, R.color.live_white_30
                        )
                    )
                }
                // The next tick is posted on lrcView, so nothing is rescheduled when no lyric view
                // is bound.
                lrcView?.postDelayed(this, 1000)
            }
            loadingSongNum--
        }
    }

    /**
     * 重置歌曲
     */
    fun reset() {
        clearNoteAnimation()
        lrcView?.reset()
        parentView?.resetSong()
        val sheetView =
            BaseParentSheet.getSheetView(context as Activity, R.id.id_pick_pick_pick_sheet)
        if (sheetView != null) {
            (sheetView as LivePickPickPickSheet).dismiss()
        }
        isShowLrc = 0
        removeCallbacks(runDressWebViewStat2)
    }

    /**
     * These references point into whichever lyric layout dress3dStatus last inflated and stay null
     * until then.
     */
    var fl_lrcView: ViewGroup? = null
    var tv_singer_top_song_time: TextView? = null
    var tv_singer_top_song_name: MarqueeTextView? = null
    var tv_singer_name: TextView? = null
    var fl_singer_top_loading: ViewGroup? = null
    var lrcViewBg: View? = null
    var lrcView: LrcView? = null
    var tv_lyrics_loading: TextView? = null
    var lottieAnimationScore: RatioSafeLottieAnimationView? = null
    var ll_combo_time: LinearLayout? = null
    var ll_root_combo_time: View? = null
    var pag_say_bg: MyPAGView? = null
    /**
     * Fills the title as "name - author", using empty text for missing parts, and fills the
     * remaining duration text. The title width is fixed to the measured text width plus 1 px,
     * capped at sw100; for example, a title measuring 40 px gets 41 px. Marquee scrolling turns on
     * only after 3 seconds, so the start of the title is shown first. It also sets the singer
     * avatar and nickname and starts the looping speaking PAG animation.
     */
    fun resetView() {
        fl_singer_top_loading?.removeAllViews()
        var song_name = if (song?.song?.name == null) "" else song?.song?.name
        val author = if (song?.song?.author == null) "" else song?.song?.author
        song_name += " - $author"
        tv_singer_top_song_name?.setText(song_name)
        tv_singer_top_song_time?.setText(NumberUtils.getCountdownString3(song?.song?.duration ?: 0L))
        tv_singer_top_song_name?.setEllipsize(null)
        var width = DrawTextUtils.getTextWidth(
            tv_singer_top_song_name?.paint,
            song_name
        ).toInt()
        if (width > sw100) {
            width = sw100
        } else {
            width += 1
        }
        val layoutParams = tv_singer_top_song_name?.getLayoutParams()
        layoutParams?.width = width
        tv_singer_top_song_name?.requestLayout()

        av_singer?.setAvatar(song?.avatar)
        tv_singer_name?.text = song?.nickname
        tv_singer_name?.visibility = VISIBLE
        val pagFile = PAGFile.Load(context.assets, "anim/livenew/说话中.pag")
        pag_say_bg?.setComposition(pagFile)
        // A repeat count of 0 makes the PAG file loop until stopped.
        pag_say_bg?.setRepeatCount(0)
        pag_say_bg?.play()
        removeCallbacks(ellipsizeRemindProgressRun)
        postDelayed(ellipsizeRemindProgressRun, 3000)
    }

    /**
     * Delayed by resetView, and cancelled and re-posted on each call, so only the latest title
     * starts scrolling.
     */
    val ellipsizeRemindProgressRun = Runnable { tv_singer_top_song_name?.setEllipsize(TextUtils.TruncateAt.MARQUEE) }

    /**
     * Shows the song's choose_count, capped at the text "99": 42 shows "42", 150 shows "99", and
     * no song shows "0". The badge is hidden in song-PK rooms.
     */
    fun updateChooseCount() {
        if (RoomInstance.getInstance().isSongPk()) {
            findViewById<FakeBoldTextView>(R.id.tv_singer_top_choose_count).visibility =
                View.GONE
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_singer_top_choose_count).visibility =
                View.VISIBLE
        }
        val choose_count = song?.choose_count ?: 0
        if (choose_count > 99) {
            findViewById<FakeBoldTextView>(R.id.tv_singer_top_choose_count).text = "99"
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_singer_top_choose_count).text = choose_count.toString()
        }
    }

    /**
     * 歌曲相关变量
     */
    var isFirstLoad = true
    var isShowLrc = 0 // 0 加载中 2成功加载词文件 3无歌词
    var isLrcDownError = false
    /**
     * Built on first use and reused: fades the combo counter from opaque to transparent in 250 ms.
     */
    val hideComboTimeAnimRun: Runnable by lazy {
        Runnable {
            if (animOutComboTimeAlpha == null) {
                animOutComboTimeAlpha = ObjectAnimator.ofFloat(ll_root_combo_time,
                    "alpha",
                    1f,
                    0f
                ).apply {
                    duration = 250
                }
            }
            animOutComboTimeAlpha?.start()
        }
    }
    var animInComboTimeAlpha: ObjectAnimator? = null
    var animOutComboTimeAlpha: ObjectAnimator? = null

    /**
     * 歌词操作相关
     */
    fun showLrcData(wordURL: String, isInitialization: Boolean) {
        val file = File(wordURL)
        val lrcSentenceEntryList = LrcLoadUtils.parse(file)
        if (lrcSentenceEntryList?.entrys == null || lrcSentenceEntryList.entrys.isEmpty()) {
            showEmptyLrc(getContext().getString(R.string.No_lyrics))
            return
        }
        lrcView?.visibility = VISIBLE
        lrcViewBg?.visibility = VISIBLE
        tv_lyrics_loading?.visibility = GONE
        lrcView?.setLrcData(lrcSentenceEntryList)
        // The song's duration is in seconds and the lyric view expects milliseconds, hence the
        // factor of 1000.
        lrcView?.setTotalDuration((song?.song?.duration ?: 0L) * 1000)
        isShowLrc = 2
        if (lrcSentenceEntryList.entrys[0]?.tones?.isNotEmpty() == true) {
            val firstMillis = lrcSentenceEntryList.entrys?.get(0)?.tones?.get(0)?.begin ?: 0L
            val firstSecond = firstMillis / 1000
            // The click time is set only on the initial load, not on later redraws.
            if (isInitialization) {
                parentView?.setClickTime(firstSecond, true)
            }
            if (HiyaBase.isSelf(song?.mid)) {
                if (firstSecond >= 5) {
                    loadingSongNum = 4
                    fl_singer_top_loading?.visibility = VISIBLE
                    var i = 0
                    // The loop runs for i = 0..4, adding five small round dots of dp6 with dp4
                    // margins.
                    while (i <= loadingSongNum) {
                        val filletTextView = FilletTextView(context)
                        val layoutParams = LinearLayout.LayoutParams(dp6, dp6)
                        filletTextView.filletViewModel.setFillColor(
                            ContextCompat.getColor(
                                getContext(), R.color.CC_59
                            )
                        )
                        filletTextView.filletViewModel.radiusMatch = 1
                        layoutParams.setMargins(dp4, dp4, dp4, dp4)
                        fl_singer_top_loading?.addView(filletTextView, layoutParams)
                        i++
                    }
                    postDelayed(loadingSongRun, 1000)
                } else {
                    fl_singer_top_loading?.visibility = GONE
                }
            } else {
                // For listeners the dot area is made visible but gets no dots from this branch.
                fl_singer_top_loading?.visibility = VISIBLE
            }
        } else {
            fl_singer_top_loading?.visibility = GONE
            if (isInitialization) {
                parentView?.setClickTime(parentView?.getCurTime() ?: 0L)
            }
        }
    }

    /**
     * Runs only while isShowLrc is 0, so repeated calls after a success (2) or a no-lyrics result
     * (3) do nothing until reset. Lyrics are read from a local file found by SongUtils. If the
     * file is not there yet, "loading" is shown and isShowLrc stays 0, so a later call (for
     * example from the download callback) tries again. A song without lrc_url, or one whose
     * download failed, ends at 3.
     */
    fun loadingLrcData() {
        if (isShowLrc == 0) {
            removeCallbacks(loadingSongRun)
            resetView()
            val hasSongWord = !song?.song?.lrc_url.isNullOrEmpty() && !isLrcDownError
            if (hasSongWord) {
                val songWordURL = SongUtils.getSongWordURL(song!!)
                if (songWordURL == null) {
                    showEmptyLrc(getContext().getString(R.string.Lyrics_loading))
                } else {
                    showLrcData(songWordURL, true)
                }
            } else {
                isShowLrc = 3
                showEmptyLrc(getContext().getString(R.string.No_lyrics))
            }
        }
    }

    /**
     * Hides the lyrics and dots and shows the given message instead. The parent's click time is
     * set to the current play time, since there is no first lyric time to use.
     */
    fun showEmptyLrc(empty: String) {
        fl_singer_top_loading?.visibility = INVISIBLE
        lrcView?.visibility = INVISIBLE
        lrcViewBg?.visibility = INVISIBLE
        parentView?.setClickTime(parentView?.getCurTime() ?: 0L)
        tv_lyrics_loading?.text = empty
        tv_lyrics_loading?.visibility = VISIBLE
    }

    /**
     * Starts a download only when no local lyric file exists. The callbacks hold the view and song
     * weakly and reload lyrics only if the view still shows the same song. An error sets
     * isLrcDownError first, so that reload ends in "No lyrics" instead of "loading".
     */
    fun downLoadSongWord(song: SongSearchItemJson?) {
        val songWordURL = SongUtils.getSongWordURL(song!!)
        if (songWordURL == null) {
            isLrcDownError = false
            val weakView = WeakReference(this)
            val weakSong = WeakReference(song)
            SongUtils.downLoadSongWord(
                song.song!!,
                object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun completed(task: BaseDownloadTask?) {
                        val view = weakView.get() ?: return
                        // A download that finishes after the song changed is ignored.
                        if (RoomSongInstance.getInstance().isEqualSong(view.song, weakSong.get())) {
                            view.loadingLrcData()
                        }
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        isLrcDownError = true
                        val view = weakView.get() ?: return
                        if (RoomSongInstance.getInstance().isEqualSong(view.song, weakSong.get())) {
                            view.loadingLrcData()
                        }
                    }

                    override fun warn(task: BaseDownloadTask?) {}
                }
            )
        }
    }

    /**
     * 歌曲状态信息刷新
     */
    /** 开始状态  */
    fun mainState() {
        findViewById<ImageView>(R.id.ic_singer_top_cut_song).visibility = VISIBLE
        findViewById<ImageView>(R.id.ic_singer_top_tuning).visibility = VISIBLE
        val equal = RoomSongInstance.getInstance().isEqualSong(
            RoomSongInstance.getInstance().startSong, song
        )
        if (!equal) {
            tv_singer_top_song_time?.visibility = VISIBLE
            fl_lrcView?.visibility = VISIBLE
            clearNoteAnimation()
        } else {
            loadingState()
        }
    }

    /** 其他人状态  */
    fun objectiveState() {
        var handled = false
        if ((ktvPkView?.pkStart ?: 0) > 0) {
            val meMicJson = RoomInstance.getInstance().meMicJson
            if (meMicJson != null && meMicJson.isHost(
                    RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type
                )
            ) {
                findViewById<ImageView>(R.id.ic_singer_top_cut_song).visibility = VISIBLE
                handled = true
            }
        }
        if (!handled) {
            if ((ktvPkView?.pkStart ?: 0) < 1 && RoomInstance.getInstance().isManager()) {
                findViewById<ImageView>(R.id.ic_singer_top_cut_song).visibility = VISIBLE
            } else {
                findViewById<ImageView>(R.id.ic_singer_top_cut_song).visibility = GONE
            }
        }
        tv_singer_top_song_time?.visibility = VISIBLE
        findViewById<ImageView>(R.id.ic_singer_top_tuning).visibility = GONE
        val equal = RoomSongInstance.getInstance().isEqualSong(
            RoomSongInstance.getInstance().startSong, song
        )
        if (!equal) {
            fl_lrcView?.visibility = VISIBLE
        } else {
            loadingState()
        }
    }

    /** 倒计时状态  */
    fun loadingState() {
        clearNoteAnimation()
        fl_lrcView?.visibility = INVISIBLE
        tv_singer_top_song_time?.visibility = INVISIBLE
    }

    // 切换歌词区域的布局样式，1 与其他值各用一套布局
    var dress3dStatus = 0
        set(value) {
            if (field != value) {
                findViewById<FrameLayout>(R.id.ll_singer_value).removeAllViews()
                lottieAnimationScore?.cancelAnimation()
                if (value == 1) {
                    val lrcLayout = LayoutInflater.from(context)
                        .inflate(R.layout.layout_microphone_parent_ktv_lrc1, null) as ViewGroup
                    fl_lrcView = lrcLayout
                    findViewById<FrameLayout>(R.id.ll_singer_value).addView(
                        lrcLayout,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    tv_singer_top_song_name = fl_lrcView?.findViewById(R.id.tv_singer_top_song_name)
                    tv_singer_top_song_time = fl_lrcView?.findViewById(R.id.tv_singer_top_song_time)
                    fl_singer_top_loading = fl_lrcView?.findViewById(R.id.fl_singer_top_loading)
                    lrcViewBg = fl_lrcView?.findViewById(R.id.lrcViewBg)
                    lrcView = fl_lrcView?.findViewById(R.id.lrcView)
                    tv_lyrics_loading = fl_lrcView?.findViewById(R.id.tv_lyrics_loading)
                    lottieAnimationScore = fl_lrcView?.findViewById(R.id.lottieAnimationScore)
                    ll_combo_time = fl_lrcView?.findViewById(R.id.ll_combo_time)
                    ll_root_combo_time = fl_lrcView?.findViewById(R.id.ll_root_combo_time)
                    tv_singer_top_song_name?.setMarqueeSpeed(6f)
                    // Only lrc2 binds the speaking animation, avatar and singer name views; lrc1
                    // leaves those references unchanged.
                    lrcView?.isDrawTop = false
                } else {
                    val lrcLayout = LayoutInflater.from(context)
                        .inflate(R.layout.layout_microphone_parent_ktv_lrc2, null) as ViewGroup
                    fl_lrcView = lrcLayout
                    findViewById<FrameLayout>(R.id.ll_singer_value).addView(
                        lrcLayout,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    tv_singer_top_song_name = fl_lrcView?.findViewById(R.id.tv_singer_top_song_name)
                    tv_singer_top_song_time = fl_lrcView?.findViewById(R.id.tv_singer_top_song_time)
                    fl_singer_top_loading = fl_lrcView?.findViewById(R.id.fl_singer_top_loading)
                    lrcViewBg = fl_lrcView?.findViewById(R.id.lrcViewBg)
                    lrcView = fl_lrcView?.findViewById(R.id.lrcView)
                    tv_lyrics_loading = fl_lrcView?.findViewById(R.id.tv_lyrics_loading)
                    lottieAnimationScore = fl_lrcView?.findViewById(R.id.lottieAnimationScore)
                    ll_combo_time = fl_lrcView?.findViewById(R.id.ll_combo_time)
                    ll_root_combo_time = fl_lrcView?.findViewById(R.id.ll_root_combo_time)
                    pag_say_bg = fl_lrcView?.findViewById(R.id.pag_say_bg)
                    av_singer = fl_lrcView?.findViewById(R.id.av_singer)
                    tv_singer_name = fl_lrcView?.findViewById(R.id.tv_singer_name)
                    lrcView?.isDrawTop = true
                }
                lottieAnimationScore?.layoutParams?.height = sw50
                resetView()
            }
            field = value
        }

    /**
     * When a score animation ends, both it and the combo counter are hidden.
     */
    private val scoreAnimListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            lottieAnimationScore?.visibility = GONE
            ll_root_combo_time?.visibility = GONE
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * lottie 等级特效相关
     */
    @SuppressLint("SetTextI18n")
    fun showScoreLottie(path: String?, combo_times: Int) {
        if (lottieAnimationScore != null) {
            lottieAnimationScore?.cancelAnimation()
            lottieAnimationScore?.visibility = VISIBLE
            animInComboTimeAlpha?.cancel()
            animOutComboTimeAlpha?.cancel()
            lottieAnimationScore?.removeAnimatorListener(scoreAnimListener)
            lottieAnimationScore?.addAnimatorListener(scoreAnimListener)
            LottieUtils.startLottieAnimation(lottieAnimationScore!!, path)
            if (combo_times > 0) {
                ll_root_combo_time?.visibility = VISIBLE
                if (animInComboTimeAlpha == null) {
                    animInComboTimeAlpha =
                        ObjectAnimator.ofFloat(ll_root_combo_time, "alpha", 0.5f, 1f)
                    animInComboTimeAlpha?.duration = 150
                }
                animInComboTimeAlpha?.start()
                postDelayed(hideComboTimeAnimRun, 750)
                ll_combo_time?.removeAllViews()
                val str = combo_times.toString() + ""
                var i = 0
                val length = str.length
                while (i < length) {
                    val c = str[i]
                    val imageView = ImageView(getContext())
                    imageView.setImageResource(
                        LiveUtils.getComboTime(
                            NumberUtils.parseInt(
                                c.toString() + ""
                            )
                        )
                    )
                    ll_combo_time?.addView(
                        imageView,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                    i++
                }
            } else {
                ll_root_combo_time?.visibility = GONE
            }
        }
    }

    /**
     * Score types 1 to 4 each select an asset id and an aspect ratio; any other type, or a null
     * score, shows nothing. An asset not yet on disk is downloaded first and played from its
     * completion callback; download errors are ignored.
     */
    fun showScoreLottie(ktvScoreJson: KtvScoreJson? = null) {
        var id: Long? = null
        when (ktvScoreJson?.score_type) {
            1 -> {
                id = 10061L
                this.lottieAnimationScore?.setRatio(2.3f)
            }

            2 -> {
                id = 10059L
                this.lottieAnimationScore?.setRatio(2.26f)
            }

            3 -> {
                id = 10060L
                this.lottieAnimationScore?.setRatio(2.6f)
            }

            4 -> {
                id = 10062L
                this.lottieAnimationScore?.setRatio(3.12f)
            }
        }
        if (id == null) {
            return
        }
        val finalId = id
        this.lottieAnimationScore?.requestLayout()
        val filePath = DownloaderAssets.getFilePath(context as Activity, finalId)
        if (filePath == null) {

            DownloaderAssets.download(
                context as Activity,
                finalId, object : SVGAUtil.OnDownloadComplete{
                    override fun onComplete(path: String?) {
                        showScoreLottie(path, ktvScoreJson?.combo_times ?:0)
                    }
                    override fun onError() {}
                }
            )

        } else {
            showScoreLottie(filePath, ktvScoreJson?.combo_times ?:0)
        }
    }

    /**
     * True while the speaking animation is shown; it is cleared by `runnable` one second after the
     * last voice report.
     */
    var isStartAnim = false
    private val runnable = Runnable {
        pag_say_bg?.stop()
        pag_say_bg?.visibility = INVISIBLE
        isStartAnim = false
    }
    /**
     * Bridges room song events: a new song goes through the setter, loading start fetches its
     * lyric file, and loading stop switches the state and shows lyrics.
     */
    private val onRoomSongListener: RoomSongInstance.OnRoomSongListener = object : RoomSongInstance.OnRoomSongListener() {
        override fun setSong(song: SongSearchItemJson?) {
            this@KtvSongView.song = song
        }

        override fun startLoadingSong(song: SongSearchItemJson?) {
            super.startLoadingSong(song)
            this@KtvSongView.downLoadSongWord(song)
        }

        override fun stopLoadingSong() {
            this@KtvSongView.stopLoadingState()
        }
    }
    /**
     * Called when the start phase ends; it refreshes the buttons for singer or listener and then
     * loads lyrics, which no longer waits on startSong.
     */
    fun stopLoadingState() {
        if (HiyaBase.isSelf(song?.mid)) {
            mainState()
        } else {
            objectiveState()
        }

        loadingLrcData() //这时候再去显示歌词
    }

    fun startPkProgress() {
        ktvPkView?.startPkProgress()
    }

    fun stopPkProgress() {
        ktvPkView?.stopPkProgress()
    }

    fun setCurrentUserScore() {
        ktvPkView?.setCurrentUserScore()
    }

    fun ktvPkAnimView() {
        ktvPkView?.animView()
    }

    /**
     * Volume reports are handled on the main thread; if any reported uid is the current singer's
     * mid, the speaking animation is started or kept alive.
     */
    fun onVolumeChanged(uids: List<Long>?) {
        if (uids == null) return
        AndroidSchedulers.mainThread().createWorker().schedule {
            for (uid in uids) {
                if (song != null && (song!!.mid == uid)) {
                    startAnim()
                    break
                }
            }
        }
    }

    /**
     * Debounced: each call pushes the stop back to one second from now, so the animation runs as
     * long as reports keep arriving and stops one second after they end.
     */
    fun startAnim() {
        removeCallbacks(runnable)
        if (!isStartAnim) {
            pag_say_bg?.visibility = VISIBLE
            pag_say_bg?.play()
            isStartAnim = true
        }
        postDelayed(runnable, 1000)
    }

    /**
     * Fetches the lyric file for a song that is already playing before registering listeners, then
     * re-applies the room's current song so the view catches up after being re-attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val song = RoomSongInstance.getInstance().song
        if (song != null && isShowLrc == 0) {
            downLoadSongWord(song)
        }
        RoomSongInstance.getInstance()
            .registerOnSongListener(onRoomSongListener)
        LiveVoiceModel.getInstance().musicModel.registerOnAudioMixingListener(onAudioMixingListener)
        this.song = RoomSongInstance.getInstance().song
    }

    /**
     * Cancels every posted runnable and animation and unregisters both listeners, so nothing
     * updates a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(loadingSongRun)
        removeCallbacks(ellipsizeRemindProgressRun)
        removeCallbacks(runDressWebViewStat)
        removeCallbacks(runDressWebViewStat2)
        lottieAnimationScore?.cancelAnimation()
        removeCallbacks(hideComboTimeAnimRun)
        animInComboTimeAlpha?.cancel()
        animOutComboTimeAlpha?.cancel()
        pag_say_bg?.stop()
        RoomSongInstance.getInstance().unregisterOnSongListener(onRoomSongListener)
        LiveVoiceModel.getInstance()
            .musicModel
            .unregisterOnAudioMixingListener(onAudioMixingListener)
    }

    /**
     * A repeating 200 ms loop, first posted 2 s after a new song and stopped by reset. Each tick
     * passes the parent whether any voice report (vad == 1) arrived since the previous tick, then
     * clears that flag.
     */
    fun onSongSay2() {
        oldDressWebViewStatTime2=System.currentTimeMillis()
        parentView?.onSongSay2?.invoke(dressWebVad)
        removeCallbacks(runDressWebViewStat2)
        postDelayed(runDressWebViewStat2, 200)
        dressWebVad = 0
    }

    val runDressWebViewStat2: Runnable =
        Runnable { onSongSay2() }
    /**
     * Handles only setLrcTime updates for the shown song's sid, except that setCurTime receives
     * every setLrcTime time, converted to seconds. Times are in milliseconds, despite the name
     * durSec. With total 200000 and cur 195000, 5000 ms are left, the countdown shows 5 seconds,
     * and because cur > 8000 and 5000 <= 5500 the parent is told to stop the song.
     */
    private val onAudioMixingListener: MusicModel.OnAudioMixingClass = object : MusicModel.OnAudioMixingClass() {
        override fun updateDisplayLrc(
            cmd: String?,
            lrcId: Long?,
            total: Long?,
            cur: Long?,
            vad: Int?
        ) {
            if (cmd != "setLrcTime") {
                return
            }
            if (cur != null) {
                parentView?.setCurTime(cur/1000)
            }
            if (lrcId == this@KtvSongView.song?.song?.sid) {
                var durSec = (total ?: 0L) - (cur ?: 0L)
                if (durSec < 0) {
                    durSec = 0
                }
                if (isShowLrc == 2) {
                    lrcView?.updateTime(cur ?: 0L)
                }
                tv_singer_top_song_time?.text = NumberUtils.getCountdownString3(durSec / 1000)
                // From 5 s into the song, any remaining intro dots on the singer's side are
                // removed.
                if (HiyaBase.isSelf(this@KtvSongView.song?.mid) && (cur ?: 0L) >= 5000) {
                    if (fl_singer_top_loading?.visibility == VISIBLE) {

                        fl_singer_top_loading?.visibility = INVISIBLE
                        fl_singer_top_loading?.removeAllViews()
                    }
                }
                if ((cur ?: 0L) > 8000 && durSec <= 5500) {
                    parentView?.onStopSong?.invoke()
                }
                // Spaces onSongSay calls: at 8 s or more since the last call, it fires now. From 7
                // s, if none is pending, one is scheduled for exactly 8 s after the last; for
                // example, at 7.2 s it is posted 800 ms later. Before 7 s, only the vad flag is
                // recorded.
                if (vad == 1) {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - oldDressWebViewStatTime >= 8000) {
                        removeCallbacks(runDressWebViewStat)
                        isDressWebViewStat = true
                        oldDressWebViewStatTime = currentTimeMillis
                        parentView?.onSongSay?.invoke()
                    } else if (currentTimeMillis - oldDressWebViewStatTime >= 7000 && !isDressWebViewStat) {
                        removeCallbacks(runDressWebViewStat)
                        isDressWebViewStat = true
                        postDelayed(runDressWebViewStat, 8000 - (currentTimeMillis - oldDressWebViewStatTime))
                    }
                    dressWebVad = 1
                }
            }
        }

        // The shown song's lyrics ended: lyric state is reset and the parent is told to stop.
        override fun stopDisplayLrc(lrcId: Long?) {
            if (lrcId == this@KtvSongView.song?.song?.sid) {
                reset()
                parentView?.onStopSong?.invoke()
            }
        }

        // A mixing pause is reported to the parent as 0, and resumeEffects as 1.
        override fun pauseAudioMixing() {
            super.pauseAudioMixing()
            parentView?.singRoomSingChange?.invoke(0)
        }

        override fun resumeEffects() {
            super.resumeEffects()
            parentView?.singRoomSingChange?.invoke(1)
        }
    }
    /**
     * True while a delayed onSongSay is pending, so the 7-to-8-second window schedules at most
     * one.
     */
    var isDressWebViewStat = false
    /**
     * The delayed onSongSay call: it records its own time so the next one waits another 8 s, then
     * clears the pending flag.
     */
    val runDressWebViewStat = Runnable {
        oldDressWebViewStatTime=System.currentTimeMillis()
        parentView?.onSongSay?.invoke()
        isDressWebViewStat = false
    }
    var dressWebVad:Int = 0

    /**
     * Clicks proceed only when FastClickUtils.isFastClick() returns true; any other result drops
     * the click.
     */
    override fun onClick(v: View?) {
        if (!FastClickUtils.isFastClick()) {
           return
        }
        when {
            // Skip: a non-PK song is removed through songDeleteList with argument 2; during PK
            // (status above 0) pkSkipSong is used. The logged role is singer for the local user's
            // own song and host otherwise.
            v == findViewById<ImageView>(R.id.ic_singer_top_cut_song) -> {
                val map = HashMap<String, Any>()
                map["role"] = if (HiyaBase.isSelf(song?.mid)) "singer" else "host"
                liveEvent("click", "skip_button", map)
                if ((pk_song_info?.status?:0) <= 0) {
                    RoomHeartManager.getInstance().songDeleteList(context, song?.mid, song?.song?.sid,2)
                } else {
                    RoomHeartManager.getInstance().pkSkipSong(context, song?.mid, song?.song?.sid)
                }
            }
            v == findViewById<ImageView>(R.id.ic_singer_top_tuning) -> {
                liveEvent("click", "settings_button")
                LiveBottomSongTurningSheet(context as Activity).showOption()
            }
            v == findViewById<View>(R.id.iv_singer_top_singer) || v == findViewById<View>(R.id.ll_choose_a_song) -> {
                chooseAsong()
            }
            // Opens the PK or normal playlist sheet. In song-PK rooms the event type is 2 when off
            // mic, 0 at position 1, and 1 at any other position.
            v == findViewById<View>(R.id.iv_wait_song) -> {
                if (RoomInstance.getInstance().isSongPk()) {
                    LiveBottomSongPkListSheet(context as Activity).showOption()
                } else {
                    val songListSheet = LiveBottomSongListSheet(context as Activity)
                    songListSheet.changeCloseBotton()
                    songListSheet.showOption()
                }
                val map = HashMap<String, Any>()
                if (RoomInstance.getInstance().isSongPk()) {
                    val posId = RoomInstance.getInstance().meMicJson?.pos
                    map.put(
                        "type",
                        when (posId) {
                            null -> 2
                            1 -> 0
                            else -> 1
                        }
                    )
                }
                liveEvent(
                    "click", "playlist_button", map
                )
            }
        }
    }
}

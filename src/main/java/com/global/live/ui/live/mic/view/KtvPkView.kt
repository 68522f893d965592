/*
 * Drives the song PK panel of a live room: it inflates its layout, wires the click handlers, and
 * shows or hides controls based on two inputs, the PK info object and the song currently shown.
 * Setting pk_song_info finds the local user's slot entry and picks what to show. The host sees the
 * start button, while a seated non-host who has not chosen a song sees the selection countdown. It
 * then assigns pkStart, whose setter runs the slide-in wait banner or switches the score column.
 * Two Runnables posted on this view tick once per second: one counts down the song-choice time
 * and, at zero, takes the user off the mic and leaves the room; the other counts down the
 * auto-start label. The vote button's state comes from comparing vote_mids with the song's mid,
 * and both runnables are removed on detach.
 */
package com.global.live.ui.live.mic.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.ext.addClickScale
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.json.live.PkSongInfoJson
import com.global.base.json.live.PkSongMapJson
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.sheet.LiveBottomSongScoreListSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import kotlinx.android.synthetic.main.layout_ktv_pk.view.*
import org.greenrobot.eventbus.EventBus

/**
 * ktv pk
 */
class KtvPkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) : FrameLayout(context, attrs, style), View.OnClickListener {

    // status    1可进行曲推荐 2结束（投票显示）
    var pk_song_info: PkSongInfoJson? = null
        set(value) {
            // The field is stored first because the later branches read it back through the
            // getter, for example choose_duration here and in updateProgress.
            field = value
            // The slot entry is looked up by the user's mic pos only when the member id is above 0
            // and value is not null; otherwise it stays null, which hides the choose-song controls
            // below.
            val meMicJson = RoomInstance.instance.meMicJson
            val id = meMicJson?.member?.id ?: 0L
            mePkSongMapJson = if (id > 0 && value != null) {
                value.pk_song_map?.get(meMicJson?.pos)
            } else null
            // Cancels any pending countdown tick before the new state decides whether to restart
            // it, so two tick chains never run at once.
            removeCallbacks(taskProgressRun)
            if (value?.status == 1) {
                if (meMicJson != null && meMicJson.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type)) {
                    tv_start_pk.visibility = View.VISIBLE
                    ll_choose_a_song2.visibility = View.GONE
                    tv_countdown_to_son_selection.visibility = View.GONE
                    stopPkProgress()
                } else {
                    tv_start_pk.visibility = View.GONE
                    // With no slot entry, or a song already chosen, the choose button and
                    // countdown stay hidden.
                    if (mePkSongMapJson == null || mePkSongMapJson?.is_choice == true) {
                        ll_choose_a_song2.visibility = View.GONE
                        tv_countdown_to_son_selection.visibility = View.GONE
                    } else {
                        // A duration of 0 also passes this check. updateProgress then shows 0 and
                        // at once requests the down-mic, so an expired selection window removes
                        // the user as soon as this info arrives.
                        if ((pk_song_info?.choose_duration ?: 0) >= 0) {
                            ll_choose_a_song2.visibility = View.VISIBLE
                            tv_countdown_to_son_selection.visibility = View.VISIBLE
                            updateProgress()
                            stopPkProgress()
                        } else {
                            ll_choose_a_song2.visibility = View.GONE
                            tv_countdown_to_son_selection.visibility = View.GONE
                        }
                    }
                }
            } else {
                tv_countdown_to_son_selection.visibility = View.GONE
                tv_start_pk.visibility = View.GONE
                ll_choose_a_song2.visibility = View.GONE
                // 半屏积分
                if (value?.status == 2) {
                    setCurrentUserScore()
                    setKtvSendVote()
                }
            }
            // Assigned last so that the pkStart setter acts on the fields already updated above; a
            // null value maps to 0.
            pkStart = value?.status ?: 0
        }

    var pkStart = 0
        set(value) {
            // Only a change of phase does work, so receiving the same status again does not replay
            // the guide page or the slide-in animation.
            if (field != value) {
                //1 PK即将开始，选歌阶段
                //2 PK开始，可以给对方歌曲投票助力，也可以发送礼物
                field = value
                if (value == 1) {
                    // 发送弹窗引导
                    val time = AppInstances.commonPreference.getInt("key_bottom_room_pk_guide", -1)
                    if (time < 0 && RoomInstance.instance.isManager()) {//第一次并且是房主或管理员 才显示
                        HiyaBase.openActivityByUrl(context, LiveConfig.liveConfig.web_url_config?.pk_song_guide_url)
                        AppInstances.commonPreference.edit().putInt("key_bottom_room_pk_guide", 1).apply()
                    }
                    startWait()
                    rcl_ktv_score_column.visibility = View.INVISIBLE
                    rcl_ktv_score_column.setBackgroundResource(R.drawable.ic_ktv_score_column1)
                } else {
                    rcl_ktv_score_column.visibility = View.VISIBLE
                    rcl_ktv_score_column.setBackgroundResource(R.drawable.ic_ktv_score_column2)
                    hideWait()
                    stopPkProgress()
                    tv_countdown_to_son_selection.visibility = View.GONE
                }
            }
        }

    /**
     * The animator is built once, and its start value is captured from the first call; startWait
     * resets translationX to the same off-screen value before each run.
     */
    var waitInObjectAnimator: ObjectAnimator? = null
    fun startWait() {
        // 从屏幕左侧滑入
        rfl_ktv_pk_wait.translationX = -UIUtils.getScreenWidth().toFloat()
        rfl_ktv_pk_wait.visibility = View.VISIBLE
        if (waitInObjectAnimator == null) {
            waitInObjectAnimator = ObjectAnimator.ofFloat(rfl_ktv_pk_wait, "translationX", rfl_ktv_pk_wait.translationX, 0f)
            waitInObjectAnimator?.duration = 300L
            waitInObjectAnimator?.interpolator = DecelerateInterpolator()
        }
        waitInObjectAnimator?.start()
    }

    fun hideWait() {
        rfl_ktv_pk_wait.visibility = View.GONE
    }

    fun setClickSongEffort() {

    }


    var chooseASong: (() -> Unit)? = null
    var song: SongSearchItemJson? = null
        set(value) {
            field = value
            // Gift and vote buttons appear only in phase 2 with a song present, and stay hidden
            // when the song belongs to the local user.
            if (value?.song != null && pkStart == 2) {
                if (HiyaBase.isSelf(value.mid)) {
                    ll_ktv_send_gift.visibility = View.GONE
                    ll_ktv_send_vote.visibility = View.GONE
                } else {
                    ll_ktv_send_gift.visibility = View.VISIBLE
                    ll_ktv_send_vote.visibility = View.VISIBLE
                }
            } else {
                ll_ktv_send_gift.visibility = View.GONE
                ll_ktv_send_vote.visibility = View.GONE
            }
            // Refreshes the voted or not-voted look for the newly set song.
            setKtvSendVote()
        }
    val songApi by lazy {
        SongApi()
    }

    /**
     * Decrements the remaining seconds, never below 0, then re-renders; updateProgress decides
     * whether to schedule the next tick.
     */
    val taskProgressRun by lazy {
        Runnable() {
            if ((pk_song_info?.choose_duration ?: 0) > 0) {
                pk_song_info?.choose_duration = (pk_song_info?.choose_duration ?: 1) - 1
            }
            updateProgress()
        }
    }

    /**
     * Example: with choose_duration 2 it shows 2 and posts a tick. After 1 s the value becomes 1
     * and shows, then after another second it becomes 0, which takes the else branch and requests
     * the down-mic.
     */
    fun updateProgress() {
        removeCallbacks(taskProgressRun)
        val second = pk_song_info?.choose_duration ?: 0
        if (second > 0) {
            //先更新一次UI
            updateProgress(second)
            postDelayed(taskProgressRun, 1000L)
        } else {
            updateProgress(0)
            // 踢自己下去
            val meMicJson = RoomInstance.instance.meMicJson
            if (meMicJson != null) {
                // The id and room id fall back to 0 when missing; the request is sent as "self"
                // with the user's current pos.
                RoomHeartManager.instance.roomApi.roomDownMic(
                        meMicJson.member?.id ?: 0, "self",
                        RoomInstance.instance.roomId ?: 0, meMicJson.pos).mainThread().progressSubscribe({
                    // 退房
                    RoomInstance.instance.onLeave()
                    // Runs only in the success callback, after leaving the room.
                    RoomHeartManager.instance.refreshDetail(false)
                })
            }

        }
    }

    fun updateProgress(second: Int) {
        tv_countdown_to_son_selection.text = context.getString(R.string.Time_let, "$second")
    }

    var startPkDuration = 0
    /**
     * Each tick lowers startPkDuration by one and re-renders.
     */
    val startPkProgressRun by lazy {
        Runnable() {
            startPkDuration -= 1
            updateStartPkProgress()
        }
    }

    fun startPkProgress() {
        // Restarts the auto-start countdown at 10 seconds.
        startPkDuration = 10
        updateStartPkProgress()
    }

    fun stopPkProgress() {
        removeCallbacks(startPkProgressRun)
        startPkDuration = 0
        tv_start_pk_automatically.visibility = View.GONE
    }

    /**
     * Non-hosts see the label and a tick is posted while the count is above 0. Hosts, or a count
     * that reaches 0, fall through and hide it. Example: 10, 9, … 1 are shown, then the tick that
     * makes it 0 hides the label.
     */
    fun updateStartPkProgress() {
        removeCallbacks(startPkProgressRun)
        if (startPkDuration > 0) {
            val meMicJson = RoomInstance.instance.meMicJson
            if (meMicJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) != true) {
                tv_start_pk_automatically.text = context.getString(R.string.Start_PK_automatically, "$startPkDuration")
                tv_start_pk_automatically.visibility = View.VISIBLE
                postDelayed(startPkProgressRun, 1000L)
                return
            }
        }
        tv_start_pk_automatically.visibility = View.GONE
    }

    init {
        // The layout is inflated first, because the synthetic view references used below resolve
        // against it.
        View.inflate(context, R.layout.layout_ktv_pk, this)
        ll_choose_a_song2.setOnClickListener(this)
        ll_ktv_send_gift.setOnClickListener(this)
        ll_ktv_send_vote.setOnClickListener(this)
        iv_ktv_score_column_rule.setOnClickListener(this)
        tv_start_pk.setOnClickListener(this)
        rcl_ktv_score_column.setOnClickListener(this)
        rcl_ktv_score_column.addClickScale()
        tv_start_pk.addClickScale()
        ll_ktv_send_gift.addClickScale()
        ll_ktv_send_vote.addClickScale()
        ll_choose_a_song2.addClickScale()
    }

    override fun onClick(v: View?) {
        // Handlers run only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                ll_choose_a_song2 -> {
                    setClickSongEffort()
                    chooseASong?.invoke()
                }
                ll_ktv_send_gift -> {
                    EventBus.getDefault().post(ClickUserGiftEvent(song?.mid ?: 0, "song_pk"))
                    val map = HashMap<String, Any>()
                    map["from"] = 1
                    liveEvent(context, "click", "song_pk_send_gift", map)
                }
                ll_ktv_send_vote -> {
                    // Selected means no vote is recorded yet, as set by setKtvSendVote; otherwise
                    // a toast says the user has already voted.
                    if (ll_ktv_send_vote.isSelected) {
                        val map = HashMap<String, Any>()
                        map["from"] = 1
                        liveEvent(context, "click", "song_pk_send_vote", map)
                        songApi.pkSongVote(RoomInstance.instance.roomId, song?.mid).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({
                            // The vote is recorded locally only for a mid above 0, so the button
                            // turns to voted without waiting for a refresh of the PK info.
                            if ((song?.mid ?: 0) > 0) {
                                if (pk_song_info?.vote_mids == null) {
                                    pk_song_info?.vote_mids = ArrayList()
                                }
                                pk_song_info?.vote_mids?.add(song?.mid ?: 0)
                                // 投票成功后直接把加票显示变成已加票，不需要刷新pk
                                setKtvSendVote()
                                animView()
                            }
                        }, context)
                    } else {
                        ToastUtil.showLENGTH_LONG_CENTER(R.string.You_have_voted)
                    }
                }
                rcl_ktv_score_column -> {
                    //点击歌曲排行
                    LiveBottomSongScoreListSheet(context as Activity).showOption()
                }
                iv_ktv_score_column_rule -> {
                    HiyaBase.openActivityByUrl(context, LiveConfig.liveConfig.web_url_config?.pk_song_rule_url)
                }
                tv_start_pk -> {
                    setClickSongEffort()
                    // The success callback is empty; the result only ends the progress handling.
                    songApi.pkSongBegin(RoomInstance.instance.roomId).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({

                    }, context)
                }
            }
        }
    }

    /**
     * Slot entry for the local user's mic pos, recomputed on each pk_song_info assignment.
     */
    var mePkSongMapJson: PkSongMapJson? = null
    fun setKtvSendVote() {
        // 已给当前歌曲投过票则显示为已加票
        val isVote = pk_song_info?.vote_mids?.contains(song?.mid) ?: false
        if (isVote) {
            ll_ktv_send_vote.isSelected = false
            tv_ktv_send_vote.alpha = 0.6f
            iv_ktv_send_vote.setImageResource(R.drawable.ic_ktv_send_vote1)
            ll_ktv_send_vote.setBackgroundResource(R.drawable.ic_ktv_send_gift_bg1)
        } else {
            ll_ktv_send_vote.isSelected = true
            tv_ktv_send_vote.alpha = 1f
            iv_ktv_send_vote.setImageResource(R.drawable.ic_ktv_send_vote2)
            ll_ktv_send_vote.setBackgroundResource(R.drawable.ic_ktv_send_gift_bg2)
        }
    }

    /**
     * 显示红蓝队当前积分，没有积分时显示等待
     */
    fun setCurrentUserScore() {
        // -1 marks a missing score and shows Waiting. A present score is divided by 100.0 before
        // formatting, so 1234 becomes 12.34 passed to getTwoStepStr.
        val red = pk_song_info?.red_team_info?.current_user_score ?: -1
        if (red >= 0) {
            tv_ktv_score_column_red.setTextColorRes(R.color.CB)
            tv_ktv_score_column_red.textSize = 16f
            tv_ktv_score_column_red.text = NumberUtils.getTwoStepStr(red / 100.0)
        } else {
            tv_ktv_score_column_red.textSize = 12f
            tv_ktv_score_column_red.setTextColorRes(R.color.live_black_60)
            tv_ktv_score_column_red.setText(R.string.Waiting)
        }
        val blue = pk_song_info?.blue_team_info?.current_user_score ?: -1
        if (blue >= 0) {
            tv_ktv_score_column_blue.textSize = 16f
            tv_ktv_score_column_blue.setTextColorRes(R.color.CB)
            tv_ktv_score_column_blue.text = NumberUtils.getTwoStepStr(blue / 100.0)
        } else {
            tv_ktv_score_column_blue.textSize = 12f
            tv_ktv_score_column_blue.setTextColorRes(R.color.live_black_60)
            tv_ktv_score_column_blue.setText(R.string.Waiting)
        }
    }

    /**
     * Passes the on-screen position of the center anchor and the mic pos of the voted song's
     * owner, or -1 when that user is on no mic, to the vote animation view.
     */
    fun animView() {
        val location = IntArray(2)
        findViewById<View>(R.id.ktvPkVoteAniViewCenter).getLocationOnScreen(location)
        val mic = RoomInstance.instance.getMic(song?.mid ?: 0)
        findViewById<KtvPkVoteAniView>(R.id.ktvPkVoteAniView).animView(location, mic?.pos ?: -1)
    }

    override fun onDetachedFromWindow() {
        // Stops both tick chains once the view leaves the window, so a pending choice tick cannot
        // trigger the down-mic request afterwards.
        removeCallbacks(taskProgressRun)
        removeCallbacks(startPkProgressRun)
        super.onDetachedFromWindow()
    }

}

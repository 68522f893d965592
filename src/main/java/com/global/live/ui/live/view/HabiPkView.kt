/*
 * Drives a two-team PK panel inside a live room from a PkNewJson: team entry 1 is shown as red on
 * the left and entry 2 as blue on the right, with seat avatars, per-user scores, team totals and a
 * proportional progress bar. setData stores the latest json, maps an incoming action type onto
 * pk_status 0 to 3, and renders that state. It then calls updatePkProgress and updateSeat. State 1
 * plays a start animation chain through runnable1 and runnable2, and state 2 starts a per-second
 * countdown in runnablePkTime. The flags isStartAnim and isStartPk keep repeated pushes of the
 * same state from restarting either one. initView must run first so click handlers and
 * animation-end listeners are in place, and onPause cancels the pending start animations. Taps
 * call RoomApi to start or close a PK, log analytics events, or post EventBus events for gifts and
 * user cards.
 */
package com.global.live.ui.live.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.global.base.HiyaBase
import com.global.base.download.Downloader
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.json.live.PkNewJson
import com.global.base.utils.SVGAUtil
import com.global.base.utils.TimeUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.sheet.HabiPkResultSheet
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.AsynFrameLayout
import com.global.live.widget.AutoResizeTextView
import com.xl.basic.coreutils.log.XLLog

import org.greenrobot.eventbus.EventBus
import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * The view is its own OnClickListener for every tappable child registered in initView; onClick
 * tells them apart by comparing the clicked view against findViewById results.
 */
class HabiPkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AsynFrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Seconds left in the running PK, as shown. It is set from the server countdown in status 2
     * and decremented once per runnablePkTime tick, before that tick renders.
     */
    var curTime = 0L

    val roomApi: RoomApi by lazy {
        RoomApi()
    }

    /**
     * Always 0 here, so the progress bar split in updatePkProgress is the plain share of each
     * team's total score.
     */
    val minPercent: Float by lazy {
        0f
    }

    /**
     * Sent to startpk as its second argument. It starts at 0 and status 3 sets it to 1; nothing in
     * this class sets it back to 0.
     */
    var isAgain:Int = 0

    /**
     * The last json passed to setData. Every render, the result sheet, boomAnim's status check and
     * the avatar taps read from it, so all of them reflect the most recent push.
     */
    var curPkNewJson: PkNewJson? = null

    /**
     * Second step of the start sequence, posted 3000 ms after pk_start_321.pag begins in status 1.
     * It swaps in pk_start.pag and schedules runnable2 8000 ms later.
     */
    val runnable1: Runnable = Runnable {
        findViewById<PAGImageView>(R.id.pag_start).visibility = View.VISIBLE
        findViewById<PAGImageView>(R.id.pag_start).composition =
            PAGFile.Load(context.assets, "anim/pk_start.pag")
        findViewById<PAGImageView>(R.id.pag_start).play()
        postDelayed(runnable2, 8000)
    }

    /**
     * Last step of the start sequence: it hides pag_start and asks RoomHeartManager to refresh the
     * room detail, so fresh PK data can move the panel on from status 1.
     */
    val runnable2: Runnable = Runnable {
        findViewById<PAGImageView>(R.id.pag_start).visibility = View.GONE
        RoomHeartManager.getInstance().refreshDetail()
    }

    /**
     * Countdown tick. It decrements first, then picks a display band for the new value. Example:
     * curTime 290 becomes 289, above 30, so 04:49-style text via TimeUtils.getTimeMS2 in
     * ll_pk_time. At 29 it switches to "29s" in tv_pk_last_time. After it reaches 0 the timers are
     * hidden and the loop stops.
     */
    val runnablePkTime: Runnable = object : Runnable {
        override fun run() {
            curTime--
            if (curTime > 10) {
                // Between 11 and 29 seconds only the short "Ns" label shows, and ll_pk_time is
                // hidden.
                if (curTime < 30) {
                    findViewById<LinearLayout>(R.id.ll_pk_time).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pk_last_time).text = "${curTime}s"
                } else {
                    findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_pk_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pk_time).text =
                        TimeUtils.getTimeMS2(curTime)
                }
                // It keeps rescheduling itself every 1000 ms while more than 10 seconds remain.
                postDelayed(this, 1000)
            } else if (curTime > 0) {
                // For the last ten values, 10 down to 1, the label stays in "Ns" form.
                findViewById<LinearLayout>(R.id.ll_pk_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pk_last_time).text = "${curTime}s"
                // In this band consecutive ticks are 1900 ms apart instead of 1000 ms, so these
                // last ten steps take about 19 seconds of wall time.
                postDelayed(this, 1900)
                // Fires once, on the tick that lands exactly on 10, and plays pk_10s.pag a single
                // time on pag_center. Its end listener hides it again.
                if (curTime == 10L) {
                    findViewById<PAGImageView>(R.id.pag_center).visibility = View.VISIBLE
                    findViewById<PAGImageView>(R.id.pag_center).setRepeatCount(1)
                    findViewById<PAGImageView>(R.id.pag_center).composition =
                        PAGFile.Load(context.assets, "anim/pk_10s.pag")
                    findViewById<PAGImageView>(R.id.pag_center).play()
                }
            } else {
                // Reached at 0 or below. If the server countdown is 10 or less, curTime starts at
                // 0 or below, so the very first tick ends here; for example, a countdown of 5
                // gives -5, then -6.
                findViewById<PAGImageView>(R.id.pag_center).visibility = View.GONE
                // It does not repost itself, which stops the loop; the removeCallbacks also clears
                // any copy that might still be queued.
                removeCallbacks(this)
                findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pk_time).visibility = View.GONE
                // Clearing the flag lets a later status-2 render start a fresh countdown.
                isStartPk = false
            }
        }
    }

    /**
     * Optional result listener. It receives 1 when red wins, 2 when blue wins, and 0 on a draw or
     * whenever status 0 or a new status-1 start clears the scores.
     */
    var onResult: ((Int) -> Unit)? = null

    override val layoutResId: Int
        get() = R.layout.layout_habi_pk

    /**
     * Wires click handling and animation-end listeners, then adjusts art for RTL and sizes for
     * narrow screens. setData and boomAnim depend on these listeners to hide the PAG views and
     * release the side flags.
     */
    override fun initView(view: View) {
        findViewById<TextView>(R.id.tv_pk_start).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_close_pk).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_red_send).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_blue_send).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_arrow_red).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_arrow_blue).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_red_avatar_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_red_avatar_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_red_avatar_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_blue_avatar_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_blue_avatar_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_blue_avatar_3).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.view_pk_bottom).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_pk_progress_bar_left).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_pk_progress_bar_right).setOnClickListener(this)

        // Any animation that ends on pag_left, whether a gift effect from boomAnim or a win/lose
        // result, hides the view and frees the left side for the next boomAnim.
        findViewById<PAGImageView>(R.id.pag_left).addListener(object :
            PAGImageView.PAGImageViewListener {
            override fun onAnimationUpdate(view: PAGImageView?) {

            }

            override fun onAnimationEnd(view: PAGImageView?) {
                findViewById<PAGImageView>(R.id.pag_left).visibility = View.INVISIBLE
                isLeftAnimFinish = true
            }

            override fun onAnimationCancel(view: PAGImageView?) {
            }

            override fun onAnimationRepeat(view: PAGImageView?) {

            }

            override fun onAnimationStart(view: PAGImageView?) {
            }

        })

        // Mirror of the left listener: ending on pag_right hides it and frees the right side for
        // boomAnim.
        findViewById<PAGImageView>(R.id.pag_right).addListener(object :
            PAGImageView.PAGImageViewListener {
            override fun onAnimationUpdate(view: PAGImageView?) {

            }

            override fun onAnimationEnd(view: PAGImageView?) {
                findViewById<PAGImageView>(R.id.pag_right).visibility = View.INVISIBLE
                isRightAnimFinish = true
            }

            override fun onAnimationCancel(view: PAGImageView?) {
            }

            override fun onAnimationRepeat(view: PAGImageView?) {

            }

            override fun onAnimationStart(view: PAGImageView?) {
            }

        })

        // pag_center carries the 10-second warning and the draw result; it is hidden when either
        // finishes.
        findViewById<PAGImageView>(R.id.pag_center).addListener(object :
            PAGImageView.PAGImageViewListener {
            override fun onAnimationUpdate(view: PAGImageView?) {

            }

            override fun onAnimationEnd(view: PAGImageView?) {
                findViewById<PAGImageView>(R.id.pag_center).visibility = View.GONE
                isCenterFinish = true

            }

            override fun onAnimationCancel(view: PAGImageView?) {
            }

            override fun onAnimationRepeat(view: PAGImageView?) {

            }

            override fun onAnimationStart(view: PAGImageView?) {
            }

        })

        // Hides pag_start when either start animation ends. runnable2 hides it again in case it is
        // still visible.
        findViewById<PAGImageView>(R.id.pag_start).addListener(object :
            PAGImageView.PAGImageViewListener {
            override fun onAnimationUpdate(view: PAGImageView?) {

            }

            override fun onAnimationEnd(view: PAGImageView?) {
                findViewById<PAGImageView>(R.id.pag_start).visibility = View.GONE
            }

            override fun onAnimationCancel(view: PAGImageView?) {
            }

            override fun onAnimationRepeat(view: PAGImageView?) {

            }

            override fun onAnimationStart(view: PAGImageView?) {
            }

        })
        // In RTL layouts the red and blue cover images are swapped, so each side's slot art
        // follows the mirrored position instead of the view id.
        if (HiyaBase.isRtl()) {
            findViewById<ImageView>(R.id.iv_red_cover_1).setImageResource(R.drawable.ic_habi_pk_blue_1)
            findViewById<ImageView>(R.id.iv_red_cover_2).setImageResource(R.drawable.ic_habi_pk_blue_2)
            findViewById<ImageView>(R.id.iv_red_cover_3).setImageResource(R.drawable.ic_habi_pk_blue_3)

            findViewById<ImageView>(R.id.iv_blue_cover_1).setImageResource(R.drawable.ic_habi_pk_red_1)
            findViewById<ImageView>(R.id.iv_blue_cover_2).setImageResource(R.drawable.ic_habi_pk_red_2)
            findViewById<ImageView>(R.id.iv_blue_cover_3).setImageResource(R.drawable.ic_habi_pk_red_3)
        }
        // Below 365 dp of screen width, the start button shrinks to 120x30 dp and the action frame
        // to 102x38 dp. Each seat row also gets 50 dp of inner-side padding so both teams fit.
        if (UIUtils.pxToDp(UIUtils.getScreenWidth()) < 365) {
            var layoutParams = findViewById<TextView>(R.id.tv_pk_start).layoutParams
            layoutParams.width = UIUtils.dpToPx(120f)
            layoutParams.height = UIUtils.dpToPx(30f)
            findViewById<TextView>(R.id.tv_pk_start).layoutParams = layoutParams

            var layoutParams2 = findViewById<FrameLayout>(R.id.fl_pk_action).layoutParams
            layoutParams2.width = UIUtils.dpToPx(102f)
            layoutParams2.height = UIUtils.dpToPx(38f)
            findViewById<FrameLayout>(R.id.fl_pk_action).layoutParams = layoutParams2

            findViewById<LinearLayout>(R.id.ll_seat_red)
                .setPaddingRelative(0, 0, UIUtils.dpToPx(50f), 0)
            findViewById<LinearLayout>(R.id.ll_seat_blue)
                .setPaddingRelative(UIUtils.dpToPx(50f), 0, 0, 0)
        }
    }

    /**
     * True once the status-1 start animation has been launched. It blocks relaunching on repeated
     * status-1 pushes and is cleared by a new start action, status 0 or status 3.
     */
    var isStartAnim = false
    /**
     * True while a countdown loop is running. Status 2 starts one only when this is false, and the
     * loop's own end, status 0 and status 3 clear it.
     */
    var isStartPk = false

    /**
     * Main entry for PK updates. type is a LiveAction code that, when it matches, overrides the
     * json's pk_status before rendering; with the default 0, or any other unmatched code, the
     * server's pk_status is rendered as is. A null json renders no status branch, and
     * updatePkProgress and updateSeat then treat it as empty: 0 totals, empty seats and an even
     * bar.
     */
    fun setData(pkNewJson: PkNewJson?, type: Int = 0) {
        // If the layout's views cannot be found yet, the call is dropped and the json is not
        // stored either.
        if (findViewById<LinearLayout>(R.id.ll_seat_red) == null) {
            return
        }
        this.curPkNewJson = pkNewJson
        XLLog.d("onPkNewData", "type -- $type -- ${curPkNewJson?.pk_status}")
        // Action-to-status mapping: PREPARE gives 0, START gives 1, START_CHANGE gives 2 and STOP
        // gives 3. Each of these also changes the json object the caller passed in, because it is
        // stored by reference.
        when (type) {
            // Refreshes room detail and mic state. Start and close buttons show only when
            // isFangzhu() is true or the current user sent the prepare; the status-0 branch below
            // sets the same views again.
            LiveAction.ACTION_PK_PREPARE -> {
                curPkNewJson?.pk_status = 0
                RoomHeartManager.getInstance().refreshDetail()
                RoomInstance.getInstance().updateMic()
                if (RoomInstance.getInstance().isFangzhu()) {
                    findViewById<TextView>(R.id.tv_pk_start).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.VISIBLE
                } else {
                    // Compares prepare_send_mid with the current user through HiyaBase.isSelf.
                    if (HiyaBase.isSelf(curPkNewJson?.prepare_send_mid)) {
                        findViewById<TextView>(R.id.tv_pk_start).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_pk_start).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.GONE
                    }
                }
            }
            // Clears both flags so the status-1 branch below replays the start animation and a
            // later status 2 can start a new countdown.
            LiveAction.ACTION_PK_START -> {
                isStartAnim = false
                curPkNewJson?.pk_status = 1
                isStartPk = false
                RoomHeartManager.getInstance().refreshDetail { }
            }
            // setResultAnim runs before the status-3 render, so the win/lose/draw animation and
            // the delayed result sheet start for this stop push only, not for a plain status-3
            // refresh.
            LiveAction.ACTION_PK_STOP -> {
                findViewById<TextView>(R.id.tv_pk_start).text =
                    resources.getString(R.string.habi_pk_again)
                curPkNewJson?.pk_status = 3
                setResultAnim()
            }
            // Marks the fight as running; the status-2 branch starts the countdown if one isn't
            // already active.
            LiveAction.ACTION_PK_START_CHANGE -> {
                curPkNewJson?.pk_status = 2
                RoomHeartManager.getInstance().refreshDetail { }
            }
            else -> {

            }
        }
        // Renders by the final pk_status. Any value outside 0 to 3, or a null json, skips this
        // block and only the score bar and seats are updated.
        when (curPkNewJson?.pk_status) {
            0 -> {
                // Stops any countdown still running from a previous round before showing the
                // waiting state.
                removeCallbacks(runnablePkTime)
                isStartPk = false
                if (RoomInstance.getInstance().isFangzhu()) {
                    findViewById<TextView>(R.id.tv_pk_start).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_pk_wating).visibility = View.GONE
                } else {
                    // In the waiting state, the user who sent either the prepare or the start also
                    // gets the start and close buttons; everyone else sees tv_pk_wating.
                    if (HiyaBase.isSelf(curPkNewJson?.prepare_send_mid) || HiyaBase.isSelf(
                            curPkNewJson?.start_send_mid
                        )
                    ) {
                        findViewById<TextView>(R.id.tv_pk_start).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_pk_wating).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_pk_start).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_pk_wating).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                    }
                }
                // All six per-seat scores and the timer text are cleared. updateSeat, which runs
                // at the end of setData, then refills whatever the json still holds.
                findViewById<TextView>(R.id.tv_pk_time).text = ""
                findViewById<AutoResizeTextView>(R.id.tv_red_score_1).text = ""
                findViewById<AutoResizeTextView>(R.id.tv_red_score_2).text = ""
                findViewById<AutoResizeTextView>(R.id.tv_red_score_3).text = ""

                findViewById<AutoResizeTextView>(R.id.tv_blue_score_1).text = ""
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_2).text = ""
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_3).text = ""
                onResult?.invoke(0)
                isStartAnim = false
            }
            1 -> {
                // Runs once per start: the whole block, scores reset and animation included, is
                // skipped while isStartAnim stays true.
                if (!isStartAnim) {
                    findViewById<LinearLayout>(R.id.ll_seat_red).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_seat_blue).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pk_start).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_pk_time).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_pk_time).text = ""

                    findViewById<AutoResizeTextView>(R.id.tv_red_score_1).text = ""
                    findViewById<AutoResizeTextView>(R.id.tv_red_score_2).text = ""
                    findViewById<AutoResizeTextView>(R.id.tv_red_score_3).text = ""

                    findViewById<AutoResizeTextView>(R.id.tv_blue_score_1).text = ""
                    findViewById<AutoResizeTextView>(R.id.tv_blue_score_2).text = ""
                    findViewById<AutoResizeTextView>(R.id.tv_blue_score_3).text = ""
                    onResult?.invoke(0)

                    findViewById<TextView>(R.id.tv_pk_wating).visibility = View.VISIBLE
                    XLLog.d("isStartAnim", "start")
                    isStartAnim = true
                    // First animation of the start chain, pk_start_321.pag played once. runnable1
                    // follows after 3000 ms, then runnable2 after a further 8000 ms; onPause
                    // cancels both.
                    findViewById<PAGImageView>(R.id.pag_start).visibility = View.VISIBLE
                    findViewById<PAGImageView>(R.id.pag_start).setRepeatCount(1)
                    findViewById<PAGImageView>(R.id.pag_start).composition =
                        PAGFile.Load(context.assets, "anim/pk_start_321.pag")
                    findViewById<PAGImageView>(R.id.pag_start).play()
                    postDelayed(runnable1, 3000)
                }
            }
            2 -> {
                // Seats and timer are set up only on the first status-2 render of a round. Later
                // status-2 pushes only refresh scores and hide the waiting label.
                if (!isStartPk) {
                    findViewById<LinearLayout>(R.id.ll_seat_red).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_seat_blue).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pk_start).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_pk_time).visibility = View.VISIBLE

                    // Shown seconds are the server countdown minus 10, with 300 used when
                    // countdown is null. Example: countdown 300 gives 290, and the first tick
                    // shows 289.
                    curTime = (curPkNewJson?.countdown ?: 300L) - 10
                    // Removing before posting guarantees only one countdown loop runs, even if one
                    // was left queued.
                    removeCallbacks(runnablePkTime)
                    postDelayed(runnablePkTime, 0)
                    isStartPk = true
                    XLLog.d("isStartAnim", "22222")
                }
                findViewById<TextView>(R.id.tv_pk_wating).visibility = View.GONE
            }
            3 -> {
                // The round is over, so the countdown stops, both flags reset and the seats stay
                // visible with their final scores.
                removeCallbacks(runnablePkTime)

                findViewById<LinearLayout>(R.id.ll_seat_red).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_seat_blue).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_pk_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pk_time).text = ""
                isStartPk = false
                isStartAnim = false
                XLLog.d("isStartAnim", "3333")
                // The next tap on tv_pk_start sends 1 to startpk.
                isAgain = 1
                if (RoomInstance.getInstance().isFangzhu()) {
                    findViewById<TextView>(R.id.tv_pk_start).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_pk_wating).visibility = View.GONE
                } else {
                    // After a stop, only the isFangzhu() user or the prepare sender can start
                    // again or close; the start_send_mid check used in status 0 does not apply
                    // here.
                    if (HiyaBase.isSelf(curPkNewJson?.prepare_send_mid)) {
                        findViewById<TextView>(R.id.tv_pk_start).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_pk_wating).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_pk_start).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_close_pk).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_pk_wating).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_pk_last_time).visibility = View.GONE
                    }
                }
                // Relabels the start button with the habi_pk_again string for the next round.
                findViewById<TextView>(R.id.tv_pk_start).text =
                    resources.getString(R.string.habi_pk_again)
            }
        }
        // Both run after every setData call that passes the view check, whatever the status, so
        // totals, bar and seats always match curPkNewJson.
        updatePkProgress()
        updateSeat()
    }

    /**
     * Picks the winner from the is_win flags of team entries 1 and 2. It plays win/lose on the
     * matching sides or a draw in the centre, reports the result through onResult, and opens the
     * result sheet after 1500 ms.
     */
    private fun setResultAnim() {
        var red = "0"
        var blue = "0"
        // A null team_list or team entry leaves red at "0". Only is_win == true counts, so a null
        // flag is treated as not winning.
        curPkNewJson?.team_list?.get(1)?.let {
            if (it.is_win == true) {
                red = "1"
            }
        }
        curPkNewJson?.team_list?.get(2)?.let {
            if (it.is_win == true) {
                blue = "1"
            }
        }
        // Red is checked first, so if both entries claim a win, red is shown as the winner and
        // onResult gets 1.
        if (red == "1") {
            findViewById<PAGImageView>(R.id.pag_left).visibility = View.VISIBLE
            findViewById<PAGImageView>(R.id.pag_right).visibility = View.VISIBLE

            findViewById<PAGImageView>(R.id.pag_left).setRepeatCount(1)
            findViewById<PAGImageView>(R.id.pag_left).composition =
                PAGFile.Load(context.assets, "anim/pk_win.pag")
            findViewById<PAGImageView>(R.id.pag_left).play()

            findViewById<PAGImageView>(R.id.pag_right).setRepeatCount(1)
            findViewById<PAGImageView>(R.id.pag_right).composition =
                PAGFile.Load(context.assets, "anim/pk_lose.pag")
            findViewById<PAGImageView>(R.id.pag_right).play()
            onResult?.invoke(1)
        } else if (blue == "1") {
            findViewById<PAGImageView>(R.id.pag_left).visibility = View.VISIBLE
            findViewById<PAGImageView>(R.id.pag_right).visibility = View.VISIBLE

            findViewById<PAGImageView>(R.id.pag_left).setRepeatCount(1)
            findViewById<PAGImageView>(R.id.pag_left).composition =
                PAGFile.Load(context.assets, "anim/pk_lose.pag")
            findViewById<PAGImageView>(R.id.pag_left).play()

            findViewById<PAGImageView>(R.id.pag_right).setRepeatCount(1)
            findViewById<PAGImageView>(R.id.pag_right).composition =
                PAGFile.Load(context.assets, "anim/pk_win.pag")
            findViewById<PAGImageView>(R.id.pag_right).play()
            onResult?.invoke(2)
        } else {
            // Neither side flagged as winner: a single draw animation on pag_center, with no side
            // animations.
            findViewById<PAGImageView>(R.id.pag_center).visibility = View.VISIBLE

            findViewById<PAGImageView>(R.id.pag_center).setRepeatCount(1)
            findViewById<PAGImageView>(R.id.pag_center).composition =
                PAGFile.Load(context.assets, "anim/pk_draw.pag")
            findViewById<PAGImageView>(R.id.pag_center).play()
            onResult?.invoke(0)
        }
        // The sheet opens 1500 ms later using the json held at that moment, so a newer push in
        // between is what it shows. This needs the view's context to be an Activity.
        postDelayed({
            curPkNewJson?.let {
                HabiPkResultSheet(context as Activity, it).showOption()
            }
        }, 1500)
    }

    /**
     * Fills the three red and three blue seats from each team's user_rank_list, ranked in list
     * order. Occupied seats get a circle-cropped avatar, a cover image and a score; empty seats
     * get a placeholder seat drawable, an empty score and a hidden cover.
     */
    private fun updateSeat() {
        val team_list = curPkNewJson?.team_list?.get(1)?.user_rank_list
        // The size picks the case: 0, 1, 2, or anything else. A null list counts as 0.
        when (team_list?.size ?: 0) {
            // One user: seat 1 is filled, seats 2 and 3 get placeholder drawables and empty
            // scores.
            1 -> {
                findViewById<ImageView>(R.id.iv_red_cover_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_red_cover_2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_red_cover_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_red_avatar_3)
                    .setImageResource(R.drawable.ic_habi_pk_seat_3)
                findViewById<ImageView>(R.id.iv_red_avatar_2)
                    .setImageResource(R.drawable.ic_habi_pk_seat_2)

                findViewById<ImageView>(R.id.iv_red_avatar_1).glideLoad(
                    team_list?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<AutoResizeTextView>(R.id.tv_red_score_1).text =
                    NumberUtils.getOneStepStr(team_list?.get(0)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_red_score_2).text =
                    ""
                findViewById<AutoResizeTextView>(R.id.tv_red_score_3).text =
                    ""
            }
            // Two users: seats 1 and 2 are filled, seat 3 reverts to its placeholder.
            2 -> {
                findViewById<ImageView>(R.id.iv_red_cover_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_red_cover_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_red_cover_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_red_avatar_3)
                    .setImageResource(R.drawable.ic_habi_pk_seat_3)

                findViewById<ImageView>(R.id.iv_red_avatar_1).glideLoad(
                    team_list?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<ImageView>(R.id.iv_red_avatar_2).glideLoad(
                    team_list?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<AutoResizeTextView>(R.id.tv_red_score_1).text =
                    NumberUtils.getOneStepStr(team_list?.get(0)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_red_score_2).text =
                    NumberUtils.getOneStepStr(team_list?.get(1)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_red_score_3).text =
                    ""
            }
            // No users: all three covers are hidden and every seat shows its numbered placeholder.
            0 -> {
                findViewById<ImageView>(R.id.iv_red_cover_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_red_cover_2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_red_cover_1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_red_avatar_3)
                    .setImageResource(R.drawable.ic_habi_pk_seat_3)
                findViewById<ImageView>(R.id.iv_red_avatar_2)
                    .setImageResource(R.drawable.ic_habi_pk_seat_2)
                findViewById<ImageView>(R.id.iv_red_avatar_1)
                    .setImageResource(R.drawable.ic_habi_pk_seat_1)
                findViewById<AutoResizeTextView>(R.id.tv_red_score_1).text =
                    ""
                findViewById<AutoResizeTextView>(R.id.tv_red_score_2).text =
                    ""
                findViewById<AutoResizeTextView>(R.id.tv_red_score_3).text =
                    ""
            }
            else -> {
                // Three or more users: all covers shown, and only the first three entries are
                // displayed; ranks beyond index 2 are ignored.
                findViewById<ImageView>(R.id.iv_red_cover_3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_red_cover_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_red_cover_1).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.iv_red_avatar_1).glideLoad(
                    team_list?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<ImageView>(R.id.iv_red_avatar_2).glideLoad(
                    team_list?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<ImageView>(R.id.iv_red_avatar_3).glideLoad(
                    team_list?.get(2)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<AutoResizeTextView>(R.id.tv_red_score_1).text =
                    NumberUtils.getOneStepStr(team_list?.get(0)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_red_score_2).text =
                    NumberUtils.getOneStepStr(team_list?.get(1)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_red_score_3).text =
                    NumberUtils.getOneStepStr(team_list?.get(2)?.score?.toDouble() ?: 0.0)
            }
        }

        // Same seat logic for blue, read from team entry 2.
        val team_list1 = curPkNewJson?.team_list?.get(2)?.user_rank_list
        when (team_list1?.size ?: 0) {
            1 -> {
                findViewById<ImageView>(R.id.iv_blue_cover_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_blue_cover_2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_blue_cover_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blue_avatar_3)
                    .setImageResource(R.drawable.ic_habi_pk_seat_3)
                findViewById<ImageView>(R.id.iv_blue_avatar_2)
                    .setImageResource(R.drawable.ic_habi_pk_seat_2)

                findViewById<ImageView>(R.id.iv_blue_avatar_1).glideLoad(
                    team_list1?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_1).text =
                    NumberUtils.getOneStepStr(team_list1?.get(0)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_2).text =
                    ""
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_3).text =
                    ""
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_blue_cover_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_blue_cover_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blue_cover_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blue_avatar_3)
                    .setImageResource(R.drawable.ic_habi_pk_seat_3)

                findViewById<ImageView>(R.id.iv_blue_avatar_1).glideLoad(
                    team_list1?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<ImageView>(R.id.iv_blue_avatar_2).glideLoad(
                    team_list1?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_1).text =
                    NumberUtils.getOneStepStr(team_list1?.get(0)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_2).text =
                    NumberUtils.getOneStepStr(team_list1?.get(1)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_3).text =
                    ""
            }
            0 -> {
                findViewById<ImageView>(R.id.iv_blue_cover_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_blue_cover_2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_blue_cover_1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_blue_avatar_3)
                    .setImageResource(R.drawable.ic_habi_pk_seat_3)
                findViewById<ImageView>(R.id.iv_blue_avatar_2)
                    .setImageResource(R.drawable.ic_habi_pk_seat_2)
                findViewById<ImageView>(R.id.iv_blue_avatar_1)
                    .setImageResource(R.drawable.ic_habi_pk_seat_1)
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_1).text =
                    ""
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_2).text =
                    ""
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_3).text =
                    ""
            }
            else -> {
                findViewById<ImageView>(R.id.iv_blue_cover_3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blue_cover_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blue_cover_1).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.iv_blue_avatar_1).glideLoad(
                    team_list1?.get(0)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<ImageView>(R.id.iv_blue_avatar_2).glideLoad(
                    team_list1?.get(1)?.avatar,
                    null,
                    CircleCrop()
                )
                findViewById<ImageView>(R.id.iv_blue_avatar_3).glideLoad(
                    team_list1?.get(2)?.avatar,
                    null,
                    CircleCrop()
                )

                findViewById<AutoResizeTextView>(R.id.tv_blue_score_1).text =
                    NumberUtils.getOneStepStr(team_list1?.get(0)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_2).text =
                    NumberUtils.getOneStepStr(team_list1?.get(1)?.score?.toDouble() ?: 0.0)
                findViewById<AutoResizeTextView>(R.id.tv_blue_score_3).text =
                    NumberUtils.getOneStepStr(team_list1?.get(2)?.score?.toDouble() ?: 0.0)
            }
        }
    }

    /**
     * Shows each team's total_score and splits the bar between the two FrameLayouts by percent
     * width of their ConstraintLayout parent.
     */
    @SuppressLint("SetTextI18n")
    fun updatePkProgress() {
        // Missing team entries or totals count as 0, so a null json renders "0" to "0" with an
        // even bar.
        val team_total_1 = curPkNewJson?.team_list?.get(1)?.total_score ?: 0L
        val team_total_2 = curPkNewJson?.team_list?.get(2)?.total_score ?: 0L
        // 设置PK总分
        findViewById<TextView>(R.id.tv_red_score)
            .setText(NumberUtils.getOneStepStr(team_total_1.toDouble()).toString())
        findViewById<TextView>(R.id.tv_blue_score)
            .setText(NumberUtils.getOneStepStr(team_total_2.toDouble()).toString())
        // 设置PK滚动条

        if (team_total_1 == team_total_2) {
            // 平局
            val fl_pk_progress_bar_left = findViewById<FrameLayout>(R.id.fl_pk_progress_bar_left)
            // Equal totals, including 0 to 0, give a 50/50 split. This case is handled separately,
            // so 0 and 0 never reach the division below.
            val fl_pk_progress_bar_left_layoutParams: ConstraintLayout.LayoutParams =
                fl_pk_progress_bar_left?.layoutParams as ConstraintLayout.LayoutParams
            fl_pk_progress_bar_left_layoutParams.matchConstraintPercentWidth = 0.5f

            val fl_pk_progress_bar_right = findViewById<FrameLayout>(R.id.fl_pk_progress_bar_right)
            val fl_pk_progress_bar_right_layoutParams: ConstraintLayout.LayoutParams =
                fl_pk_progress_bar_right?.layoutParams as ConstraintLayout.LayoutParams
            fl_pk_progress_bar_right_layoutParams.matchConstraintPercentWidth = 0.5f
        } else {
            // left share = minPercent + (1 - 2 * minPercent) * red / (red + blue). Example: red
            // 300 and blue 100 gives 0.75 and 0.25. Were minPercent 0.1, the same totals would
            // give 0.1 + 0.8 * 0.75 = 0.7.
            val left_percent =
                minPercent + (1.0f - minPercent * 2) * (team_total_1 / (team_total_1 + team_total_2).toFloat())
            val fl_pk_progress_bar_left = findViewById<FrameLayout>(R.id.fl_pk_progress_bar_left)
            val fl_pk_progress_bar_left_layoutParams: ConstraintLayout.LayoutParams =
                fl_pk_progress_bar_left?.layoutParams as ConstraintLayout.LayoutParams
            fl_pk_progress_bar_left_layoutParams.matchConstraintPercentWidth = left_percent


            val fl_pk_progress_bar_right = findViewById<FrameLayout>(R.id.fl_pk_progress_bar_right)
            val fl_pk_progress_bar_right_layoutParams: ConstraintLayout.LayoutParams =
                fl_pk_progress_bar_right?.layoutParams as ConstraintLayout.LayoutParams
            fl_pk_progress_bar_right_layoutParams.matchConstraintPercentWidth = 1.0f - left_percent
        }
        // The percent widths were changed on the existing params objects in place, so a layout
        // pass is requested to apply them.
        findViewById<FrameLayout>(R.id.fl_pk_progress_bar_left)?.requestLayout()
        findViewById<FrameLayout>(R.id.fl_pk_progress_bar_right)?.requestLayout()
    }

    /**
     * Pauses and hides the start and centre animations and cancels the pending start-chain steps.
     * The countdown loop and the side animations are left running.
     */
    fun onPause() {
        findViewById<PAGImageView>(R.id.pag_start)?.pause()
        findViewById<PAGImageView>(R.id.pag_start)?.visibility = View.GONE

        findViewById<PAGImageView>(R.id.pag_center)?.pause()
        findViewById<PAGImageView>(R.id.pag_center)?.visibility = View.GONE


        removeCallbacks(runnable1)
        removeCallbacks(runnable2)
    }

    /**
     * True while pag_left is free for a gift animation. Set false in boomAnim and true again on
     * animation end or a failed download.
     */
    var isLeftAnimFinish = true

    /**
     * Right-side counterpart of isLeftAnimFinish, used the same way by boomAnim and pag_right's
     * end listener.
     */
    var isRightAnimFinish = true

    var isCenterFinish = true

    /**
     * One downloader serves both sides. Each request carries its own callback, so left and right
     * downloads can overlap.
     */
    val downloader = Downloader()

    /**
     * Plays a downloaded PAG gift effect on one team's side, team 1 on the left and team 2 on the
     * right, once the file at animBig has been fetched by the downloader. Any other team value
     * does nothing.
     */
    fun boomAnim(team: Int, animBig: String) {
        XLLog.d(
            "boomAnim",
            "1111 --$animBig--${curPkNewJson?.pk_status} --${isLeftAnimFinish} -- ${isRightAnimFinish} -- ${curPkNewJson?.pk_status}"
        )
        // Runs only when isNNNEmpty(animBig) is true and the PK is in status 2. In any other
        // status, or when that side's flag is false, the call is dropped without queuing.
        if (isNNNEmpty(animBig)) {
            if (curPkNewJson?.pk_status == 2) {
                if (team == 1 && isLeftAnimFinish) {
                    findViewById<PAGImageView>(R.id.pag_left).visibility = View.VISIBLE
                    // The flag is cleared before the download starts and set again by pag_left's
                    // end listener or a failed download. Further team-1 animations are ignored,
                    // not queued, until this one ends.
                    isLeftAnimFinish = false
                    XLLog.d("boomAnim", "2222 -- 1111")
                    // The file is loaded from the returned local path and played once. The view is
                    // already visible, so it stays shown while the download runs.
                    downloader.loadAssetFromURL(
                        animBig,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                XLLog.d("boomAnim", "2222 -- 22222")
                                findViewById<PAGImageView>(R.id.pag_left)
                                    ?.setRepeatCount(1)
                                findViewById<PAGImageView>(R.id.pag_left)
                                    ?.setComposition(PAGFile.Load(path))
                                findViewById<PAGImageView>(R.id.pag_left)?.play()
                            }

                            // A failed download hides the left view and frees the side right away,
                            // because no end listener will fire.
                            override fun onError() {
                                findViewById<PAGImageView>(R.id.pag_left)?.visibility = View.INVISIBLE
                                isLeftAnimFinish = true
                            }
                        }
                    )
                } else if (team == 2 && isRightAnimFinish) {
                    // Same one-at-a-time rule for the right side, released by pag_right's end
                    // listener or a failed download.
                    isRightAnimFinish = false
                    findViewById<PAGImageView>(R.id.pag_right).visibility = View.VISIBLE
                    XLLog.d("boomAnim", "33333 -- 1111")
                    downloader.loadAssetFromURL(
                        animBig,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                findViewById<PAGImageView>(R.id.pag_right)
                                    ?.setRepeatCount(1)
                                findViewById<PAGImageView>(R.id.pag_right)
                                    ?.setComposition(PAGFile.Load(path))
                                findViewById<PAGImageView>(R.id.pag_right)?.play()
                            }

                            override fun onError() {
                                findViewById<PAGImageView>(R.id.pag_right)?.visibility = View.INVISIBLE
                                isRightAnimFinish = true
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Each branch compares v against a fresh findViewById lookup; the first match wins and other
     * views do nothing.
     */
    override fun onClick(v: View) {
        if (v == findViewById<LinearLayout>(R.id.ll_close_pk)) {
            // The panel hides immediately, before closepk answers. Success refreshes room detail,
            // a failure shows a toast, and the panel is not shown again here.
            visibility = View.GONE
            roomApi.closepk(RoomInstance.getInstance().roomId)
                .mainThread()
                .subscribe({
                    RoomHeartManager.getInstance().refreshDetail { }
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                })
            // Close analytics are logged on every tap, whatever the request's outcome. user_role
            // is "owner" when isFangzhu() is true, then "admin", then "user".
            val map: MutableMap<String, Any?> = HashMap()
            map["user_mid_launch"] = curPkNewJson?.prepare_send_mid
            map["user_mid_close"] = HiyaBase.mid

            if (RoomInstance.getInstance().isFangzhu()) {
                map["user_role"] = "owner"
            } else if (RoomInstance.getInstance().isAdmin()) {
                map["user_role"] = "admin"
            } else {
                map["user_role"] = "user"
            }
            map["room_id"] = RoomInstance.getInstance().roomId
            liveEvent("pk_closebutton", "click", map)
        } else if (v == findViewById<TextView>(R.id.tv_pk_start)) {
            XLLog.d("onPkNewData", "tv_pk_start")
            // Uses isAgain so a restart after a finished round is flagged. The same pk_startbutton
            // event is logged on both paths, with is_success set to 1 or 0, and a failure also
            // shows a toast.
            roomApi.startpk(RoomInstance.getInstance().roomId,isAgain)
                .mainThread()
                .subscribe({
                    val map: MutableMap<String, Any?> = HashMap()
                    map["user_mid_launch"] = curPkNewJson?.prepare_send_mid
                    map["user_mid_start"] = HiyaBase.mid

                    if (RoomInstance.getInstance().isFangzhu()) {
                        map["user_role"] = "owner"
                    } else if (RoomInstance.getInstance().isAdmin()) {
                        map["user_role"] = "admin"
                    } else {
                        map["user_role"] = "user"
                    }
                    map["room_id"] = RoomInstance.getInstance().roomId
                    map["is_success"] = 1
                    liveEvent("pk_startbutton", "click", map)
                }, {
                    val map: MutableMap<String, Any?> = HashMap()
                    map["user_mid_launch"] = curPkNewJson?.prepare_send_mid
                    map["user_mid_start"] = HiyaBase.mid

                    if (RoomInstance.getInstance().isFangzhu()) {
                        map["user_role"] = "owner"
                    } else if (RoomInstance.getInstance().isAdmin()) {
                        map["user_role"] = "admin"
                    } else {
                        map["user_role"] = "user"
                    }
                    map["room_id"] = RoomInstance.getInstance().roomId
                    map["is_success"] = 0
                    liveEvent("pk_startbutton", "click", map)
                    ToastUtil.showLENGTH_SHORT(it)
                })
        } else if (v == findViewById<ImageView>(R.id.iv_red_send)) {
            // Gift buttons post a ClickUserGiftEvent with 0L and a tag naming the team; the
            // handling is left to EventBus subscribers.
            EventBus.getDefault().post(ClickUserGiftEvent(0L, "pk_red"))
        } else if (v == findViewById<ImageView>(R.id.iv_blue_send)) {
            EventBus.getDefault().post(ClickUserGiftEvent(0L, "pk_blue"))
        } else if (v == findViewById<ImageView>(R.id.iv_arrow_red)) {
            // The arrows open the PK rank screen for team 1 (red) or team 2 (blue).
            OpenActivity2Utils.openPkRank(context, 1)
        } else if (v == findViewById<ImageView>(R.id.iv_arrow_blue)) {
            OpenActivity2Utils.openPkRank(context, 2)
        } else if (v == findViewById<ImageView>(R.id.iv_red_avatar_1)) {
            // An avatar tap posts a ClickUserEvent only if that seat is occupied, meaning the list
            // size is above the seat's index. Placeholder seats ignore taps, and a null mid is
            // sent as 0.
            var cnt = curPkNewJson?.team_list?.get(1)?.user_rank_list?.size ?: 0
            if (cnt > 0) {
                EventBus.getDefault().post(ClickUserEvent(
                    curPkNewJson?.team_list?.get(1)?.user_rank_list?.get(0)?.mid ?: 0L,
                    "pk_view"
                ))
            }
        } else if (v == findViewById<ImageView>(R.id.iv_red_avatar_2)) {
            var cnt = curPkNewJson?.team_list?.get(1)?.user_rank_list?.size ?: 0
            if (cnt > 1) {
                EventBus.getDefault().post(ClickUserEvent(
                    curPkNewJson?.team_list?.get(1)?.user_rank_list?.get(1)?.mid ?: 0L,
                    "pk_view"
                ))
            }
        } else if (v == findViewById<ImageView>(R.id.iv_red_avatar_3)) {
            var cnt = curPkNewJson?.team_list?.get(1)?.user_rank_list?.size ?: 0
            if (cnt > 2) {
                EventBus.getDefault().post(ClickUserEvent(
                    curPkNewJson?.team_list?.get(1)?.user_rank_list?.get(2)?.mid ?: 0L,
                    "pk_view"
                ))
            }
        } else if (v == findViewById<ImageView>(R.id.iv_blue_avatar_1)) {
            var cnt = curPkNewJson?.team_list?.get(2)?.user_rank_list?.size ?: 0
            if (cnt > 0) {
                EventBus.getDefault().post(ClickUserEvent(
                    curPkNewJson?.team_list?.get(2)?.user_rank_list?.get(0)?.mid ?: 0L,
                    "pk_view"
                ))
            }
        } else if (v == findViewById<ImageView>(R.id.iv_blue_avatar_2)) {
            var cnt = curPkNewJson?.team_list?.get(2)?.user_rank_list?.size ?: 0
            if (cnt > 1) {
                EventBus.getDefault().post(ClickUserEvent(
                    curPkNewJson?.team_list?.get(2)?.user_rank_list?.get(1)?.mid ?: 0L,
                    "pk_view"
                ))
            }
        } else if (v == findViewById<ImageView>(R.id.iv_blue_avatar_3)) {
            var cnt = curPkNewJson?.team_list?.get(2)?.user_rank_list?.size ?: 0
            if (cnt > 2) {
                EventBus.getDefault().post(ClickUserEvent(
                    curPkNewJson?.team_list?.get(2)?.user_rank_list?.get(2)?.mid ?: 0L,
                    "pk_view"
                ))
            }
        }
    }
}

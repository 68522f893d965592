/*
 * Shows the top banner of a dating stage in a live room and counts down the stage's remaining time
 * once per second. Setting moveDateInfo sets status, and the status setter swaps the banner images
 * and stage text when the stage changes, then restarts the countdown. updateProgress removes and
 * reposts taskProgressRun, which decrements the shared duration, so only one tick is pending at a
 * time. When the time runs out, the banner switches to a waiting message. Room managers see a next
 * button and, near the end of a stage, a confirm dialog; both call moveDateStageUpdate to ask the
 * server to advance the stage.
 */
package com.global.live.ui.live.mic.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.MoveDateInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.GLAlertDialog
import kotlinx.android.synthetic.main.layout_dating_top_start.view.*

class DatingTopStartView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr), View.OnClickListener {
    // Stage index: 0 is the intro that lists all three steps, and 1 to 3 each show a single step
    // name. It starts at -1, so the first assignment always redraws.
    var status = -1
        set(status) {
            // The layout changes only when the stage changes, and any open near-end dialog is
            // dismissed because it belongs to the old stage. The manager button and countdown
            // below run on every assignment.
            if (field != status) {
                when {
                    status == 0 -> {
                        spa_start_top1.mRatio = 0.10666667f
                        iv_dating_start_desc.setImageResource(R.drawable.ic_dating_sweet_top_start_bk1)
                        tv_dating_start_next.setBackgroundResource(R.drawable.ic_dating_sweet_top_next1)
                        tv_dating_start_next.setText(R.string.Start)
                        tv_communication1.text = "1." + context.getString(R.string.Communication) + "\n" + "2." + context.getString(R.string.Dating_choice) + "\n" + "3." + context.getString(R.string.Hold_hands)
                        tv_communication1.visibility = VISIBLE
                        ll_communication2.visibility = GONE
                    }
                    status > 0 -> {
                        spa_start_top1.mRatio = 0.08f
                        iv_dating_start_desc.setImageResource(R.drawable.ic_dating_sweet_top_start_bk2)
                        tv_dating_start_next.setBackgroundResource(R.drawable.ic_dating_sweet_top_next2)
                        tv_communication1.visibility = GONE
                        ll_communication2.visibility = VISIBLE
                        tv_dating_start_next.setText(R.string.Next_turn)
                        when (status) {
                            1 -> tv_communication2.setText(R.string.Communication)
                            2 -> tv_communication2.setText(R.string.Dating_choice)
                            3 -> tv_communication2.setText(R.string.Hold_hands)
                        }
                    }
                }
                // The aspect ratio was changed above, so the view must be measured again.
                spa_start_top1.requestLayout()
                nextGLAlertDialog?.dismiss()
            }
            field = status
            if (RoomInstance.instance.isManager()) {
                tv_dating_start_next.visibility = VISIBLE
            } else {
                tv_dating_start_next.visibility = GONE
            }
            // Only active stages restart the countdown here; stage 0 does not call updateProgress.
            if (status > 0) {
                updateProgress()
            }
        }
    val roomApi by lazy { RoomApi() }

    var moveDateInfo: MoveDateInfoJson? = null
        set(moveDateInfo) {
            field = moveDateInfo
            // A null info, or one without a status, falls back to the intro stage 0.
            status = moveDateInfo?.status ?: 0
        }

    /**
     * 进度
     */
    val taskProgressRun by lazy {
        // Ticks once per second: a duration of 5 becomes 4, then updateProgress shows 4 and posts
        // this runnable again. At 0 it stops decrementing, and updateProgress shows the waiting
        // text instead.
        Runnable {
            if ((moveDateInfo?.duration ?: 0) > 0) {
                moveDateInfo?.let {
                    it.duration = (it.duration ?: 1) - 1
                }
            }
            updateProgress()
        }
    }

    init {
        View.inflate(mContext, R.layout.layout_dating_top_start, this)
        tv_dating_start_next.setOnClickListener(this)
        iv_dating_cardiac_doubt.setOnClickListener(this)
        fl_dating_start_desc.setOnClickListener(this)
        // Starts in the waiting state because moveDateInfo is still null here.
        updateProgress()
    }


    override fun onClick(v: View?) {
        // Clicks are handled only when FastClickUtils.isFastClick returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                tv_dating_start_next -> {
                    moveDateStageUpdate()
                }
                iv_dating_cardiac_doubt, fl_dating_start_desc -> {
                    HiyaBase.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.move_date_url)
                }
            }

        }
    }

    fun moveDateStageUpdate() {
        roomApi.moveDateStageUpdate(RoomInstance.instance.roomId).mainThread().progressSubscribe({
        }, context)
    }

    fun updateProgress() {
        // Removing any pending tick first keeps repeated calls from stacking several one-second
        // chains.
        removeCallbacks(taskProgressRun)
        val duration = moveDateInfo?.duration ?: 0
        if (duration > 0) {
            tv_done_time.isSelected = false
            updateProgress(duration)
            postDelayed(taskProgressRun, 1000)
            // The warning fires once, when the countdown crosses into its last ten seconds, for
            // example lastDuration 11 and then duration 10. It applies only to stages 1 to 3 and
            // only to managers, and it needs no dialog to be open and at least 30 seconds since
            // the previous warning.
            if (status != 0 && status <= 3 && duration <= 10 && lastDuration >= 10 && nextGLAlertDialog == null && RoomInstance.instance.isManager() && System.currentTimeMillis() - lastNextGLAlertDialogTime > 30000L) {
                lastNextGLAlertDialogTime = System.currentTimeMillis()
                val text = when (status) {
                    1 -> context.getString(R.string.Communication_will_end_in, "10")
                    2 -> context.getString(R.string.Dating_choice_end_in, "10")
                    else -> context.getString(R.string.Hold_hands_is_closed, "10")
                }
                nextGLAlertDialog = GLAlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(text)
                        .setDismissListener {
                            // Clearing the reference lets a later stage show a new warning.
                            nextGLAlertDialog = null
                        }
                        .setCancel(if (status == 3) R.string.Don_end else R.string.Not_enter) {

                        }.setConfirm(if (status == 3) R.string.Finish else R.string.Enter) {
                            moveDateStageUpdate()
                        }
                nextGLAlertDialog?.show()
            }
            // Remembered so that the next tick can detect the crossing into ten seconds.
            lastDuration = duration
        } else {
            // isSelected marks that the waiting text is already shown, so it is set up once per
            // countdown end rather than on every call.
            if (!tv_done_time.isSelected) {
                tv_done_time.isSelected = true
                tv_done_time.setText(R.string.Waiting_for_host_action)
                tv_done_time?.ellipsize = null
                removeCallbacks(ellipsizeRemindProgressRun)
                // Marquee scrolling is turned back on three seconds after the text is replaced.
                postDelayed(ellipsizeRemindProgressRun, 3000)
            }
        }
    }

    // Starts at -1, so a stage that begins at ten seconds or less does not raise the warning.
    var lastDuration = -1
    var lastNextGLAlertDialogTime = 0L
    var nextGLAlertDialog: GLAlertDialog.Builder? = null

    fun updateProgress(seconds: Int) {
        // Formats the seconds as a countdown string through NumberUtils.getCountdownString3.
        tv_done_time.text = NumberUtils.getCountdownString3(seconds.toLong())
    }


    val ellipsizeRemindProgressRun = Runnable {
        this.tv_done_time?.ellipsize = TextUtils.TruncateAt.MARQUEE
    }

    fun setStart() {
    }
}

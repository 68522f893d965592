/*
 * Shows a bottom sheet of chat tasks taken from a ChatTaskDataJson, with one 54dp row per
 * mission_list entry styled by its mission_status. setData fills the rows. If any in-progress row
 * shows a timer, setData also starts a one-second countdown (runnable), which lowers
 * mission_expire on the shared mJson and updates the row at the same list index. Tapping Get calls
 * liveApi.liveTaskReward and posts a TaskGetEvent on the EventBus, and dismissing the sheet
 * cancels any pending countdown tick.
 */
package com.global.live.widget.bottomSheet.bottom

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.ChatTaskDataJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.TimeUtils
import com.global.base.utils.UIUtils
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.ui.live.event.TaskGetEvent
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.maxHeight.MaxHeightScrollView

import org.greenrobot.eventbus.EventBus

class TaskBottomSheet(activity: Activity, val mid: Long) : BaseSelectBottomSheet(activity, null), View.OnClickListener {

    val dp54: Int by lazy { UIUtils.dpToPx(54f) }

    /**
     * Screen height minus 188dp minus (15.686% of screen width minus 40dp). For example, a 2000px
     * by 1080px screen at density 3 gives 2000 - 564 - (169.4 - 120) = 1386.6, truncated to 1386.
     */
    val dialogMaxHeight: Int by lazy {
        (UIUtils.getScreenHeight() - UIUtils.dpToPx(188f) -
                (UIUtils.getScreenWidth() * 0.15686f - UIUtils.dpToPx(40f))).toInt()
    }

    init {
        val maxHeightScrollView = findViewById<MaxHeightScrollView>(R.id.max_height_scroll_view)
        // 1/3 / 5 * 7 equals 7/15 of the screen height, so a 2000px screen caps the list at 933px.
        maxHeightScrollView.setMaxHeight((UIUtils.getScreenHeight() * 1 / 3f / 5f * 7f).toInt())
        findViewById<ImageView>(R.id.iv_task_report).setOnClickListener {
            // The dialog opens only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                // mJson is null until setData runs, so a tap before then does nothing; newlines in
                // jump_url become <br> for the dialog message.
                if (mJson?.jump_url?.isNotEmpty() == true) {
                    GLAlertDialog.Builder(context, R.layout.dialog_content_scroll_view).setMessage(mJson?.jump_url?.replace(Regex("\n"), "<br>"))
                        .setCancelable(false)
                        .setMaxHeight(dialogMaxHeight)
                        .setConfirm(R.string.Confirm, null)
                        .show()
                }
            }
        }
    }

    val liveApi: LiveApi by lazy { LiveApi() }

    /**
     * setData stores the same object it receives; the countdown and the reward callback change
     * fields on it in place.
     */
    private var mJson: ChatTaskDataJson? = null

    fun setData(json: ChatTaskDataJson) {
        mJson = json
        // Clearing old rows and cancelling the pending tick keeps a second setData call from
        // running two countdowns or pointing the countdown at stale rows.
        findViewById<LinearLayout>(R.id.option_container).removeAllViews()
        findViewById<LinearLayout>(R.id.option_container).removeCallbacks(runnable)
        var hasTimeTask = false
        // A null mission_list leaves the container empty and starts no countdown.
        json.mission_list?.forEach { taskJson ->

            //item
            val view = LayoutInflater.from(mActivity as Context).inflate(R.layout.layout_option_task, null)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp54
            )


            val taskName: TextView = view.findViewById(R.id.tv_task_name)
            val tvTaskCount: TextView = view.findViewById(R.id.tv_task_count)
            val tvGet: FilletTextView = view.findViewById(R.id.tv_get)
            val ivTime: View = view.findViewById(R.id.iv_task_time)
            val tvTime: TextView = view.findViewById(R.id.tv_task_time)
            val tvTaskEnd: TextView = view.findViewById(R.id.tv_task_end)
            val tvCoinCount: TextView = view.findViewById(R.id.tv_coin_count)
            val ivCoin: ImageView = view.findViewById(R.id.iv_coin)

            // The coin count and icon show only when coins is non-null and not zero.
            if (taskJson.coins != null && taskJson.coins != 0L) {
                tvCoinCount.visibility = View.VISIBLE
                ivCoin.visibility = View.VISIBLE
                tvCoinCount.text = taskJson.coins?.toString()
            } else {
                tvCoinCount.visibility = View.GONE
                ivCoin.visibility = View.GONE
            }

            taskName.text = taskJson.mission_name

            when (taskJson.mission_status) {
                //进行中
                1 -> {
                    // Explanation text, when present, replaces both the progress counter and the
                    // timer.
                    if (taskJson.mission_explain?.isNotEmpty() == true) {
                        tvTaskCount.text = taskJson.mission_explain
                        ivTime.visibility = View.GONE
                        tvTime.visibility = View.GONE
                    } else {
                        // With current_times 3 and need_times 5 this shows "3/5"; if is_show_times
                        // is null or false the text is empty.
                        tvTaskCount.text =
                            if (taskJson.is_show_times == true) "${taskJson.current_times}/${taskJson.need_times}" else ""
                        if ((taskJson.mission_expire ?: 0L) > 0) {
                            hasTimeTask = true
                            ivTime.visibility = View.VISIBLE
                            tvTime.visibility = View.VISIBLE
                            // The countdown lowers this value by one each second and redraws it
                            // through TimeUtils.getTimeMS.
                            tvTime.text = TimeUtils.getTimeMS(taskJson.mission_expire ?: 0L)
                        }
                    }
                }
                //可领取
                2 -> {
                    tvTaskCount.visibility = View.GONE
                    tvGet.visibility = View.VISIBLE
                    tvGet.setText(R.string.Get)
                    tvGet.setOnClickListener {
                        // On success the row is marked received, the Loading indicator is
                        // dismissed, the button turns grey (CT_5) and is disabled, and reward_text
                        // from the response (possibly null) goes out in the TaskGetEvent.
                        liveApi.liveTaskReward(mid, taskJson.mission_id.toLong())
                            .mainThread()
                            .progressSubscribe({
                                                   taskJson.has_received = true
                                                   Loading.dismiss(context)
                                                   tvGet.setText(R.string.Got)
                                                   tvGet.filletViewModel.fillColor = resources.getColor(R.color.CT_5)
                                                   tvGet.isEnabled = false
                                                   EventBus.getDefault().post(TaskGetEvent(it?.reward_text))
                            }, context)
                    }
                }
                //已领取
                3 -> {
                    tvTaskCount.visibility = View.GONE
                    // Unlike status 2, no click listener is attached, so the Got button here does
                    // nothing when tapped.
                    tvGet.setText(R.string.Got)
                    tvGet.filletViewModel.fillColor = resources.getColor(R.color.CT_5)
                    tvGet.visibility = View.VISIBLE
                }
                //已结束
                4 -> {
                    tvTaskCount.visibility = View.GONE
                    tvGet.visibility = View.GONE
                    tvTaskEnd.visibility = View.VISIBLE
                }
                //未开始
                else -> {
                    // Any other status shows the To_start text in the timer slot, while the timer
                    // icon keeps its layout default.
                    tvTime.visibility = View.VISIBLE
                    tvTime.setText(R.string.To_start)
                }
            }

            // Rows are added in mission_list order, so child index n in the container matches list
            // index n; runnable relies on this.
            findViewById<LinearLayout>(R.id.option_container).addView(view, params)
        }
        // The first tick is posted only when at least one row got a visible timer.
        if (hasTimeTask) {
            findViewById<LinearLayout>(R.id.option_container).postDelayed(runnable, 1000)
        }


    }

    /**
     * Each tick re-walks mission_list and picks only in-progress tasks whose time has not run out.
     */
    val runnable = object : Runnable {
        override fun run() {
            var hasTimeTask = false
            mJson?.mission_list?.forEachIndexed { index, taskJson ->
                if (taskJson.mission_status == 1 && (taskJson.mission_expire ?: 0L) > 0) {
                    val child = findViewById<LinearLayout>(R.id.option_container).getChildAt(index)
                    val ivTime: View = child.findViewById(R.id.iv_task_time)
                    val tvTime: TextView = child.findViewById(R.id.tv_task_time)
                    // For example, 61 becomes 60 and is redrawn; once the value reaches 0 the
                    // timer icon and text are hidden and that task drops out of later ticks.
                    taskJson.mission_expire = (taskJson.mission_expire ?: 0L) - 1
                    if ((taskJson.mission_expire ?: 0L) > 0) {
                        hasTimeTask = true
                        tvTime.text = TimeUtils.getTimeMS(taskJson.mission_expire ?: 0L)
                    } else {
                        ivTime.visibility = View.GONE
                        tvTime.visibility = View.GONE
                    }
                }
            }
            // The tick reschedules itself while any timer is still positive and stops otherwise.
            if (hasTimeTask) {
                findViewById<LinearLayout>(R.id.option_container).postDelayed(this, 1000)
            } else {
                findViewById<LinearLayout>(R.id.option_container).removeCallbacks(this)
            }
        }
    }

    override fun performDismiss() {
        super.performDismiss()
        // Removing the pending tick stops the countdown from updating rows of a dismissed sheet.
        findViewById<LinearLayout>(R.id.option_container).removeCallbacks(runnable)
    }

    /**
     * This layout must contain option_container, max_height_scroll_view and iv_task_report, which
     * the code above looks up by id.
     */
    override fun getLayoutResId(): Int = R.layout.dialog_bottom_task
}

/*
 * Shows a centered task-completion dialog. Its title, description, button label, reward amount and
 * reward icon all come from the toast of the given TaskRefreshJson. Pressing the button reports a
 * click event carrying the task id, opens the toast's URL and dismisses the dialog.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import com.global.base.HiyaBase
import com.global.base.json.live.TaskRefreshJson
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_task_done.*

/**
 * 任务完成对话框
 */
class TaskDoneSheet(val activity: Activity, val taskRefreshJson: TaskRefreshJson?) :
    BaseCenterSheet(activity), View.OnClickListener {

    init {
        tv_title.setNeedThinkHeight(false)
        // Every field is read through safe calls, so a null json or toast passes null to these
        // views.
        tv_title.text = taskRefreshJson?.toast?.msg
        tv_bottom_text.text = taskRefreshJson?.toast?.desc
        tv_btn.text = taskRefreshJson?.toast?.btn
        tv_text.text = taskRefreshJson?.toast?.reward_num
        wiv_cover.setImageURI(taskRefreshJson?.toast?.reward_icon)

        tv_btn.setOnClickListener(this)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_task_done
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_btn -> {
                //任务完成弹窗点击上报
                val map = HashMap<String, Any?>().apply {
                    set("task_id", taskRefreshJson?.toast?.task_id)
                }
                // The event is reported before openActivityByUrl and dismiss, and task_id may be
                // null in the map.
                context.liveEvent(
                    "click", "user_task_pop", map
                )
                HiyaBase.openActivityByUrl(context, taskRefreshJson?.toast?.url)
                dismiss()
            }
        }
    }


}

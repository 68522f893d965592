/*
 * Applies the status of a family join request to the details screen. Status 0 marks the join
 * button as pending. Status 1 hides the join area, records the user as joined with role 0, posts a
 * CreateFamilyEvent, shows the enter row and calls getData. Status 2 reports err_msg, and any
 * other status is ignored.
 */
package com.global.live.ui.family

import com.global.base.json.live.StatusJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.event.CreateFamilyEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.greenrobot.eventbus.EventBus

/**
 * A null inviteMid counts as no invite in the failure branch, the same as zero or a negative
 * value.
 */
internal class FamilyDetailsActivityJoinHandler(
    private val inviteMid: Long?,
    private val activity: FamilyDetailsActivity
) : (StatusJson) -> Unit {

    override fun invoke(json: StatusJson) {
        when (json.status) {
            // request is waiting for review
            0 -> {
                activity.findViewById<FakeBoldTextView>(R.id.tv_join).text =
                    activity.resources.getString(R.string.In_Review)
                activity.findViewById<FakeBoldTextView>(R.id.tv_join).setBackgroundResource(R.drawable.bg_radius25_cl3)
            }
            // joined
            1 -> {
                liveEvent(
                    activity, "show", "group_chat_join_success",
                    hashMapOf<String, Any?>("family_id" to activity.family_id)
                )
                activity.findViewById<FrameLayout>(R.id.fl_join).visibility = View.GONE
                // These writes are skipped when familyBaseInfoJson is null, and they run before
                // getData is called.
                activity.familyBaseInfoJson?.join_status = 2
                activity.familyBaseInfoJson?.role = 0
                ToastUtil.showLENGTH_SHORT(R.string.Success)
                EventBus.getDefault().post(CreateFamilyEvent())
                activity.setMission()
                // The check stops the enter event from being logged a second time when the row is
                // already visible.
                if (activity.findViewById<LinearLayout>(R.id.ll_invite_enter).visibility != View.VISIBLE) {
                    liveEvent(activity, "show", "group_chat_enter")
                    activity.findViewById<LinearLayout>(R.id.ll_invite_enter).visibility = View.VISIBLE
                }
                activity.getData()
            }
            // failed; when joining through an invite, offer to apply normally
            2 -> {
                // With inviteMid 5, a dialog with no cancel button appears, and its confirm button
                // calls join again. With null or 0, a centred long toast is shown instead.
                if ((inviteMid ?: 0L) > 0L) {
                    GLAlertDialog.Builder(activity).setMessage(json.err_msg)
                        .setCancelable(false).setCancelVisibility(View.GONE)
                        .setConfirm(R.string.ok) {
                            activity.join()
                        }.show()
                } else {
                    ToastUtil.showLENGTH_LONG_CENTER(json.err_msg)
                }
            }
        }
    }
}

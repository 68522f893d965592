/*
 * Plays the birthday animations for a list of avatar entries one after another and then shows any
 * reward. The index is a shared Ref.IntRef, so the creator of this listener and every animation
 * end see the same counter. Each end moves the counter forward and asks
 * liveContentView.birthdayAnim to play the next entry. After the last entry it hides the animation
 * view, runs the out animation on the avatar views and may open a RewardAwardSheet. An error skips
 * the remaining entries, clears the avatar views and still shows the reward.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.view.View

import com.global.base.json.live.PairMemberAvatarJson
import com.global.base.json.live.RewardPopopJson
import com.global.live.ui.live.mic.view.DatingHoldHandsAvatarView
import com.global.live.ui.live.sheet.RewardAwardSheet
import com.global.live.widget.bottomSheet.BaseParentSheet

import kotlin.jvm.internal.Ref

class BirthdayAnimListener(
    private val liveContentView: LiveContentView,
    private val index: Ref.IntRef,
    private val pair_member_avatar: ArrayList<PairMemberAvatarJson>,
    private val reward: RewardPopopJson?
) : LiveAnimView.OnAnimListener {

    override fun onAnimStart() {
        // A null container gives a child count of 0, so the loop does not run. Only
        // DatingHoldHandsAvatarView children get the in animation.
        for (i in 0 until (liveContentView.birthday_anim_view_desc?.childCount ?: 0)) {
            val view = liveContentView.birthday_anim_view_desc?.getChildAt(i)
            if (view is DatingHoldHandsAvatarView) {
                view.inStart()
            }
        }
    }

    override fun onAnimEnd() {
        // The counter is raised before the bounds check. For example, with 3 entries and the
        // counter at 0, the first end moves it to 1 and plays entry 1. The end at 2 moves it to 3
        // and finishes the sequence.
        index.element++
        if (pair_member_avatar.size > index.element) {
            val json = pair_member_avatar[index.element]
            liveContentView.birthdayAnim(json.url, json.pair_user_info)
        } else {
            // The final branch hides the view with INVISIBLE rather than GONE, and keeps the
            // avatar children so they can run outStart.
            liveContentView.birthday_anim_view?.visibility = View.INVISIBLE
            for (i in 0 until (liveContentView.birthday_anim_view_desc?.childCount ?: 0)) {
                val view = liveContentView.birthday_anim_view_desc?.getChildAt(i)
                if (view is DatingHoldHandsAvatarView) {
                    view.outStart()
                }
            }

            // The sheet opens only when a reward exists and has a non-empty rewards list. The
            // view's context must be an Activity for the cast to work.
            if (reward != null && !reward.rewards.isNullOrEmpty()) {
                (RewardAwardSheet(liveContentView.context as Activity, reward) as BaseParentSheet).showOption()
            }
        }
    }

    override fun onError() {
        liveContentView.birthday_anim_view?.visibility = View.INVISIBLE
        // Unlike the normal end, the error path removes the avatar children outright instead of
        // running their out animation.
        liveContentView.birthday_anim_view_desc?.removeAllViews()

        if (reward != null && !reward.rewards.isNullOrEmpty()) {
            (RewardAwardSheet(liveContentView.context as Activity, reward) as BaseParentSheet).showOption()
        }
    }

    override fun onDownload() {}

    override fun onDownloadEnd() {}
}

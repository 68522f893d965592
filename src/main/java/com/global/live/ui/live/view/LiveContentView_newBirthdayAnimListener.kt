/*
 * Plays birthday animations one after another, one for each entry in pairMemberAvatar. The
 * Ref.IntRef index is shared with whoever starts the chain, and every onAnimEnd advances it. When
 * an animation starts, each DatingHoldHandsAvatarView child of birthday_anim_view_desc plays its
 * in animation. When one ends, the next entry is played through birthdayAnim. After the last
 * entry, the view is hidden, the avatars play their out animation and a reward sheet opens if
 * there are rewards. onError hides the view, clears the avatars and opens the same reward sheet.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.view.View

import com.global.base.json.live.PairMemberAvatarJson
import com.global.base.json.live.RewardPopopJson
import com.global.live.ui.live.mic.view.DatingHoldHandsAvatarView
import com.global.live.ui.live.sheet.RewardAwardSheet

import kotlin.jvm.internal.Ref

class LiveContentView_newBirthdayAnimListener(
    private val view: LiveContentView_new,
    private val index: Ref.IntRef,
    private val pairMemberAvatar: ArrayList<PairMemberAvatarJson>,
    private val reward: RewardPopopJson?
) : LiveAnimView.OnAnimListener {
    public override fun onAnimStart()  {
        val childCount = this.view.birthday_anim_view_desc?.childCount ?: 0
        for (childIndex in 0 until childCount) {
            val childAt = this.view.birthday_anim_view_desc?.getChildAt(childIndex)
            if (childAt is DatingHoldHandsAvatarView) {
                childAt.inStart()
            }
        }
    }

    public override fun onAnimEnd()  {
        // The index is advanced before the bounds check. For a list of 3 entries, an end at index
        // 0 plays entry 1, an end at index 1 plays entry 2, and the end at index 2 moves the index
        // to 3 and finishes the chain.
        this.index.element = this.index.element + 1
        if (this.pairMemberAvatar.size > this.index.element) {
            val json = this.pairMemberAvatar.get(this.index.element)
            this.view.birthdayAnim(json.url, json.pair_user_info)
        } else {
            this.view.birthday_anim_view?.setVisibility(View.INVISIBLE)
            val childCount = this.view.birthday_anim_view_desc?.childCount ?: 0
            for (childIndex in 0 until childCount) {
                val childAt = this.view.birthday_anim_view_desc?.getChildAt(childIndex)
                if (childAt is DatingHoldHandsAvatarView) {
                    childAt.outStart()
                }
            }
            val rewards = this.reward?.rewards
            val hasRewards = rewards != null && !rewards.isEmpty()
            if (hasRewards) {
                // The view's context is cast to Activity, so the view must be hosted directly by
                // an Activity for the sheet to open.
                RewardAwardSheet(this.view.getContext() as Activity, this.reward).showOption()
            }
        }
    }

    public override fun onDownload()  {
    }

    public override fun onDownloadEnd()  {
    }

    public override fun onError()  {
        this.view.birthday_anim_view?.setVisibility(View.INVISIBLE)
        // Unlike the normal end, the avatar children are removed at once instead of playing their
        // out animation.
        this.view.birthday_anim_view_desc?.removeAllViews()
        val json = this.reward
        if (json != null) {
            val rewards = json.rewards
            val hasRewards = rewards != null && !rewards.isEmpty()
            if (hasRewards) {
                RewardAwardSheet(this.view.getContext() as Activity, this.reward).showOption()
            }
        }
    }

}

/*
 * Shows the outcome of a finished PK match in a centred sheet that back presses and outside taps
 * do not cancel. All layout work happens once in the constructor. It picks a left-win, right-win
 * or draw layout from `winner`, scales the losing side's score bar against the winner's, and fills
 * the score, time and MVP views. It then fills up to three contributor slots and hides the rest.
 * `onClick` maps the four avatar views back to the same `pkResultJson` and posts a
 * `ClickUserEvent` with the tapped user's id on the default EventBus, where a subscriber handles
 * it.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.json.live.PkResultJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus

class PkReslutSheet(val activity: Activity, val pkResultJson: PkResultJson?) : BaseCenterSheet(activity), View.OnClickListener {

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_pk_result
    }

    init {
        // With cancel disabled, the close icon wired on the next line is this class's own way to
        // dismiss the sheet.
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }


        // `winner == 0` marks the right side, which shows `red_score` (see the score texts below).
        // So red won, and the blue bar is shrunk relative to it.
        if (pkResultJson != null && pkResultJson.winner == 0) {
            findViewById<ImageView>(R.id.iv_right_win).visibility = View.VISIBLE

            // The guard avoids dividing by zero; with a zero red score, the blue bar keeps its
            // layout width.
            if (pkResultJson.red_score != 0) {
                val layoutParams = findViewById<View>(R.id.view_blue).layoutParams as FrameLayout.LayoutParams
                // Width is half of 294dp times blue/red, converted to floats so the ratio is not
                // cut to 0 by integer division. For example, blue 50 and red 100 gives half of
                // 294dp × 0.5, about 73.5dp in pixels.
                layoutParams.width = (UIUtils.dpToPx(294F) / 2 * (pkResultJson.blue_score.toFloat() / pkResultJson.red_score.toFloat())).toInt()
                findViewById<View>(R.id.view_blue).layoutParams = layoutParams
            }

        } else if (pkResultJson != null && pkResultJson.winner == 1) {
            findViewById<ImageView>(R.id.iv_left_win).visibility = View.VISIBLE

            if (pkResultJson.blue_score != 0) {
                val layoutParams = findViewById<View>(R.id.view_red).layoutParams as FrameLayout.LayoutParams
                layoutParams.width = (UIUtils.dpToPx(294F) / 2 * (pkResultJson.red_score.toFloat() / pkResultJson.blue_score.toFloat())).toInt()
                findViewById<View>(R.id.view_red).layoutParams = layoutParams
            }
        } else {
            findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
            findViewById<LiveAvatarView>(R.id.avatar_mvp).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_text).visibility = View.INVISIBLE

            findViewById<FrameLayout>(R.id.fl_one).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_one).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.fl_two).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_two).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.fl_three).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_three).visibility = View.INVISIBLE

            findViewById<ImageView>(R.id.iv_pk_draw).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_draw).visibility = View.VISIBLE
        }


        // Blue is shown on the left and red on the right; a null result shows "0" on both sides.
        findViewById<TextView>(R.id.tv_left_text).text = (pkResultJson?.blue_score ?: 0).toString()
        findViewById<TextView>(R.id.tv_right_text).text = (pkResultJson?.red_score ?: 0).toString()
        // Integer division by 60 with a fixed ":00" suffix drops the remainder. For example, 330
        // becomes "5:00".
        findViewById<TextView>(R.id.tv_time).text = "${(pkResultJson?.duration ?: 0)/60}:00"

        // A missing MVP or an id of 0 or below hides the MVP avatar and nickname instead of
        // filling them.
        val mvpId = pkResultJson?.mvp_member?.id ?: 0L
        if (mvpId > 0L) {
            findViewById<LiveAvatarView>(R.id.avatar_mvp).setAvatar(pkResultJson?.mvp_member)
            findViewById<FakeBoldTextView>(R.id.tv_nick).text = pkResultJson?.mvp_member?.name
        } else {
            findViewById<LiveAvatarView>(R.id.avatar_mvp).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick).visibility = View.INVISIBLE
        }

        // Rotating the progress row 180° around Y mirrors it and its children as a whole. The blue
        // and red bars then swap sides for right-to-left languages.
        if (Language2Util.isRtl()) {
            findViewById<LinearLayout>(R.id.ll_pk_progress).rotationY = 180f
        }

        // All four avatars share this listener; `onClick` tells them apart by comparing the view
        // against each lookup.
        findViewById<LiveAvatarView>(R.id.avatar_mvp).setOnClickListener(this)
        findViewById<LiveAvatarView>(R.id.avatar_one).setOnClickListener(this)
        findViewById<LiveAvatarView>(R.id.avatar_two).setOnClickListener(this)
        findViewById<LiveAvatarView>(R.id.avatar_three).setOnClickListener(this)

        // Fills slots in list order: one, two, or three entries. Entries past the third are not
        // shown, and a null or empty list hides every slot.
        if ((pkResultJson?.contribution_list?.size ?: 0) == 1) {
            findViewById<LiveAvatarView>(R.id.avatar_one).setAvatar(pkResultJson?.contribution_list?.get(0))
            findViewById<FakeBoldTextView>(R.id.tv_nick_one).text = pkResultJson?.contribution_list?.get(0)?.name
            findViewById<FrameLayout>(R.id.fl_two).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_two).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.fl_three).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_three).visibility = View.INVISIBLE
        } else if ((pkResultJson?.contribution_list?.size ?: 0) == 2) {
            findViewById<LiveAvatarView>(R.id.avatar_one).setAvatar(pkResultJson?.contribution_list?.get(0))
            findViewById<FakeBoldTextView>(R.id.tv_nick_one).text = pkResultJson?.contribution_list?.get(0)?.name
            findViewById<LiveAvatarView>(R.id.avatar_two).setAvatar(pkResultJson?.contribution_list?.get(1))
            findViewById<FakeBoldTextView>(R.id.tv_nick_two).text = pkResultJson?.contribution_list?.get(1)?.name
            findViewById<FrameLayout>(R.id.fl_three).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_three).visibility = View.INVISIBLE
        } else if ((pkResultJson?.contribution_list?.size ?: 0) >= 3) {
            findViewById<LiveAvatarView>(R.id.avatar_one).setAvatar(pkResultJson?.contribution_list?.get(0))
            findViewById<FakeBoldTextView>(R.id.tv_nick_one).text = pkResultJson?.contribution_list?.get(0)?.name
            findViewById<LiveAvatarView>(R.id.avatar_two).setAvatar(pkResultJson?.contribution_list?.get(1))
            findViewById<FakeBoldTextView>(R.id.tv_nick_two).text = pkResultJson?.contribution_list?.get(1)?.name
            findViewById<LiveAvatarView>(R.id.avatar_three).setAvatar(pkResultJson?.contribution_list?.get(2))
            findViewById<FakeBoldTextView>(R.id.tv_nick_three).text = pkResultJson?.contribution_list?.get(2)?.name
        } else {
            findViewById<FrameLayout>(R.id.fl_one).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_one).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.fl_two).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_two).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.fl_three).visibility = View.INVISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_nick_three).visibility = View.INVISIBLE
        }
    }

    /**
     * Each branch re-checks the data it reads before posting, so an avatar with no matching member
     * posts nothing. Every event carries the source tag "pk_contribute_list".
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<LiveAvatarView>(R.id.avatar_mvp) -> {
                // This tests `!= 0`, while the display above required `> 0`; both skip a missing
                // MVP.
                if ((pkResultJson?.mvp_member?.id ?: 0L) != 0L) {
                    EventBus.getDefault().post(ClickUserEvent(pkResultJson?.mvp_member?.id ?: 0L, "pk_contribute_list"))
                }
            }
            findViewById<LiveAvatarView>(R.id.avatar_one) -> {
                if ((pkResultJson?.contribution_list?.size ?: 0) >= 1) {
                    // A list entry with a null id is posted as id 0.
                    EventBus.getDefault().post(ClickUserEvent(pkResultJson?.contribution_list?.get(0)?.id ?: 0L, "pk_contribute_list"))
                }
            }
            findViewById<LiveAvatarView>(R.id.avatar_two) -> {
                if ((pkResultJson?.contribution_list?.size ?: 0) >= 2) {
                    EventBus.getDefault().post(ClickUserEvent(pkResultJson?.contribution_list?.get(1)?.id ?: 0L, "pk_contribute_list"))
                }
            }
            findViewById<LiveAvatarView>(R.id.avatar_three) -> {
                if ((pkResultJson?.contribution_list?.size ?: 0) >= 3) {
                    EventBus.getDefault().post(ClickUserEvent(pkResultJson?.contribution_list?.get(2)?.id ?: 0L, "pk_contribute_list"))
                }
            }
        }
    }

}

/*
 * Shows a centered sheet with a season rank icon and title, in one of two modes chosen by
 * showAgain. When true, it presents the last season's division and icon. When false, it presents
 * the current season's start and relabels the button with the ok string. Only the true mode moves
 * on after a dim-view tap, opening the score gifts, else the list gifts, else a current-season
 * copy of itself. The false mode just dismisses.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.widget.FrameLayout
import com.global.base.json.live.PKStageGiftJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.GradientVerticalTextView

class PkRoomStageSheet(val activity: Activity, val pKStageGiftJson: PKStageGiftJson?, val showAgain: Boolean) : BaseCenterSheet(activity) {

    override fun getLayoutResId(): Int {
        return R.layout.sheet_pk_room_rank_stage
    }

    init {
        findViewById<GradientVerticalTextView>(R.id.tv_stage_title).colors = intArrayOf(ColorUtils.parseColor("#F2F0E4"), ColorUtils.parseColor("#D9BE95"))
        if (showAgain) {
            findViewById<GradientVerticalTextView>(R.id.tv_stage_title).text = "S" + pKStageGiftJson?.last_season + " " + resources.getString(R.string.Rank_division)
        } else {
            findViewById<GradientVerticalTextView>(R.id.tv_stage_title).text = "S" + pKStageGiftJson?.cur_season + " " + resources.getString(R.string.Rank_start)
        }

        val layoutParams = findViewById<MyPAGView>(R.id.bg_gift).layoutParams as FrameLayout.LayoutParams
        // The background animation view is widened to 1.1 × screen width, and its layout height is
        // scaled by the same factor. For example, a 1080 px screen gives a width of 1188 px, and a
        // 400 px height becomes 440 px.
        layoutParams.width = (UIUtils.getScreenWidth() * 1.1).toInt()
        layoutParams.height = (layoutParams.height * 1.1).toInt()
        findViewById<MyPAGView>(R.id.bg_gift).layoutParams = layoutParams

        if (showAgain) {
            findViewById<WebImageView>(R.id.stage_icon).setImageURI(pKStageGiftJson?.last_rank_icon)
        } else {
            findViewById<WebImageView>(R.id.stage_icon).setImageURI(pKStageGiftJson?.cur_rank_icon)
            findViewById<FilletTextView>(R.id.next_botton).text = resources.getString(R.string.ok)
        }

        mDimView?.setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                dismiss()
                if (showAgain) {
                    //pk战力gift
                    if(!pKStageGiftJson?.score_list.isNullOrEmpty()){
                        val pkRoomStageSheet = PkRoomStageGiftSheet(activity, pKStageGiftJson, true)
                        pkRoomStageSheet.showOption()
                        return@setOnClickListener
                    }

                    //gift
                    if(!pKStageGiftJson?.list.isNullOrEmpty()){
                        val pkRoomStageSheet = PkRoomStageGiftSheet(activity, pKStageGiftJson, false)
                        pkRoomStageSheet.showOption()
                        return@setOnClickListener
                    }

                    //都不存在
                    val pkRoomNowStageSheet = PkRoomStageSheet(activity, pKStageGiftJson, false)
                    pkRoomNowStageSheet.showOption()
                }
            }
        }
    }
}

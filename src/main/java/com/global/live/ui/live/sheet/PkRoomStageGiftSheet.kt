/*
 * Shows a centered sheet of season-end rank rewards. Depending on isScore it takes either
 * score_list or list from the PKStageGiftJson, and setGift lays out up to three entries. Tapping
 * the dim view closes the sheet and opens the next one. The score variant opens a list copy of
 * this sheet when list has entries. Otherwise, like the list variant, it opens PkRoomStageSheet
 * for the current season.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.global.base.json.live.PKStageGiftJson
import com.global.base.json.live.PKStageGiftListJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.user.GradientVerticalTextView

class PkRoomStageGiftSheet(val activity: Activity, val pKStageGiftJson: PKStageGiftJson?, isScore: Boolean) : BaseCenterSheet(activity) {

    override fun getLayoutResId(): Int {
        return R.layout.sheet_pk_room_stage_gift
    }

    init {
        findViewById<GradientVerticalTextView>(R.id.tv_stage_title).colors = intArrayOf(ColorUtils.parseColor("#F2F0E4"), ColorUtils.parseColor("#D9BE95"))

        // The title reads, for example, "S3 " followed by the Rank_end_gift string when
        // last_season is 3.
        findViewById<GradientVerticalTextView>(R.id.tv_stage_title).text = "S" + pKStageGiftJson?.last_season + " " + resources.getString(R.string.Rank_end_gift)
        if (isScore) {
            //pk战力gift
            setGift(pKStageGiftJson?.score_list)
        }else{
            //gift
            setGift(pKStageGiftJson?.list)
        }
        mDimView?.setOnClickListener {
            // The dismiss-and-advance step runs only when FastClickUtils.isFastClick() returns
            // true, so taps it rejects open no extra sheets.
            if (FastClickUtils.isFastClick()) {
                dismiss()
                // Only the score variant checks list. Passing false makes the next sheet a list
                // variant, whose own tap falls through to the stage sheet, so the chain cannot
                // loop.
                if(isScore){
                    val pkNewListJson=pKStageGiftJson?.list
                    if(!pkNewListJson.isNullOrEmpty()){
                        val pkRoomStageSheet = PkRoomStageGiftSheet(activity, pKStageGiftJson, false)
                        pkRoomStageSheet.showOption()
                        return@setOnClickListener
                    }
                }

                // This is reached by the list variant, or by the score variant when list is null
                // or empty. Passing false makes PkRoomStageSheet show the current season.
                val pkRoomStageSheet = PkRoomStageSheet(activity, pKStageGiftJson, false)
                pkRoomStageSheet.showOption()
            }
        }
    }

    /**
     * Maps the list size onto three layout slots. A null, empty or over-three list matches no
     * branch, so the slots stay as the layout defines them. Each row shows title (or "" when
     * null), a space, then content.
     */
    fun setGift(list: ArrayList<PKStageGiftListJson>?) {
        when (list?.size) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_gift1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_gift3).visibility = View.GONE
                val pkJsonGift1 = list[0]
                findViewById<WebImageView>(R.id.wiv_gift1).setImageURI(pkJsonGift1.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift1).text = (pkJsonGift1.title
                        ?: "") + " " + pkJsonGift1.content
            }
            // With two entries, slot 1 is hidden and slots 2 and 3 take list[0] and list[1]. For
            // example, [A, B] shows A in slot 2 and B in slot 3.
            2 -> {
                findViewById<LinearLayout>(R.id.ll_gift1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_gift3).visibility = View.VISIBLE
                val pkJsonGift1 = list[0]
                val pkJsonGift2 = list[1]
                findViewById<WebImageView>(R.id.wiv_gift2).setImageURI(pkJsonGift1.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift2).text = (pkJsonGift1.title
                        ?: "") + " " + pkJsonGift1.content
                findViewById<WebImageView>(R.id.wiv_gift3).setImageURI(pkJsonGift2.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift3).text = (pkJsonGift2.title
                        ?: "") + " " + pkJsonGift2.content
            }
            3 -> {
                findViewById<LinearLayout>(R.id.ll_gift1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_gift3).visibility = View.VISIBLE
                val pkJsonGift1 = list[0]
                val pkJsonGift2 = list[1]
                val pkJsonGift3 = list[2]
                findViewById<WebImageView>(R.id.wiv_gift1).setImageURI(pkJsonGift1.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift1).text = (pkJsonGift1.title
                        ?: "") + " " + pkJsonGift1.content
                findViewById<WebImageView>(R.id.wiv_gift2).setImageURI(pkJsonGift2.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift2).text = (pkJsonGift2.title
                        ?: "") + " " + pkJsonGift2.content
                findViewById<WebImageView>(R.id.wiv_gift3).setImageURI(pkJsonGift3.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift3).text = (pkJsonGift3.title
                        ?: "") + " " + pkJsonGift3.content
            }
        }
    }
}

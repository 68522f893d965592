/*
 * Shows the Ludo end-of-season reward popup. The constructor builds the title from data's
 * last_season, fills up to four reward slots from reward_list, and logs a season_summary trigger
 * with type 2. A tap on the dim area dismisses the popup and opens a LudoStageSheet whose cur is
 * data.cur_season. The same callback is handed along, so the chain of sheets can end by invoking
 * it.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.global.base.R
import com.global.base.json.game.GameRewardJson
import com.global.base.json.game.NewSeasonInfoJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.user.GradientVerticalTextView

class LudoStageGiftSheet(val activity: Activity, val data: NewSeasonInfoJson?) : BaseCenterSheet(activity), View.OnClickListener {
    /**
     * Never invoked in this class; it is only copied to the LudoStageSheet opened when this popup
     * is dismissed.
     */
    var callback: ((NewSeasonInfoJson) -> Unit)? = null
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_ludo_stage_gift
    }

    init {
        val stageTitleTv = findViewById<GradientVerticalTextView>(R.id.tv_stage_title)
        stageTitleTv.colors = intArrayOf(ColorUtils.parseColor("#F2F0E4"), ColorUtils.parseColor("#D9BE95"))
        // Kotlin string concatenation writes a null last_season as the text null; last_season 5
        // gives "S5 " followed by the resource string.
        stageTitleTv.text = ("S" + data?.last_season + " " + resources.getString(R.string.Rank_end_gift))
        setGift(data?.reward_list)
        // Only the dim area around the card gets this listener, and onClick ignores any other
        // view.
        mDimView?.setOnClickListener(this)
        val map: MutableMap<String, Any> = HashMap()
        map["type"] = 2
        context.liveEvent("trigger", "season_summary", map)
    }

    // Fills the gift slots according to the reward count; two rewards use gift1 and gift4 with the middle row hidden
    private fun setGift(list: ArrayList<GameRewardJson>?) {
        // A null list gives a null size. That matches no branch, and neither does an empty list or
        // one longer than four, so in those cases every slot keeps its layout state.
        val size = list?.size
        when {
            size == 1 -> {
                findViewById<LinearLayout>(R.id.ll_gift_two).visibility = View.GONE
                findViewById<View>(R.id.gift4).visibility = View.GONE
                val gift1 = findViewById<View>(R.id.gift1)
                // The size branch has already shown the list is non-null, and reward_list is the
                // same list passed in, so the !! cannot throw here.
                setGiftItemData(gift1, data?.reward_list!![0])
            }
            size == 2 -> {
                findViewById<LinearLayout>(R.id.ll_gift_two).visibility = View.GONE
                val gift1 = findViewById<View>(R.id.gift1)
                setGiftItemData(gift1, data?.reward_list!![0])
                val gift4 = findViewById<View>(R.id.gift4)
                setGiftItemData(gift4, data.reward_list!![1])
            }
            size == 3 -> {
                findViewById<View>(R.id.gift4).visibility = View.GONE
                val gift1 = findViewById<View>(R.id.gift1)
                setGiftItemData(gift1, data?.reward_list!![0])
                val gift2 = findViewById<View>(R.id.gift2)
                setGiftItemData(gift2, data.reward_list!![1])
                val gift3 = findViewById<View>(R.id.gift3)
                setGiftItemData(gift3, data.reward_list!![2])
            }
            size == 4 -> {
                val gift1 = findViewById<View>(R.id.gift1)
                setGiftItemData(gift1, data?.reward_list!![0])
                val gift2 = findViewById<View>(R.id.gift2)
                setGiftItemData(gift2, data.reward_list!![1])
                val gift3 = findViewById<View>(R.id.gift3)
                setGiftItemData(gift3, data.reward_list!![2])
                val gift4 = findViewById<View>(R.id.gift4)
                setGiftItemData(gift4, data.reward_list!![3])
            }
        }
    }

    /**
     * Looks up the cover image and the count text inside the given slot view, so the same ids can
     * repeat across gift1 to gift4. A null reward sets both to null.
     */
    private fun setGiftItemData(findViewById: View, rewardJson: GameRewardJson?) {
        val giftCoverIv = findViewById.findViewById<WebImageView>(R.id.wiv_gift)
        giftCoverIv.setImageURI(rewardJson?.img_url)
        val giftNumTv = findViewById.findViewById<FakeBoldTextView>(R.id.tv_gift_mes)
        giftNumTv.text = rewardJson?.reward_cnt
    }

    override fun onClick(v: View?) {
        if (v == mDimView) {
            // Acts only when FastClickUtils.isFastClick() returns true; otherwise the tap is
            // dropped and the popup stays open.
            if (FastClickUtils.isFastClick()) {
                this.dismiss()
                // Each !! throws if data or its cur_season is null. When cur_season differs from
                // last_season, the next sheet shows the start view, and its click invokes the
                // callback.
                val sheet = LudoStageSheet(activity, data!!, data.cur_season!!)
                sheet.callback = callback
                sheet.showOption()
            }
        }
    }
}

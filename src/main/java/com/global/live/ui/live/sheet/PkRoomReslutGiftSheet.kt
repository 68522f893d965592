/*
 * Shows a result sheet that the user cannot cancel, listing up to three reward items, each with an
 * icon and a description. Schedule 1 reads reward_list, and any other schedule reads
 * level_up_reward. The constructor sizes and fills the gift slots, then sets the one-more-game
 * button, the close icon and the show-off area from pkRoomResJson and RoomInstance. When schedule
 * 1 also has level-up rewards, tapping the dim view dismisses this sheet and opens a second
 * instance with schedule 2 for those rewards.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.global.base.json.live.PkRewardDataJson
import com.global.base.json.live.PkRoomResJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView

class PkRoomReslutGiftSheet(
    activity: Activity,
    val pkRewardDataJson: PkRewardDataJson?,
    randomPkType: Int,
    pkRoomResJson: PkRoomResJson?,
    val schedule: Int,
) : BasePkRoomReslutSheet(activity, pkRoomResJson, randomPkType) {

    init {
        isCancelable = false
        // Each slot is 36% of the screen width, so a 1080 px screen gives 388 px per slot.
        val itemWidth = (UIUtils.getScreenWidth() * 0.360f).toInt()
        findViewById<LinearLayout>(R.id.ll_gift1).layoutParams.width = itemWidth
        findViewById<LinearLayout>(R.id.ll_gift2).layoutParams.width = itemWidth
        // The third slot also gets a start margin of 8/75 of the screen width, in integer math, so
        // 1080 px gives 115 px.
        findViewById<LinearLayout>(R.id.ll_gift3).layoutParams.width = itemWidth
        (findViewById<LinearLayout>(R.id.ll_gift3).layoutParams as ViewGroup.MarginLayoutParams).marginStart =
            UIUtils.getScreenWidth() * 8 / 75

        val list = if (schedule == 1) pkRewardDataJson?.reward_list else pkRewardDataJson?.level_up_reward

        // With one item, only slot one shows. With two items, slots two and three show and slot
        // one is gone. Any other size fills all three slots from the first three entries. The
        // visibility values 0 and 8 are View.VISIBLE and View.GONE.
        when (list?.size) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_gift1).setVisibility(0)
                findViewById<LinearLayout>(R.id.ll_gift2).setVisibility(8)
                findViewById<LinearLayout>(R.id.ll_gift3).setVisibility(8)
                val firstGift = list[0]
                findViewById<WebImageView>(R.id.wiv_gift1).setImageURI(firstGift.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift1).setText(firstGift.desc ?: "")
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_gift1).setVisibility(8)
                findViewById<LinearLayout>(R.id.ll_gift2).setVisibility(0)
                findViewById<LinearLayout>(R.id.ll_gift3).setVisibility(0)
                val firstGift = list[0]
                val secondGift = list[1]
                findViewById<WebImageView>(R.id.wiv_gift2).setImageURI(firstGift.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift2).setText(firstGift.desc ?: "")
                findViewById<WebImageView>(R.id.wiv_gift3).setImageURI(secondGift.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift3).setText(secondGift.desc ?: "")
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_gift1).setVisibility(0)
                findViewById<LinearLayout>(R.id.ll_gift2).setVisibility(0)
                findViewById<LinearLayout>(R.id.ll_gift3).setVisibility(0)
                val firstGift = list!![0]
                val secondGift = list[1]
                val thirdGift = list[2]
                findViewById<WebImageView>(R.id.wiv_gift1).setImageURI(firstGift.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift1).setText(firstGift.desc ?: "")

                findViewById<WebImageView>(R.id.wiv_gift2).setImageURI(secondGift.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift2).setText(secondGift.desc ?: "")
                findViewById<WebImageView>(R.id.wiv_gift3).setImageURI(thirdGift.icon)
                findViewById<FakeBoldTextView>(R.id.tv_gift3).setText(thirdGift.desc ?: "")
            }
        }

        // The one-more-game button shows only for result type 0 or 1 when isFangzhu() is true, and
        // is gone otherwise.
        if ((pkRoomResJson?.type == 0 || pkRoomResJson?.type == 1) && RoomInstance.instance.isFangzhu()) {
            tvOneMoreGame?.setVisibility(View.VISIBLE)
        } else {
            tvOneMoreGame?.setVisibility(View.GONE)
        }

        // This runs after the type check, so it can hide the button again. Pending level-up
        // rewards replace the close icon with a dim-view tap that leads to the next sheet.
        if (schedule == 1) {
            if (!pkRewardDataJson?.level_up_reward.isNullOrEmpty()) {
                // 隐藏再一局
                tvOneMoreGame?.setVisibility(View.GONE)
                ivSheetClose?.setVisibility(View.INVISIBLE)
                mDimView?.setOnClickListener(this)
            }
        }

        // A res of 0 shows the show-off area, and any other value, including a null pkRoomResJson,
        // hides it.
        if (pkRoomResJson?.res == 0) {
            showShowOff()
        } else {
            flShowOff?.setVisibility(View.GONE)
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_pk_room_result_gift
    }

    override fun onClick(v: View?) {
        // All click handling is gated on FastClickUtils.isFastClick() returning true.
        if (FastClickUtils.isFastClick()) {
            // The dim view only has this listener in the schedule-1 case with level-up rewards.
            if (v == mDimView) {
                dismiss()
                // After the first stage, show the level-up rewards in a second sheet
                if (schedule == 1) {
                    if (!pkRewardDataJson?.level_up_reward.isNullOrEmpty()) {
                        // The follow-up sheet is built with schedule 2. It therefore reads
                        // level_up_reward and does not chain another sheet.
                        PkRoomReslutGiftSheet(
                            activity,
                            pkRewardDataJson,
                            1,
                            pkRoomResJson,
                            2
                        ).showOption()
                    }
                }
            } else {
                // Clicks on any other view are handled by the base sheet.
                super.onClick(v)
            }
        }
    }
}

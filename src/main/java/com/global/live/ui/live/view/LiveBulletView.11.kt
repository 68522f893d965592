package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.json.live.MsgJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.GlideImageView
import com.global.live.widget.danmu.DanmakuBitmapManager

class LiveBulletView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, DanmakuBitmapManager.DownloadLoadListener {

    inner class BulleNumberViewHolder(view: View) : BulletBaseViewHolder(view) {
        var iv_one: ImageView = view.findViewById(R.id.iv_one)
        var iv_two: ImageView = view.findViewById(R.id.iv_two)
        var iv_three: ImageView = view.findViewById(R.id.iv_three)
        val numberList: ArrayList<Int> = ArrayList()
        var ll_number: View = view.findViewById(R.id.ll_number)
        var iv_live_bullet: ImageView = view.findViewById(R.id.iv_live_bullet)
        var win_left_up: ImageView = view.findViewById(R.id.win_left_up)
        var win_right_up: ImageView = view.findViewById(R.id.win_right_up)
        var win_right_down: ImageView = view.findViewById(R.id.win_right_down)
        var win_left_down: ImageView = view.findViewById(R.id.win_left_down)
        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            val number = msgJson.number
            // Only 0..999 is drawn, split into hundreds, tens and units, e.g. 305 gives one=3,
            // two=0, three=5; other values leave the digit images as they already were.
            if (number in 0 until 1000) {
                val one: Int
                val two: Int
                val three: Int
                one = number / 100 % 10
                two = number / 10 % 10
                three = number % 10
                val mParamsOne = iv_one.layoutParams
                // The digit 1 gets an 11dp slot and every other digit 13dp, so each slot fits its
                // glyph.
                if (one == 1) {
                    mParamsOne.width = UIUtils.dpToPx(11f)
                } else {
                    mParamsOne.width = UIUtils.dpToPx(13f)
                }
                val mParamsTwo = iv_two.layoutParams
                if (two == 1) {
                    mParamsTwo.width = UIUtils.dpToPx(11f)
                } else {
                    mParamsTwo.width = UIUtils.dpToPx(13f)
                }
                val mParamsThree = iv_three.layoutParams
                if (three == 1) {
                    mParamsThree.width = UIUtils.dpToPx(11f)
                } else {
                    mParamsThree.width = UIUtils.dpToPx(13f)
                }
                // Reassigning layoutParams makes the new widths take effect on the next layout.
                iv_one.layoutParams = mParamsOne
                iv_two.layoutParams = mParamsTwo
                iv_three.layoutParams = mParamsThree
                // The digit is used directly as the index, so numberList must hold ic_number_0..9
                // in that order.
                iv_one.setImageResource(numberList[one])
                iv_two.setImageResource(numberList[two])
                iv_three.setImageResource(numberList[three])
            }
            var member = msgJson.member
            // Gift bullets take the bubble privilege from the gift's member, not the message
            // sender.
            if (msgJson.type == LiveAction.ACTION_GIFT_BULLET) {
                member = msgJson.giftMsgJson?.member
            }
            val formatDmkBubble =
                RoomInstance.getInstance().roomDetailJson?.bubble ?: member?.live_privilege?.dmk_bubble
            if (formatDmkBubble != null && !formatDmkBubble.back_andr.isNullOrEmpty()) {
                val drawable =
                    DanmakuBitmapManager.getInstance().getOrDownloadNineDrawable(context, formatDmkBubble.back_andr, null)
                // A null drawable falls back to the default bullet background.
                if (drawable != null) {
                    iv_live_bullet.setImageDrawable(drawable)
                } else {
                    iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
                }
                // dp4 top padding only when an upper corner image is set, and dp4 bottom padding
                // only when a lower one is, e.g. only left_up gives (0, dp4, 0, 0).
                val h = if (formatDmkBubble.left_up.isNullOrEmpty() && formatDmkBubble.right_up.isNullOrEmpty()) 0 else dp4
                val j = if (formatDmkBubble.left_down.isNullOrEmpty() && formatDmkBubble.right_down.isNullOrEmpty()) 0 else dp4
                iv_live_bullet.setPadding(0, h, 0, j)
                ll_number.setPadding(0, h, 0, j)
                if (!formatDmkBubble.left_up.isNullOrEmpty()) {
                    win_left_up.visibility = VISIBLE
                    GlideLoader.loadWebP(win_left_up, formatDmkBubble.left_up)
                } else {
                    win_left_up.visibility = GONE
                }
                if (!formatDmkBubble.left_down.isNullOrEmpty()) {
                    win_left_down.visibility = VISIBLE
                    GlideLoader.loadWebP(win_left_down, formatDmkBubble.left_down)
                } else {
                    win_left_down.visibility = GONE
                }
                if (!formatDmkBubble.right_up.isNullOrEmpty()) {
                    win_right_up.visibility = VISIBLE
                    GlideLoader.loadWebP(win_right_up, formatDmkBubble.right_up)
                } else {
                    win_right_up.visibility = GONE
                }
                if (!formatDmkBubble.right_down.isNullOrEmpty()) {
                    win_right_down.visibility = VISIBLE
                    GlideLoader.loadWebP(win_right_down, formatDmkBubble.right_down)
                } else {
                    win_right_down.visibility = GONE
                }
                if (!formatDmkBubble.left_down.isNullOrEmpty()) {
                    win_left_down.visibility = VISIBLE
                    GlideLoader.loadWebP(win_left_down, formatDmkBubble.left_down)
                } else {
                    win_left_down.visibility = GONE
                }
            } else {
                // Without a bubble, corners, padding and background are all reset so nothing from
                // an earlier bind remains.
                win_left_up.visibility = GONE
                win_right_up.visibility = GONE
                win_right_down.visibility = GONE
                win_left_down.visibility = GONE
                iv_live_bullet.setPadding(0, 0, 0, 0)
                ll_number.setPadding(0, 0, 0, 0)
                iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
            }
        }

        init {
            numberList.add(R.drawable.ic_number_0)
            numberList.add(R.drawable.ic_number_1)
            numberList.add(R.drawable.ic_number_2)
            numberList.add(R.drawable.ic_number_3)
            numberList.add(R.drawable.ic_number_4)
            numberList.add(R.drawable.ic_number_5)
            numberList.add(R.drawable.ic_number_6)
            numberList.add(R.drawable.ic_number_7)
            numberList.add(R.drawable.ic_number_8)
            numberList.add(R.drawable.ic_number_9)
            // In RTL layouts the corner images are mirrored horizontally.
            if (Language2Util.isRtl()) {
                win_left_up.rotationY = 180f
                win_right_up.rotationY = 180f
                win_right_down.rotationY = 180f
                win_left_down.rotationY = 180f
            }
        }
    }

    /**
     * Shows a dice roll animation, then the face stored in number.
     */
    inner class BulletTouziViewHolder(view: View) : BulletBaseViewHolder(view) {
        var touzi_view: GlideImageView = view.findViewById(R.id.touzi_view)
        var touzi_view_result: ImageView = view.findViewById(R.id.touzi_view_result)

        // Shows the dice result once the roll animation is over and marks it as shown
        var runnable: Runnable = Runnable {
            // Elvis binds tighter than in, so a null number counts as 0 and fails the 1..6 check.
            if (getItem()?.number ?: 0 in 1..6) {
                touzi_view_result.visibility = VISIBLE
                touzi_view.visibility = INVISIBLE
                // Faces 1..6 map to LiveConstants.numberList indexes 0..5.
                GlideLoader.loadWebP(touzi_view, LiveConstants.numberList[getItem()?.number!! - 1])
                // extra = 0 marks the roll as revealed, so later binds skip the animation.
                getItem()?.extra = 0
            }
        }

        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            val diceNumber = getItem()?.number ?: 0
            if (diceNumber in 1..6) {
                touzi_view_result.setImageResource(LiveConstants.numberList[diceNumber - 1])
            }
            // extra == 0 means the roll was already revealed, so the result shows at once;
            // otherwise the roll plays and the reveal runs 1950 ms later.
            if (getItem() != null && getItem()!!.extra == 0) {
                if (getItem()?.number ?: 0 in 1..6) {
                    touzi_view_result.visibility = VISIBLE
                    touzi_view.visibility = INVISIBLE
                    GlideLoader.loadWebP(touzi_view, LiveConstants.numberList[getItem()?.number!! - 1])
                }
            } else {
                touzi_view_result.visibility = INVISIBLE
                touzi_view.visibility = VISIBLE
                GlideLoader.loadWebP(touzi_view, R.drawable.ic_touzi)
                postDelayed(runnable, 1950)
            }
            // If touzi_view is detached before the delay ends, the runnable is posted so the roll
            // is still marked as revealed.
            touzi_view.onDetachedListener = { post(runnable) }
        }
    }
}

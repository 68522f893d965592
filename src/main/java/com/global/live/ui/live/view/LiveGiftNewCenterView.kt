/*
 * Plays a gift animation in the centre of the room screen and then flies copies of the gift toward
 * its receivers. anim stores the message in curMsgJson, fades and scales the centre gift in, and
 * schedules two pulses of the count image and a fly-out runnable 900 ms later. The fly-out creates
 * one copy per receiver and moves, shrinks and fades each copy toward a seat location read from
 * RoomInstance and RoomViewInstance. combo replays the pulse and restarts the 900 ms countdown for
 * a message already showing. release cancels every stored animator and the pending fly-out, and
 * empties the reuse list of item views.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.bean.UserLocation
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.WebImageView

class LiveGiftNewCenterView : BaseAsynFrameLayout {
    /**
     * Upper bound on how many finished fly-out item views are kept for reuse. A view is added back
     * only while the list holds fewer than this many.
     */
    var MAX_CACHE_COUNT = 8
    /**
     * Holds the fl_gift container that animCenter scales and fades in. It is assigned in initView
     * once the layout has been added.
     */
    lateinit var flGift: View
    /**
     * Fly-out item views that animView takes before inflating a new one. They are returned with
     * alpha, translation and scale reset, so a reused view starts from the same state as a newly
     * inflated one.
     */
    var sendGiftViewCache: MutableList<View> = ArrayList()

    /**
     * 赠送礼物显示在中间的动画
     */
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null
    /**
     * Fades fl_gift from 0 to 1. It runs together with the two scale animators above, all for 100
     * ms.
     */
    var animAlphaIn: ObjectAnimator? = null
    /**
     * Grow half of the count pulse on iv_gift_center, from 1.0 to 1.15. The X animator's end
     * listener starts both Second animators, which shrink the image back.
     */
    var animInScaleX: ObjectAnimator? = null
    var animInScaleY: ObjectAnimator? = null
    var animInScaleXSecond: ObjectAnimator? = null
    var animInScaleYSecond: ObjectAnimator? = null
    /**
     * The gift message currently on screen. The fly-out reads its receivers and thumbnail from
     * here, and combo does nothing while it is null.
     */
    var curMsgJson: GiftMsgJson? = null
    /**
     * Cleared by anim and set back to true when a fly-out copy finishes fading or has no target
     * location.
     */
    var isAnimDone = true

    constructor(context: Context) : this(context, null)
    /**
     * Off the main thread this constructor inflates nothing, so initView is not called here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // 仅在主线程直接加载布局
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            val view = View.inflate(context, R.layout.view_gift_msg_center_anim, null)
            initView(view)
        }
    }

    override fun initView(view: View) {
        // The layout must be attached before the findViewById calls below, because they search
        // this view's children and initAnimCenterNum needs iv_gift_center to exist.
        addView(view)
        initAnimCenterNum()
        flGift = findViewById<FrameLayout>(R.id.fl_gift)
    }

    /**
     * Timeline after anim: from 0 to 100 ms fl_gift scales from 0.55 to 1 and fades in, at 100 ms
     * and again at 300 ms the count image pulses, and at 900 ms runnable starts the fly-out.
     */
    private fun animCenter() {
        animScaleX = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_gift),
            "scaleX",
            0.55f,
            1.0f
        )
        if (animScaleX != null) {
            animScaleX!!.interpolator = LinearInterpolator()
        }
        if (animScaleX != null) {
            animScaleX!!.duration = 100
        }
        if (animScaleX != null) {
            animScaleX!!.start()
        }
        animScaleY = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_gift),
            "scaleY",
            0.55f,
            1.0f
        )
        if (animScaleY != null) {
            animScaleY!!.interpolator = LinearInterpolator()
        }
        if (animScaleY != null) {
            animScaleY!!.duration = 100
        }
        if (animScaleY != null) {
            animScaleY!!.start()
        }
        animAlphaIn = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_gift), "alpha", 0.0f, 1.0f)
        if (animAlphaIn != null) {
            animAlphaIn!!.interpolator = LinearInterpolator()
        }
        if (animAlphaIn != null) {
            animAlphaIn!!.duration = 100
        }
        if (animAlphaIn != null) {
            animAlphaIn!!.start()
        }
        // Only the earlier pending pulse is removed before both are posted, so each anim call
        // queues two pulses. Each pulse lasts about 200 ms (100 ms up, 100 ms down), so the second
        // begins after the first has finished.
        removeCallbacks(secondAnimRunnable)
        postDelayed(secondAnimRunnable, 100L)
        postDelayed(secondAnimRunnable, 300L)
        removeCallbacks(runnable)
        postDelayed(runnable, 900)
    }

    /**
     * Builds the four pulse animators once, after the layout exists. animCount and the fly-out
     * only start or cancel them and never recreate them.
     */
    private fun initAnimCenterNum() {
        animInScaleX =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.iv_gift_center), "scaleX", 1.0f, 1.15f)
        animInScaleY =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.iv_gift_center), "scaleY", 1.0f, 1.15f)
        if (animInScaleX != null) {
            // Only the X grow animator has this listener. Its end starts the shrink on both axes,
            // which keeps X and Y in step because both grow animators share the same 100 ms
            // duration.
            animInScaleX!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (animInScaleXSecond != null) {
                        animInScaleXSecond!!.start()
                    }
                    if (animInScaleYSecond != null) {
                        animInScaleYSecond!!.start()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        if (animInScaleX != null) {
            animInScaleX!!.duration = 100
        }
        if (animInScaleY != null) {
            animInScaleY!!.duration = 100
        }
        if (animInScaleX != null) {
            animInScaleX!!.interpolator = LinearInterpolator()
        }
        if (animInScaleY != null) {
            animInScaleY!!.interpolator = LinearInterpolator()
        }
        animInScaleXSecond =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.iv_gift_center), "scaleX", 1.15f, 1.0f)
        animInScaleYSecond =
            ObjectAnimator.ofFloat(findViewById<WebImageView>(R.id.iv_gift_center), "scaleY", 1.15f, 1.0f)
        if (animInScaleXSecond != null) {
            animInScaleXSecond!!.duration = 100
        }
        if (animInScaleYSecond != null) {
            animInScaleYSecond!!.duration = 100
        }
        if (animInScaleXSecond != null) {
            animInScaleXSecond!!.interpolator = LinearInterpolator()
        }
        if (animInScaleYSecond != null) {
            animInScaleYSecond!!.interpolator = LinearInterpolator()
        }
    }

    /**
     * 定时器方法
     */
    private val secondAnimRunnable = Runnable { animCount() }

    /**
     * Starts one pulse of the count image. It is called from secondAnimRunnable and directly by
     * combo.
     */
    fun animCount() {
        if (animInScaleX != null) {
            animInScaleX!!.start()
        }
        if (animInScaleY != null) {
            animInScaleY!!.start()
        }
    }

    /**
     * 礼物从中间飞向接收者的位置
     *
     * @param location
     * @param memberJson
     */
    private fun animView(location: IntArray, memberJson: MemberJson?) {
        // A cached view is reused if one is available. Otherwise a new item is inflated.
        var view: View
        if (sendGiftViewCache.size > 0) {
            view = sendGiftViewCache[0]
            sendGiftViewCache.removeAt(0)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_gift_anim_item, null)
        }
        // Each copy is a 90 dp square centred in fl_gift_container and raised by an 80 dp bottom
        // margin.
        val giftLayoutParams =
            FrameLayout.LayoutParams(UIUtils.dpToPx(90f).toInt(), UIUtils.dpToPx(90f).toInt())
        giftLayoutParams.bottomMargin = UIUtils.dpToPx(80f).toInt()
        giftLayoutParams.gravity = Gravity.CENTER
        findViewById<FrameLayout>(R.id.fl_gift_container).addView(view, giftLayoutParams)
        findViewById<FrameLayout>(R.id.fl_gift_container).visibility = VISIBLE
        val ivGift = view.findViewById<WebImageView>(R.id.iv_gift)
        ivGift.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        ivGift.setImageURI(curMsgJson?.thumbUrl)
        var index: Int
        var userLocation: UserLocation? = null
        if (memberJson != null) {
            //麦位序号
            index = RoomInstance.getInstance().getMicIndex(memberJson.id)
            // -1 means the receiver is not on a mic seat. In a game room that leaves the location
            // null unless a game position is found below.
            if (index == -1) {
                //不在麦上判断游戏
                if (!RoomInstance.getInstance().isGameRoom) {
                    //不是游戏房间，飞大的那个头像
                    userLocation = RoomViewInstance.getInstance().moreLocation
                }
            } else {
                //各大麦位的位置
                userLocation = RoomViewInstance.getInstance().micLocation[index]
            }
            //是否在游戏中
            val userInfo = RoomViewInstance.getInstance().getGamingLocation(memberJson.id)
            // When a game position exists, it overrides the seat location. The fractions are
            // multiplied by screen width. For example, with width 1080, left 0.1 and width
            // fraction 0.2, x = 108 + 216 = 324.
            if (userInfo != null) {
                val offsetX =
                    UIUtils.getScreenWidth() * userInfo.width / 2 + UIUtils.getScreenWidth() * userInfo.left
                val offsetY =
                    (UIUtils.getScreenWidth() * userInfo.top + UIUtils.getScreenWidth() * userInfo.width / 2 + RoomViewInstance.getInstance().gameSheetLocation[1]).toInt()
                userLocation = UserLocation(offsetX.toInt(), offsetY)
            }
        } else {
            // Used for the extra copy sent for receivers beyond the list. It always targets
            // moreLocation and uses the smaller 0.3 scale.
            index = -1
            userLocation = RoomViewInstance.getInstance().moreLocation
        }
        // No target position was found. The centre gift is hidden and the animation is marked done
        // so later checks do not wait on it.
        if (userLocation == null) {
            findViewById<View>(R.id.fl_gift).visibility = INVISIBLE
            findViewById<View>(R.id.fl_gift_container).visibility = INVISIBLE
            isAnimDone = true
        } else {
            val animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
            animAlpha.duration = 200
            animAlpha.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // Runs after the 200 ms fade-out. It resets fl_gift to its neutral alpha,
                // translation and scale so that the next anim starts from a known state, then
                // clears the container and offers this copy to the cache.
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<View>(R.id.fl_gift).alpha = 1.0f
                    findViewById<View>(R.id.fl_gift).translationX = 0.0f
                    findViewById<View>(R.id.fl_gift).translationY = 0.0f
                    findViewById<View>(R.id.fl_gift).scaleX = 1.0f
                    findViewById<View>(R.id.fl_gift).scaleY = 1.0f

                    findViewById<FrameLayout>(R.id.fl_gift_container).removeAllViews()
                    if (sendGiftViewCache.size < MAX_CACHE_COUNT) {
                        view.alpha = 1.0f
                        view.translationX = 0.0f
                        view.translationY = 0.0f
                        view.scaleX = 1.0f
                        view.scaleY = 1.0f
                        sendGiftViewCache.add(view)
                    }

                    isAnimDone = true
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

            // The move is measured from the screen position captured before fl_gift was hidden,
            // offset by half its width. For example, target x 540, location x 450 and width 180
            // give 540 - 450 - 90 = 0.
            val animMoveX = ObjectAnimator.ofFloat(
                view,
                "translationX",
                0.0f,
                userLocation!!.x - location[0] - findViewById<View>(R.id.fl_gift).width / 2.0f
            )
            animMoveX.duration = 250
            animMoveX.start()
            val animMoveY = ObjectAnimator.ofFloat(
                view,
                "translationY",
                0.0f,
                userLocation.y - location[1] - findViewById<View>(R.id.fl_gift).height / 2.0f
            )
            animMoveY.duration = 250
            animMoveY.start()

            // 不在麦上的缩放得更小
            val offset = if (index == -1) {
                0.3f
            } else {
                0.55f
            }
            val animScaleX = ObjectAnimator.ofFloat(
                view,
                "scaleX",
                1.0f,
                offset
            )
            animScaleX.duration = 250
            animScaleX.start()
            val animScaleY = ObjectAnimator.ofFloat(
                view,
                "scaleY",
                1.0f,
                offset
            )
            animScaleY.duration =  250
            animScaleY.start()
            // 飞行结束后淡出
            animScaleY.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    animAlpha.start()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * 连击
     *
     * @param giftMsgJson
     */
    fun combo(giftMsgJson: GiftMsgJson) {
        //是否关闭特效
        if (RoomInstance.getInstance().isEffectClose()) {
            return
        }
        // Replays the pulse at once and again after 200 ms, and pushes the fly-out back to 900 ms
        // from now. release also removes the pending runnable, which is why it is posted again
        // here.
        if (curMsgJson != null) {
            release()
            animCount()
            removeCallbacks(secondAnimRunnable)
            postDelayed(secondAnimRunnable, 200L)
            removeCallbacks(runnable)
            postDelayed(runnable, 900)
        }
    }

    /**
     * Fly-out step. It records where fl_gift sits on screen before hiding it, clears any earlier
     * copies, and sends one copy per listed receiver.
     */
    private val runnable = Runnable {
        val location = IntArray(2)
        findViewById<FrameLayout>(R.id.fl_gift).getLocationOnScreen(location)
        findViewById<FrameLayout>(R.id.fl_gift).visibility = INVISIBLE
        findViewById<FrameLayout>(R.id.fl_gift_container).removeAllViews()
        if (curMsgJson?.to_members != null) {
            for (memberJson in curMsgJson?.to_members!!) {
                animView(location, memberJson)
            }
        }
        // When to_members_num exceeds the list size, one extra copy is sent. For example, 3 listed
        // receivers with a count of 10 give 4 copies in total.
        if ((curMsgJson?.to_members_num
                ?: 0) > (if (curMsgJson?.to_members == null) 0 else curMsgJson?.to_members!!.size)
        ) {
            // 如果数量超过现有的list，再多飞一个
            animView(location, null)
        }
    }

    fun anim(giftMsgJson: GiftMsgJson) {
        //是否关闭特效
        if (RoomInstance.getInstance().isEffectClose()) {
            return
        }
        // Marks the animation as running and shows the thumbnail in the centre. Alpha starts at 0
        // so that the fade in animCenter begins from invisible.
        isAnimDone = false
        curMsgJson = giftMsgJson
        findViewById<View>(R.id.fl_gift).visibility = VISIBLE
        findViewById<WebImageView>(R.id.iv_gift_center).hierarchy.actualImageScaleType =
            ScalingUtils.ScaleType.FIT_XY
        findViewById<WebImageView>(R.id.iv_gift_center).setImageURI(curMsgJson?.thumbUrl)
        findViewById<View>(R.id.fl_gift).alpha = 0.0f
        // Cancels the animators and the fly-out left from any previous message before the new
        // sequence is scheduled.
        release()
        animCenter()
    }

    /**
     * Stops all seven stored animators and the pending fly-out, and empties the reuse list. The
     * pending pulse runnable is not removed here.
     */
    fun release() {
        if (animScaleX != null) {
            animScaleX!!.cancel()
        }
        if (animScaleY != null) {
            animScaleY!!.cancel()
        }
        if (animAlphaIn != null) {
            animAlphaIn!!.cancel()
        }
        if (animInScaleX != null) {
            animInScaleX!!.cancel()
        }
        if (animInScaleY != null) {
            animInScaleY!!.cancel()
        }
        if (animInScaleXSecond != null) {
            animInScaleXSecond!!.cancel()
        }
        if (animInScaleYSecond != null) {
            animInScaleYSecond!!.cancel()
        }
        removeCallbacks(runnable)
        sendGiftViewCache.clear()
    }
}

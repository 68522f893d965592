/*
 * Shows one gift message as a banner in a live room. setData fills in the sender, recipient, digit
 * images, background and gift art. On the next frame it slides the banner in, and once the slide
 * settles a two-second timer starts the fade-out. When the fade ends, the message goes to
 * onAnimEnd and is cleared. refreshCount restarts that timer and pulses the count, so the banner
 * stays up while new counts arrive. The shared runnable, animSetOut and the flags tie these steps
 * together, and initView must have run before setData, because every step looks up child views by
 * id.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.animation.PathInterpolatorCompat
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.global.base.HiyaBase
import com.global.base.ext.dp
import com.global.base.ext.glideLoad
import com.global.base.json.live.GiftMsgJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.room.utils.LiveUtils
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.event.GiftMsgEvent
import com.global.live.ui.live.sheet.HabiOnlineSheet
import com.global.live.utils.NumberUtils
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.RatioLayout
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus

class LiveGiftNewItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseAsynFrameLayout(context, attrs), View.OnClickListener {
    /**
     * Message currently on screen. It is null before the first setData and again after each
     * fade-out ends, so the click handlers fall back to id 0.
     */
    var msgJson: GiftMsgJson? = null

    /**
     * Replaced with a new set by every initAnimOut call, so release cancels only the most recently
     * built fade.
     */
    var animSetOut = AnimatorSet()
    /**
     * First stage of the count pulse, shrinking ll_count from 1.6 to 0.8; the 46-51 animators are
     * built by initAnimCount.
     */
    var animInScaleX: ObjectAnimator? = null
    var animInScaleY: ObjectAnimator? = null
    /**
     * Entrance slides, rebuilt on every animIn: this one runs from off-screen left to 10dp past
     * rest, and the second one brings the view back to 0.
     */
    var animInTranX: ObjectAnimator? = null
    var animInTranXSecond: ObjectAnimator? = null
    var animInScaleXSecond: ObjectAnimator? = null
    var animInScaleYSecond: ObjectAnimator? = null
    /**
     * Set when animOut starts and cleared in the fade's end listener.
     */
    var isInAnimOut: Boolean = false
    /**
     * Becomes true after the first deferred initAnimOut in setData, so that call happens only
     * once.
     */
    var isInit: Boolean = false
    /**
     * False from setData until the fade-out finishes and animEnd runs.
     */
    var isAnimDone = true

    /**
     * Starts INVISIBLE so nothing shows before animIn. The count animators are built last because
     * they target ll_count, which exists only after addView.
     */
    override fun initView(view: View) {
        addView(view)
        visibility = View.INVISIBLE
        findViewById<LiveAvatarView>(R.id.avatar_view_from).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nick_from).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nick_to).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_blind_open_gift_cover).setOnClickListener(this)

        // Mirrors the background horizontally for right-to-left languages.
        if (Language2Util.isRtl()) {
            findViewById<WebImageView>(R.id.iv_bg).rotationY = 180f
        }
        findViewById<WebImageView>(R.id.iv_bg).setOnClickListener {
            // A background tap reports the room host's member id and the gift id, using 0 for
            // either if it is missing.
            EventBus.getDefault().post(
                ClickUserGiftEvent(
                    RoomInstance.getInstance().host?.member?.id ?: 0,
                    "live_giftsend_notice",
                    msgJson?.gift_id ?:0
                )
            )
        }
        initAnimCount()
    }

    /**
     * Passing isAlreadyShow true skips posting GiftMsgEvent, so showing a message again does not
     * repeat its events.
     */
    fun setData(giftMsgJson: GiftMsgJson, isAlreadyShow: Boolean = false) {
        isAnimDone = false
        this.msgJson = giftMsgJson
        findViewById<LiveAvatarView>(R.id.avatar_view_from).setAvatar(giftMsgJson.member)
        findViewById<TextView>(R.id.tv_nick_from).text = giftMsgJson.member?.name
        // For a gift to all, the shown count is per-member count times member count; for example,
        // cnt 3 to 5 members shows 15.
        if (this.msgJson?.is_all == true) {
            findViewById<TextView>(R.id.tv_nick_to).text = resources.getString(R.string.All)
            setCount(giftMsgJson.cnt * giftMsgJson.to_members_num)
        } else {
            // With two or more named recipients, neither the recipient name nor the digits are set
            // here.
            if (giftMsgJson.to_members?.size == 1) {
                findViewById<TextView>(R.id.tv_nick_to).text = giftMsgJson.to_members?.get(0)?.name
                setCount(giftMsgJson.cnt)
            }
        }

        setItemBg(giftMsgJson)

        // Star gifts show the gift url circle-cropped with the thumbnail as an overlay; other
        // gifts show only the thumbnail in iv_gift.
        if (giftMsgJson.gift?.is_star_gift == true) {
            findViewById<WebImageView>(R.id.iv_gift).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_gift_star).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gift_star_cover).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gift_star).glideLoad(
                giftMsgJson.gift?.url,
                null,
                CircleCrop()
            )
            findViewById<ImageView>(R.id.iv_gift_star_cover).glideLoad(giftMsgJson.thumbUrl)
        } else {
            findViewById<WebImageView>(R.id.iv_gift).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gift_star).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_gift_star_cover).visibility = View.INVISIBLE
            findViewById<WebImageView>(R.id.iv_gift).setImageURI(giftMsgJson.thumbUrl)
        }

        if (giftMsgJson.naming_gift == true || giftMsgJson.gift?.naming_gift == true) {
            findViewById<ImageView>(R.id.iv_name_gift).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_name_gift).visibility = View.GONE
        }

        // Deferred to the next frame so width is measured, because animIn starts the slide at
        // minus width. Removing the pending fade first gives the new message its full display
        // time.
        post {
            if (!isInit) {
                initAnimOut()
                isInit = true
            }
            removeCallbacks(runnable)
            animIn()
        }

        // A gift to all posts one event. Otherwise each recipient gets its own copy holding just
        // that recipient, and gfitRecv is kept only when that recipient is the current user.
        if (giftMsgJson.is_all) {
            if (!isAlreadyShow) {
                EventBus.getDefault().post(GiftMsgEvent(this.msgJson))
            }
        } else {
            this.msgJson?.to_members?.forEach {
                if (!isAlreadyShow) {
                    val tempMsg = this.msgJson?.copy()
                    if (!HiyaBase.isSelf(it.id)) {
                        tempMsg?.gfitRecv = null
                    }
                    tempMsg?.to_members = ArrayList()
                    tempMsg?.to_members?.add(it)
                    EventBus.getDefault().post(GiftMsgEvent(tempMsg))
                }
            }
        }
        // Logs a show event and a profiler action keyed by gift id on every setData, whatever
        // isAlreadyShow is.
        liveEvent(
            context, "live_show", "live_giftsend_notice", HashMap<String, Any>()
        )
        HiyaProfilerPlugin.addAction("${HiyaProfilerPlugin.HP_ACTION_GIFT}_" + giftMsgJson.gift_id)
    }

    /**
     * A non-empty banner_bg replaces the default background picked by type. A blind_level of 1 to
     * 3 then overrides either choice and shows the tappable cover; any other level hides the
     * cover.
     */
    private fun setItemBg(msgJson: GiftMsgJson) {
        if(msgJson.banner_bg.isNullOrEmpty()) {
            if (msgJson.type == 0) {
                findViewById<WebImageView>(R.id.iv_bg).setWebImage(R.drawable.ic_gift_new_left_bg)
            } else {
                findViewById<WebImageView>(R.id.iv_bg).setWebImage(R.drawable.ic_gift_new_big_bg)
            }
        }else{
            findViewById<WebImageView>(R.id.iv_bg).setImageURI(msgJson.banner_bg)
        }
        when (msgJson.blind_level) {
            1 -> {
                findViewById<WebImageView>(R.id.iv_bg).setWebImage(R.drawable.ic_blind_open_item1)
                findViewById<ImageView>(R.id.iv_blind_open_gift_cover)
                    .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blind_open_gift_cover).setImageResource(R.drawable.ic_blind_item_cover)
            }
            2 -> {
                findViewById<WebImageView>(R.id.iv_bg).setWebImage(R.drawable.ic_blind_open_item2)
                findViewById<ImageView>(R.id.iv_blind_open_gift_cover)
                    .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blind_open_gift_cover).setImageResource(R.drawable.ic_blind_item_cover)
            }
            3 -> {
                findViewById<WebImageView>(R.id.iv_bg).setWebImage(R.drawable.ic_blind_open_item3)
                findViewById<ImageView>(R.id.iv_blind_open_gift_cover)
                    .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_blind_open_gift_cover).setImageResource(R.drawable.ic_blind_item_cover)
            }
            else -> {
                findViewById<ImageView>(R.id.iv_blind_open_gift_cover)
                    .visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Sender taps report "present" for the avatar and "present_little" for the nickname, both with
     * the sender's id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.avatar_view_from -> {
                EventBus.getDefault().post(ClickUserEvent(msgJson?.member?.id ?: 0, "present"))
            }
            R.id.tv_nick_from -> {
                EventBus.getDefault().post(ClickUserEvent(msgJson?.member?.id ?: 0, "present_little"))
            }
            R.id.tv_nick_to -> {
                // Opening the online sheet casts the context to Activity, so this view must sit in
                // an Activity context.
                if (msgJson?.is_all == true) {
                    HabiOnlineSheet(context as Activity).showOption()
                } else {
                    // With several recipients, tapping the recipient name does nothing.
                    if (msgJson?.to_members?.size == 1) {
                        EventBus.getDefault().post(
                            ClickUserEvent(msgJson?.to_members?.get(0)?.id ?: 0, "present_little")
                        )
                    }
                }
            }
            // Opens the gift sheet for the blind gift in the current room, using 0 for a missing
            // id.
            R.id.iv_blind_open_gift_cover -> {
                GiftUtils.openGiftSheet(
                    msgJson?.blind_gift_id ?: 0,
                    RoomInstance.getInstance().roomId ?: 0, context,
                    "magic_piece",
                )
            }
        }
    }

    /**
     * 入场动画
     */
    private fun animIn() {
        visibility = View.VISIBLE
        // The settle step moves from 10dp back to 0 over 200ms. Only when it ends is the fade
        // timer armed for 2000ms, so the banner's display time counts from rest, not from the
        // start of setData.
        animInTranXSecond = ObjectAnimator.ofFloat(
            this,
            "translationX",
            UIUtils.dpToPxF(10f), 0f
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    removeCallbacks(runnable)
                    postDelayed(runnable, 2000)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f)
            duration = 200
        }

        val toX = UIUtils.dpToPxF(10f)
        // Runs first for 300ms from fully off-screen left to 10dp past rest, then starts the
        // settle step, giving a small overshoot.
        animInTranX = ObjectAnimator.ofFloat(
            this,
            "translationX",
            (-width).toFloat(), toX
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    animInTranXSecond?.start()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f)
            duration = 300
        }
        animInTranX?.start()
    }

    /**
     * The same instance is scheduled by animIn and refreshCount and removed by setData and
     * release, which is why removeCallbacks can cancel any pending fade.
     */
    private val runnable = Runnable {
        animOut()
    }


    /**
     * Restarts the two-second timer, redraws the digits from the raw cnt without multiplying by
     * member count, then pulses them.
     */
    fun refreshCount() {
        removeCallbacks(runnable)
        postDelayed(runnable, 2000)
        setCount(msgJson?.cnt ?: 0)
        animCount()
    }

    /**
     * Each axis goes 1.6 to 0.8 in 180ms, then 0.8 to 1 in 60ms. Only the X animator's end
     * listener starts both second-stage animators, and it relies on both axes running the same
     * duration.
     */
    fun initAnimCount() {
        animInScaleX = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_count), "scaleX", (1.6f), (0.8f))
        animInScaleY = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_count), "scaleY", (1.6f), (0.8f))
        animInScaleX?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                animInScaleXSecond?.start()
                animInScaleYSecond?.start()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        animInScaleX?.duration = (150 + 30).toLong()
        animInScaleY?.duration = (150 + 30).toLong()
        animInScaleX?.interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f)
        animInScaleY?.interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f)

        animInScaleXSecond = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_count), "scaleX", (0.8f), (1f))
        animInScaleYSecond = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_count), "scaleY", (0.8f), (1f))
        animInScaleXSecond?.duration = 60.toLong()
        animInScaleYSecond?.duration = 60.toLong()
        animInScaleXSecond?.interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f)
        animInScaleYSecond?.interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f)
    }

    /**
     * Clears the digits, then adds one image per decimal digit, each 23.25dp by 30dp; for example,
     * 120 adds images for 1, 2 and 0. Zero or a negative count leaves the row empty.
     */
    fun setCount(count: Int = 0) {
        findViewById<LinearLayout>(R.id.ll_gift_num).removeAllViews()
        if (count > 0) {
            count.toString().apply {
                for (i in 0 until this.length) {
                    val char = this[i]
                    val imageView = ImageView(context)
                    imageView.setImageResource(LiveUtils.getImg(NumberUtils.parseInt(char.toString())))
                    findViewById<LinearLayout>(R.id.ll_gift_num).addView(
                        imageView, FrameLayout.LayoutParams(
                            23.25f.dp.toInt(),
                            30.dp.toInt()
                        )
                    )
                }
            }
        }
    }

    /**
     * Has no effect until initAnimCount has created the animators.
     */
    fun animCount() {
        animInScaleX?.start()
        animInScaleY?.start()
    }

    /**
     * 退场动画结束后回调
     */

    private fun animEnd() {
        // The callback runs before isAnimDone is set and before msgJson is cleared, so it receives
        // the finished message while isAnimDone still reads false.
        onAnimEnd?.invoke(msgJson)
        isAnimDone = true
        msgJson = null
    }

    /**
     * Receives the message whose banner has just faded out.
     */
    var onAnimEnd: ((msgJson: GiftMsgJson?) -> Unit)?=null

    /**
     * Called right after the fade-out starts, not when it ends.
     */
    var startAnimEnd: (()->Unit)?=null

    /**
     * Builds a new set on each call, so listeners never pile up on a reused set.
     */
    fun animOut() {
        isInAnimOut = true
        initAnimOut()
        animSetOut.start()
        startAnimEnd?.invoke()
    }

    private fun initAnimOut() {
        animSetOut = AnimatorSet()
        // Fades alpha from 1 to 0 over 400ms. The end listener hides the view and restores alpha
        // to 1 so the next animIn is visible.
        val animOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            duration = 400
        }
        animSetOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.INVISIBLE
                alpha = 1f
                isInAnimOut = false

                animEnd()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        animSetOut.interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.6f, 1.0f)
        animSetOut.play(animOut)
    }

    /**
     * Removes the pending fade and cancels the current fade set. A running Android animator that
     * is cancelled still calls its end listener, so animEnd runs in that case.
     */
    fun release( ) {
        removeCallbacks(runnable)
        animSetOut.cancel()
    }
    init {
        // Inflates and wires the layout only on the main thread; on any other thread, initView
        // must be called before setData.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            val view = RatioLayout.inflate(context, R.layout.view_gift_msg_new_item, null)
            initView(view)
        }
    }
}

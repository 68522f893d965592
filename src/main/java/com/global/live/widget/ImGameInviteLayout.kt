/*
 * Shows a chat notification as a banner at the top of an activity, filled with a name, avatar,
 * text, background image and an optional enter button. All banners sit in one full-screen
 * FrameLayout overlay added to the decor view. The companion getView checks the message, rebinds
 * the topmost banner if that banner is not stopping, or else creates and adds a new one. show()
 * plays the slide-in; when it ends, stop() is scheduled 3300 ms later. stop() plays an exit
 * animation, or removes the view at once if it is not topmost, and every exit animation ends in
 * performDismiss removing the view. The close button or a fast upward swipe triggers the quick
 * exit.
 */
package com.global.live.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.isNNNEmpty
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.json.chat.ImMsgRemindData
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.user.AvatarView
import com.solvevio.components.log.ZLog
import com.solvevio.json.JSON

import org.json.JSONObject

open class ImGameInviteLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(
    context, attrs,
    defStyleAttr
) {
    /**
     * Last value passed to setData, stored even when binding then fails; setBtnClick dereferences
     * it with !!, so it must be non-null before that call.
     */
    var imMsgRemindData: ImMsgRemindData? = null

    private lateinit var mTopInAnimation: Animation
    private lateinit var mTopOutAnimation: Animation
    /**
     * Exit variant used when stop is called with isFast true, which happens from the close button
     * and from an upward fling.
     */
    private lateinit var mTopOutAnimation200: Animation

    /**
     * 刚开始时的锚点
     */
    var mDownPosY = 0f

    /**
     * 刚开始点的手指
     */
    var mActivePointerId = 0

    /**
     * 滑动事件
     */
    var mVelocityTracker: VelocityTracker? = null

    val dp9: Int by lazy { UIUtils.dpToPx(9f) }

    val dp33: Int by lazy { UIUtils.dpToPx(33f) }

    /**
     * Distance in pixels an upward swipe must exceed before its velocity is checked.
     */
    val scaledTouchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Upper cap passed to computeCurrentVelocity so a single jerky sample cannot report an extreme
     * speed.
     */
    val mMaximumVelocity: Int by lazy {
        ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }

    /**
     * A swipe slower than this does not dismiss the banner, even if it travelled past the touch
     * slop.
     */
    val mMinimumVelocity: Int by lazy {
        ViewConfiguration.get(context).scaledMinimumFlingVelocity
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_im_game_msg_remind, this)
        // Top padding is the status bar height minus 5dp; e.g. a 72px status bar at 3x density
        // gives 72 - 15 = 57px.
        setPadding(0, StatusBarHeightUtil.getStatusBarHeight(context) - UIUtils.dpToPx(5f), 0, 0)
        mTopInAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_in)
        mTopOutAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out)
        mTopOutAnimation200 = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out200)
        // Reaching the end marks the banner fully shown and arms auto-dismiss; removing first
        // keeps at most one pending stop.
        mTopInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                isShow = 2
                removeCallbacks(stopRun)
                postDelayed(stopRun, 3300)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mTopOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                performDismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mTopOutAnimation200.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                performDismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // The close button uses the fast exit animation.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            stop(true)
        }
    }

    /**
     * 0 = not yet shown, 1 = slide-in running, 2 = visible with the auto-stop timer armed.
     */
    var isShow = 0
    /**
     * Once true, getView will not reuse this instance and touch tracking is skipped.
     */
    var isStop = false
    private val stopRun = Runnable { stop() }

    /**
     * Returns false when chat is missing, the text is null or binding throws. Null data is stored
     * and returns true without touching any view.
     */
    fun setData(imMsgRemindData: ImMsgRemindData?): Boolean {
        try {
            this.imMsgRemindData = imMsgRemindData
            if (imMsgRemindData != null) {
                val chat = imMsgRemindData.chat ?: return false
                findViewById<FakeBoldTextView>(R.id.tv_msg_name).text = chat.name ?: ""
                findViewById<AvatarView>(R.id.avatarMsg)
                    .setAvatar(chat.avatar_urls)
                val text: String =
                    getText(chat.content, chat.type) ?: return false
                findViewById<FakeBoldTextView>(R.id.tv_msg_content).text = text
                setBtnClick()
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * The old enter listener is cleared first, so a reused banner never keeps the previous
     * message's scheme.
     */
    fun setBtnClick() {
        val chat = imMsgRemindData!!.chat
        val obj = getChatContent(chat?.content)
        findViewById<FakeBoldTextView>(R.id.tv_enter).setOnClickListener(null)

        // optString yields "" for a missing key; RTL layouts use to_bg_url, others use
        // from_bg_url.
        if (obj is JSONObject) {
            val fromBgUrl = obj.optString("from_bg_url")
            val toBgUrl = obj.optString("to_bg_url")
            if (RtlUtils.isRtl()) {
                findViewById<FilletWebImageView>(R.id.wiv_bg).setImageURI(toBgUrl)
            } else {
                findViewById<FilletWebImageView>(R.id.wiv_bg).setImageURI(fromBgUrl)
            }

        }


        if (obj is JSONObject) {
            val scheme: String? = obj.optString("scheme")
            // The enter button is clickable only when the scheme passes isNNNEmpty.
            if (isNNNEmpty(scheme)) {
                findViewById<FakeBoldTextView>(R.id.tv_enter).setOnClickListener {
                        SchemeUtils.openActivityByUrl(
                            findViewById<FakeBoldTextView>(R.id.tv_enter).context,
                            scheme
                        )
                    }

            }
        }

    }

    /**
     * setBtnClick acts only when the result is an org.json JSONObject. Anything else, including
     * the raw string returned after a parse failure, leaves the background and button unset.
     */
    protected open fun getChatContent(content: String?): Any? {
        var obj: Any? = content
        try {
            obj = JSON.parseObject(content)
        } catch (e: Exception) {
            ZLog.i(content)
            e.printStackTrace()
        }
        return obj
    }

    /**
     * If content parses as a JSON object, returns its "content" field, or "" when absent;
     * otherwise returns the raw content. E.g. {"content":"hi"} gives "hi", and plain "hello" gives
     * "hello".
     */
    fun getText(content: String, type: Int, isGroup: Boolean = false): String? {
        var jsonContent: String? = content
        try {
            val json: JSONObject = JSONObject(content)
            jsonContent = json.optString("content") ?: ""
        } catch (e: Exception) {
        }
        return jsonContent
    }

    /**
     * Skipped while onDetachedFromWindow cancels the animations. Cancelling fires onAnimationEnd,
     * which would otherwise call removeView during detach.
     */
    fun performDismiss() {
        if (isDetaching) return
        getRootView(context as Activity).removeView(this@ImGameInviteLayout)
    }

    /**
     * From state 0 it starts the slide-in. From state 2 it rearms the 3300 ms timer, as when a
     * reused banner receives a new message. From state 1 it only drops the timer, since the
     * slide-in's end arms it again.
     */
    fun show() {
        removeCallbacks(stopRun)
        if (isShow == 0) {
            isShow = 1
            startAnimation(mTopInAnimation)
        } else if (isShow == 2) {
            postDelayed(stopRun, 3300)
        }
    }

    /**
     * Animates out only when this banner is the topmost child of the overlay; otherwise it is
     * removed at once. The context must be an Activity, as the cast requires.
     */
    fun stop(isFast: Boolean = false) {
        removeCallbacks(stopRun)
        isStop = true

        val rootView = getRootView(context as Activity)
        if (rootView.childCount > 0 && rootView.getChildAt(rootView.childCount - 1) == this@ImGameInviteLayout) {
            if (isFast) {
                startAnimation(mTopOutAnimation200)
            } else {
                startAnimation(mTopOutAnimation)
            }
        } else {
            performDismiss()
        }
    }

    private var isDetaching = false

    /**
     * isDetaching brackets the cancels so their end callbacks do not call performDismiss.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isDetaching = true
        mTopInAnimation.cancel()
        mTopOutAnimation.cancel()
        mTopOutAnimation200.cancel()
        isDetaching = false
        removeCallbacks(stopRun)
    }

    var isScllStop: Boolean = false
    /**
     * Tracks the gesture while not stopping. Example: down at y=300 and up at y=200 gives dY=100,
     * which passes a 24px slop, so the velocity is checked next. The event always goes on to
     * super, so child clicks still work.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!isStop) {
            getVelocityTracker()
            mVelocityTracker?.addMovement(ev)
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownPosY = ev.y
                    mActivePointerId = ev.getPointerId(0)
                }

                MotionEvent.ACTION_UP -> {
                    // 具体向上滑动多远自己设置
                    val dY = mDownPosY - ev.y
                    if (dY > scaledTouchSlop) {
                        // Units of 1000 make getYVelocity report pixels per second.
                        mVelocityTracker?.computeCurrentVelocity(1000, mMaximumVelocity.toFloat()) // 1000显示像素每秒
                        val verticalVelocity =
                            mVelocityTracker?.getYVelocity(mActivePointerId)?.toInt() ?: 0
                        val absVerticalVelocity = Math.abs(verticalVelocity)
                        if (absVerticalVelocity > mMinimumVelocity) {
                            // Records that this dismissal came from a swipe rather than the timer
                            // or the close button.
                            isScllStop = true
                            stop(true)

                        }
                    }
                    // The tracker is recycled after every up, and a fresh one is obtained on the
                    // next event.
                    recycleVelocityTracker()
                }
            }
        } else {
            recycleVelocityTracker()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 初始化滑动事件
     */
    fun getVelocityTracker(): VelocityTracker? {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        return mVelocityTracker
    }

    /**
     * 关闭滑动事件
     */
    fun recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker?.clear()
            mVelocityTracker?.recycle()
            mVelocityTracker = null
        }
    }

    companion object {
        /**
         * Accepted message types: a chat message must match its type directly, and a group message
         * must match after subtracting 10000 from its type.
         */
        var showMsgType = intArrayOf(1028)

        /**
         * Returns null for a missing activity, a rejected message or a failed bind. Otherwise it
         * returns a bound banner that is already in the overlay but not yet animated in.
         */
        fun getView(activity: Activity?, imMsgRemindData: ImMsgRemindData): ImGameInviteLayout? {
            if (activity == null) {
                return null
            }
            if (imMsgRemindData.chat != null) {
                if (!showMsgType.contains(imMsgRemindData.chat?.type ?: -1)) {
                    return null
                }
                if (imMsgRemindData.chat != null && imMsgRemindData.chat!!.no_inner_push) {
                    return null
                }
            } else if (imMsgRemindData.groupMsgJson != null) {
                // Group messages are shown only when the current user has a family.
                if (AccountManager.getInstance().userInfo.family == null) {
                    return null
                }
                val msgType: Int = (imMsgRemindData.groupMsgJson?.type ?: 0) - 10000
                if (!showMsgType.contains(msgType)) {
                    return null
                }
            } else {
                return null
            }
            val rootView = getRootView(activity)
            // A topmost banner that is not stopping is rebound in place instead of stacking a
            // second one.
            if (rootView.childCount > 0 && rootView.getChildAt(rootView.childCount - 1) is ImGameInviteLayout) {
                val layout = rootView.getChildAt(rootView.childCount - 1) as ImGameInviteLayout
                if (!layout.isStop) {
                    val boolean = layout.setData(imMsgRemindData)
                    if (boolean) {
                        return layout
                    } else {
                        return null
                    }
                }

            }
            val view = ImGameInviteLayout(activity)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // A new banner is added to the overlay only after it binds successfully.
            if (!view.setData(imMsgRemindData)) {
                return null
            }
            rootView.addView(view)
            return view
        }

        /**
         * Finds, or on first use creates, the match-parent FrameLayout with id im_msg_ludo_invite
         * in the decor view. All banners share this one container, and later ones stack on top.
         */
        fun getRootView(activity: Activity): ViewGroup {
            val rootView: ViewGroup = activity.window.decorView as ViewGroup
            var contentView: FrameLayout? = rootView.findViewById(R.id.im_msg_ludo_invite)
            if (contentView == null) {
                contentView = FrameLayout(activity)
                contentView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                contentView.id = R.id.im_msg_ludo_invite
                rootView.addView(contentView)
            }
            return contentView
        }
    }

}

/*
 * Shows a top-of-screen invite card for chat messages of type 1025 inside one shared full-screen
 * FrameLayout on the Activity's decor view. getView filters a message, then either reuses the
 * topmost card or creates a new one, and fills it through setData. show slides the card in and,
 * once that animation ends, schedules stopRun to dismiss it after 3300 ms. stop plays an exit
 * animation only when this card is the container's topmost child, and performDismiss removes the
 * card when that animation ends. The close button or a fast upward fling triggers the short exit
 * animation.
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
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.json.chat.Chat
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.json.chat.ImMsgRemindData
import com.global.live.ui.webview.SchemeUtils
import com.solvevio.components.log.ZLog
import com.solvevio.json.JSON
import kotlinx.android.synthetic.main.layout_im_ludo_msg_remind.view.*
import org.json.JSONObject

open class ImLudoInviteLayout : FrameLayout {
    private var mTopInAnimation: Animation
    private var mTopOutAnimation: Animation
    private var mTopOutAnimation200: Animation
    var isShow = 0 //0 初始化, 1 动画， 2 显示
    /**
     * Set by stop and never cleared here; a stopping card stops tracking touches, and getView
     * builds a new card instead of reusing it.
     */
    var isStop = false
    var imMsgRemindData: ImMsgRemindData? = null

    val dp33 by lazy {
        UIUtils.dpToPx(33f)
    }

    var mVelocityTracker: VelocityTracker? = null
    val scaledTouchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }
    val mMaximumVelocity by lazy {
        ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }
    val mMinimumVelocity by lazy {
        ViewConfiguration.get(context).scaledMinimumFlingVelocity
    }

    /**
     * Pointer recorded on ACTION_DOWN whose velocity is read on ACTION_UP.
     */
    var mActivePointerId = 0 //fling
    var mDownPosY = 0f
    var isScllStop = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    )

    val dp9 by lazy {
        UIUtils.dpToPx(9f)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_im_ludo_msg_remind, this)
        // Top padding is the status bar height minus 5 dp, so the card overlaps the status bar by
        // 5 dp; e.g. a 72 px bar at density 3 gives 72 - 15 = 57 px.
        setPadding(
            0,
            StatusBarHeightUtil.getStatusBarHeight(context) - UIUtils.dpToPx(5f),
            0,
            0
        )
        mTopInAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_in)
        mTopOutAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out)
        mTopOutAnimation200 = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out200)

        mTopInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                isShow = 2
                removeCallbacks(stopRun)
                // Any pending stopRun is dropped first so only one auto-dismiss timer is live.
                postDelayed(stopRun, 3300)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        mTopOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Both exit animations end by removing the card from the container.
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
        iv_close.setOnClickListener { stop(true) }
    }

    /**
     * A null argument is stored and returns true without touching the views; a null chat throws at
     * the !! and the caught exception turns into false.
     */
    fun setData(imMsgRemindData: ImMsgRemindData?): Boolean {
        try {
            this.imMsgRemindData = imMsgRemindData
            val data = imMsgRemindData ?: return true
            val chat: Chat = data.chat!!

            tv_msg_name.text = chat.name ?: ""
            avatarMsg.setAvatar(chat.avatar_urls)
            val txt = getText(chat.content, chat.type, false) ?: return false

            tv_msg_content.text = txt
            setBtnClick()
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Only type 1025 gets an enter handler. Content is parsed at click time, and only a JSONObject
     * result opens its "scheme" field.
     */
    fun setBtnClick() {
        val integer = imMsgRemindData?.chat?.type
        if (integer != null && integer == 1025) {
            tv_enter.setOnClickListener {
                val content = getChatContent(imMsgRemindData!!.chat?.content)
                if (content is JSONObject) {
                    val scheme = content.optString("scheme")
                    SchemeUtils.openActivityByUrl(tv_enter.context, scheme)
                }
            }
        }
    }

    /**
     * Returns the raw string when parsing throws, so callers must check the returned type.
     */
    protected open fun getChatContent(content: String?): Any? {
        var body: Any? = content
        try {
            body = JSON.parseObject(content)
        } catch (e: Exception) {
            ZLog.i(content)
            e.printStackTrace()
        }
        return body
    }

    /**
     * For type 1025, returns the JSON "content" field, or "" when that field is absent; e.g.
     * {"content":"Play?"} gives "Play?". Other types, or text that is not valid JSON, return
     * content unchanged.
     */
    fun getText(content: String, type: Int, isGroup: Boolean = false): String? {
        try {
            val json = JSONObject(content)
            if (type == 1025) {
                return json.optString("content") ?: ""
            }
        } catch (e: Exception) {
        }
        return content
    }

    /**
     * Skipped while onDetachedFromWindow cancels animations; the context must be an Activity for
     * the cast to succeed.
     */
    fun performDismiss() {
        if (isDetaching) return
        val contentView = getRootView(context as Activity)
        contentView.removeView(this)
    }

    /**
     * State 0 starts the slide-in. State 2, a card already visible and possibly reused by getView,
     * restarts the 3300 ms timer. In state 1 the in-animation's end listener sets the timer
     * instead.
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
     * The timed dismissal uses the slower exit animation.
     */
    private val stopRun = Runnable { stop(false) }

    /**
     * A card covered by a newer card in the container is removed at once without animating.
     */
    fun stop(isFast: Boolean = false) {
        removeCallbacks(stopRun)
        isStop = true
        val contentView = getRootView(context as Activity)
        if (contentView.childCount > 0 && contentView.getChildAt(contentView.childCount - 1) == this) {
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

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling an animation can fire its end listener, which would call performDismiss and
        // remove a view during detach; the flag blocks that.
        isDetaching = true
        mTopInAnimation.cancel()
        mTopOutAnimation.cancel()
        mTopOutAnimation200.cancel()
        isDetaching = false
        removeCallbacks(stopRun)
    }

    //快速上滑关闭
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
                    // A fling needs an upward move larger than the touch slop and a vertical
                    // speed, in px per second capped at the maximum fling velocity, above the
                    // minimum fling velocity. E.g. down at y=200 and up at y=150 with a slop of 24
                    // gives a 50 px rise, so the speed is checked.
                    if (mDownPosY - ev.y > scaledTouchSlop) {
                        mVelocityTracker?.computeCurrentVelocity(1000, mMaximumVelocity.toFloat())
                        val yVelocity = mVelocityTracker?.getYVelocity(mActivePointerId) ?: 0f
                        if (Math.abs(yVelocity.toInt()) > mMinimumVelocity) {
                            isScllStop = true
                            stop(true)
                        }
                    }

                    recycleVelocityTracker()
                }
                else -> {
                }
            }
        } else {
            recycleVelocityTracker()
        }
        // The event is always passed on, so the close and enter buttons still receive clicks.
        return super.dispatchTouchEvent(ev)
    }

    fun getVelocityTracker(): VelocityTracker? {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        return mVelocityTracker
    }

    fun recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker?.clear()
            mVelocityTracker?.recycle()
            mVelocityTracker = null
        }
    }

    companion object {
        /**
         * Chat types that may be shown; group message types are matched after subtracting 10000.
         */
        var showMsgType = intArrayOf(1025)

        /**
         * A private chat passes when its type is listed and no_inner_push is not true. A group
         * message needs a family on the current user and a type 10000 above a listed one, e.g.
         * 11025 maps to 1025. Returns null for a null activity or a filtered message.
         */
        fun getView(
            activity: Activity?,
            imMsgRemindData: ImMsgRemindData
        ): ImLudoInviteLayout? {
            if (activity == null) return null

            if (imMsgRemindData.chat != null) {
                if (!showMsgType.contains(imMsgRemindData.chat?.type ?: -1)) return null
                if (imMsgRemindData.chat?.no_inner_push == true) return null
            } else {
                if (imMsgRemindData.groupMsgJson == null) return null
                if (AccountManager.getInstance().userInfo.family == null) return null
                if (!showMsgType.contains((imMsgRemindData.groupMsgJson?.type ?: 0) - 10000)) return null
            }

            val rootView = getRootView(activity)
            return rootView.run {
                // The topmost card is reused when it is not stopping. A reused card whose setData
                // fails makes this return null. A newly created card whose setData fails is not
                // added, and this also returns null.
                if (childCount > 0 && getChildAt(childCount - 1) is ImLudoInviteLayout) {
                    (getChildAt(childCount - 1) as ImLudoInviteLayout).run {
                        if (isStop) {
                            ImLudoInviteLayout(activity).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                if (!setData(imMsgRemindData))
                                    return null
                                rootView.addView(this)
                            }
                        } else {
                            if (!setData(imMsgRemindData))
                                return null
                            this
                        }
                    }
                } else {
                    ImLudoInviteLayout(activity).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        if (!setData(imMsgRemindData))
                            return null
                        rootView.addView(this)
                    }
                }
            }
        }


        /**
         * Finds or creates a full-screen FrameLayout with id im_msg_ludo_invite on the decor view,
         * so all cards of one Activity stack in a single container. The most recently added card
         * draws on top and is the child that getView and stop treat as topmost.
         */
        fun getRootView(activity: Activity): ViewGroup {
            val contentView = activity.window.decorView as ViewGroup
            var root = contentView.findViewById<FrameLayout>(R.id.im_msg_ludo_invite)
            if (root == null) {
                root = FrameLayout(activity).run {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    id = R.id.im_msg_ludo_invite
                    contentView.addView(this)
                    this
                }
            }
            return root
        }
    }
}

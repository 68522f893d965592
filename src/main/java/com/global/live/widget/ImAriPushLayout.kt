/*
 * Shows an in-app banner that slides in at the top of an activity with an avatar and a message,
 * opens a room when tapped, and leaves after a delay or on a fast upward swipe. The companion's
 * getView either reuses the banner currently on top of a shared overlay frame in the decor view or
 * adds a new one. show() starts the enter animation, whose end listener starts a 3300 ms timer
 * that calls stop(). stop() plays an exit animation, and performDismiss then removes the view.
 * isShow and isStop hold the state that these steps share.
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
import com.global.base.ext.glideLoad
import com.global.base.json.live.AriAppPushJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.utils.OpenRoomUtils
import kotlin.math.abs

open class ImAriPushLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var ariAppPushJson: AriAppPushJson? = null
    /**
     * State of the entry: 0 means never shown, 1 means the enter animation is running, and 2 means
     * fully shown. show() and the enter animation's end listener set it.
     */
    var isShow = 0
    /**
     * Set once stop() runs. After that, getView builds a new banner instead of reusing this one,
     * and dispatchTouchEvent stops tracking swipes.
     */
    var isStop = false
    /**
     * Set only when a swipe starts the dismissal.
     */
    var isScllStop = false
    var mActivePointerId = 0
    var mDownPosY = 0f

    private lateinit var mTopInAnimation: Animation
    private lateinit var mTopOutAnimation: Animation
    private lateinit var mTopOutAnimation200: Animation

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_im_ari_push, this)
        // The banner is added over the whole decor view, so top padding equal to the status bar
        // height keeps its content below the status bar.
        setPadding(0, StatusBarHeightUtil.getStatusBarHeight(context), 0, 0)
        mTopInAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_in)
        mTopOutAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out)
        mTopOutAnimation200 = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out200)
        mTopInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                isShow = 2
                // Removing the callback first leaves at most one pending auto-dismiss.
                removeCallbacks(stopRun)
                postDelayed(stopRun, 3300)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mTopOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Both exit animations end the same way, by taking the view out of the overlay.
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
        setOnClickListener {
            // Falls back to room id 0 when there is no data or no room_id, then leaves with the
            // fast exit.
            val longValue = ariAppPushJson?.room_id ?: 0L
            OpenRoomUtils.openRoom(context, longValue)
            stop(true)
        }
    }

    /**
     * Always returns true, so the failure branch in getView is never taken.
     */
    fun setData(ariAppPushJson: AriAppPushJson?): Boolean {
        this.ariAppPushJson = ariAppPushJson
        val imageView = findViewById<ImageView>(R.id.iv_ic)
        imageView.glideLoad(ariAppPushJson?.avatar)
        val tvMes = findViewById<FakeBoldTextView>(R.id.tv_mes)
        tvMes.text = ariAppPushJson?.msg
        return true
    }

    fun performDismiss() {
        // The cast holds for banners built by getView, which passes an Activity as the context.
        getRootView(context as Activity).removeView(this)
    }

    fun show() {
        // Cancels any pending timer so that each call leaves at most one scheduled.
        removeCallbacks(stopRun)
        if (isShow == 0) {
            isShow = 1
            startAnimation(mTopInAnimation)
        } else if (isShow == 2) {
            postDelayed(stopRun, 3300)
        }
    }

    /**
     * Used only from callbacks that run after construction, so declaring it after init is fine.
     */
    private val stopRun = Runnable { stop() }

    fun stop(isFast: Boolean = false) {
        removeCallbacks(stopRun)
        isStop = true
        val rootView = getRootView(context as Activity)
        // Only the topmost child of the overlay animates out. If something else has been stacked
        // above it, this banner is removed at once with no animation.
        if (rootView.childCount > 0 && rootView.getChildAt(rootView.childCount - 1) == this) {
            if (isFast) {
                startAnimation(mTopOutAnimation200)
            } else {
                startAnimation(mTopOutAnimation)
            }
        } else {
            performDismiss()
        }
    }


    val dp9: Int by lazy {
        UIUtils.dpToPx(9f)
    }

    val dp33: Int by lazy {
        UIUtils.dpToPx(33f)
    }

    /**
     * Minimum upward travel in pixels before a release counts as a swipe.
     */
    val scaledTouchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    val mMaximumVelocity: Int by lazy {
        ViewConfiguration.get(context).getScaledMaximumFlingVelocity()
    }

    val mMinimumVelocity: Int by lazy {
        ViewConfiguration.get(context).getScaledMinimumFlingVelocity()
    }

    var mVelocityTracker: VelocityTracker? = null

    /**
     * Cancels the timer and the animations so that no stop or performDismiss callback runs on a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(stopRun)
        mTopInAnimation.cancel()
        mTopOutAnimation.cancel()
        mTopOutAnimation200.cancel()
    }

    // A fast upward swipe dismisses the push.
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // While the banner is leaving, touches are not tracked and the tracker is released.
        if (!isStop) {
            getVelocityTracker()
            mVelocityTracker?.addMovement(event)
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Records the start height and pointer so the release can be measured against
                    // them.
                    mDownPosY = event!!.y
                    mActivePointerId = event.getPointerId(0)
                }

                MotionEvent.ACTION_UP -> {
                    // Example: down at y=300 and up at y=200 gives 100 px upward. If that is over
                    // the slop, the velocity is computed in px per second, capped at the maximum
                    // fling speed, and its magnitude must exceed the minimum fling speed to
                    // dismiss.
                    if (mDownPosY - event!!.y > scaledTouchSlop) {
                        mVelocityTracker?.computeCurrentVelocity(1000, mMaximumVelocity.toFloat())
                        val yVelocity = mVelocityTracker?.getYVelocity(mActivePointerId) ?: 0f
                        if (abs(yVelocity.toInt()) > mMinimumVelocity) {
                            isScllStop = true
                            stop(true)
                        }
                    }
                    // Released after every release so the next gesture starts with an empty
                    // tracker.
                    recycleVelocityTracker()
                }

                else -> {}
            }
        } else {
            recycleVelocityTracker()
        }
        // The event always reaches the children and the click listener, whether or not a swipe was
        // detected.
        return super.dispatchTouchEvent(event)
    }

    /**
     * Creates a tracker only when none exists, so one instance serves the whole gesture.
     */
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
         * Returns null for a null activity. If the top child of the overlay is a banner that is
         * not stopping, its data is replaced and it is returned. Otherwise a full-width,
         * wrap-height banner is built and added on top.
         */
        fun getView(activity: Activity?, ariAppPushJson: AriAppPushJson?): ImAriPushLayout? {
            if (activity == null) {
                return null
            }
            val rootView = getRootView(activity)
            if (rootView.childCount > 0 && rootView.getChildAt(rootView.childCount - 1) is ImAriPushLayout) {
                val imFollowPushLayout = rootView.getChildAt(rootView.childCount - 1) as ImAriPushLayout
                if (!imFollowPushLayout.isStop) {
                    return if (!imFollowPushLayout.setData(ariAppPushJson)) {
                        null
                    } else imFollowPushLayout
                }
            }
            val imFollowPushLayout = ImAriPushLayout(activity)
            imFollowPushLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imFollowPushLayout.setData(ariAppPushJson)
            rootView.addView(imFollowPushLayout)
            return imFollowPushLayout
        }

        /**
         * Finds the overlay frame by its fixed id, or creates it full-size in the decor view, so
         * every banner shares one container and the "topmost child" checks compare within it.
         */
        fun getRootView(activity: Activity): ViewGroup {
            val decorView = activity.window.decorView as ViewGroup
            var rootView = decorView.findViewById<FrameLayout>(R.id.im_msg_ludo_invite)
            if (rootView == null) {
                rootView = FrameLayout(activity)
                rootView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
                rootView.id = R.id.im_msg_ludo_invite
                decorView.addView(rootView)
            }
            return rootView
        }
    }
}

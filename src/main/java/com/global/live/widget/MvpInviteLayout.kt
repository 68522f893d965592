/*
 * Shows an invite banner at the top of an activity, inside one shared full-screen FrameLayout
 * attached to the window's decor view. The companion's getView builds the layout, fills it through
 * setData and appends it to that container; the caller then calls show, which slides it in and,
 * for the anchor type only, starts a one-second countdown. setData picks the variant: a user
 * invite whose taps open the given room, or any other type, whose accept button asks the server
 * for a room. Every exit goes through stop, and the exit animations' end listeners call
 * performDismiss to remove the view.
 */
package com.global.live.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.json.chat.ImMsgRemindData
import com.global.live.ui.group.GroupHandler
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.user.AvatarView

class MvpInviteLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val mTopInAnimation: Animation
    private val mTopOutAnimation: Animation
    private val mTopOutAnimation200: Animation
    /**
     * 0 before show, 1 while the slide-in runs, 2 once it ends; show acts only at 0, so repeated
     * calls never restart the animation.
     */
    var isShow = 0
    var isStop = false
    var mData: ImMsgRemindData? = null
    val dp9 by lazy { UIUtils.dpToPx(9f) }
    val dp33 by lazy { UIUtils.dpToPx(33f) }

    /**
     * setData resets this for user invites, and the close and room clicks report the milliseconds
     * elapsed since then as "time".
     */
    var time = System.currentTimeMillis()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_mvp_invite, this)
        // Top padding is the status bar height minus 5dp, so a 24dp status bar gives 19dp.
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
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Both exit animations end in performDismiss and differ only in the animation resource
        // loaded; stop picks the 200 one when isFast is true.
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

        // Accept button: the room opens only when the server returns a positive room_id, and stop
        // runs on both success and error so the banner always leaves.
        findViewById<LinearLayout>(R.id.ll_time).setOnClickListener {
            val map = HashMap<String, Any?>()
            map["host_id"] = AccountManager.getInstance().id
            liveEvent(context, "click", "chat_button", map)

            LiveApi().doubleRoomAccept(mData?.groupMsgJson?.match_id)
                .mainThread().subscribe({
                    val roomId = it.room_id ?: 0L
                    if (roomId > 0L) {
                        OpenRoomUtils.openRoom(context, roomId, "mvp")
                    }
                    stop(true)
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                    stop(true)
                })
        }

    }

    fun setData(data: ImMsgRemindData?): Boolean {
        mData = data
        // Only MVP_INVITE_USER takes this branch; every other type, including a null data or
        // message, falls to the else branch.
        if (data?.groupMsgJson?.type == GroupHandler.MVP_INVITE_USER) {
            time = System.currentTimeMillis()

            findViewById<LinearLayout>(R.id.ll_user).visibility = View.VISIBLE
            findViewById<AvatarView>(R.id.avatar_view).setAvatar(data.groupMsgJson?.inviter)
            val map = HashMap<String, Any?>()
            map["number"] = data.groupMsgJson?.match_times
            map["mid"] = AccountManager.getInstance().id
            map["host_id"] = data.groupMsgJson?.inviter?.id
            // invite_type 1 reports "host"; any other value, null included, reports "system".
            map["from"] = if (data.groupMsgJson?.invite_type == 1) "host" else "system"
            liveEvent(
                context,
                "show",
                "double_room_entrance",
                map
            )

            // The whole root and the user row both lead to clickUser.
            findViewById<FrameLayout>(R.id.fl_root).setOnClickListener {
                clickUser()
            }
            findViewById<LinearLayout>(R.id.ll_user).setOnClickListener {
                clickUser()
            }
            // Only hides the button; INVISIBLE keeps its space, and the click listener below is
            // still set.
            if (data.groupMsgJson?.hide_close == true) {
                findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
            }
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                val map = HashMap<String, Any?>()
                map["number"] = mData?.groupMsgJson?.match_times
                map["type"] = 1
                map["time"] = System.currentTimeMillis() - time

                map["mid"] = AccountManager.getInstance().id
                map["host_id"] = data.groupMsgJson?.inviter?.id
                map["from"] = if (data.groupMsgJson?.invite_type == 1) "host" else "system"
                liveEvent(
                    context,
                    "click",
                    "double_room_entrance",
                    map
                )
                stop(true)
            }
        } else {
            // Other types show the anchor block, and closing stops without logging a click event.
            findViewById<FrameLayout>(R.id.ll_anchor).visibility = View.VISIBLE
            val map = HashMap<String, Any?>()
            map["host_id"] = AccountManager.getInstance().id
            liveEvent(context, "show", "remind_pop_up", map)

            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                stop(true)
            }
        }
        // Returns true on every path.
        return true
    }

    fun clickUser() {
        val map = HashMap<String, Any?>()
        map["number"] = mData?.groupMsgJson?.match_times
        map["type"] = 0
        map["time"] = System.currentTimeMillis() - time
        map["mid"] = AccountManager.getInstance().id
        map["from"] = if (mData?.groupMsgJson?.invite_type == 1) "host" else "system"
        liveEvent(
            context,
            "click",
            "double_room_entrance",
            map
        )

        // A missing room_id is passed to openRoom as 0.
        OpenRoomUtils.openRoom(context, mData?.groupMsgJson?.room_id ?: 0L, "mvp")
        stop(true)
    }

    fun performDismiss() {
        // Skipped while onDetachedFromWindow cancels the animations. Otherwise the view leaves the
        // shared container, which getRootView creates if it is missing; the context must be an
        // Activity or the cast throws.
        if (isDetaching) return
        val view: ViewGroup = getRootView(context as Activity)
        view.removeView(this)
    }

    fun show() {
        if (isShow == 0) {
            isShow = 1
            startAnimation(mTopInAnimation)

            if (mData?.groupMsgJson?.type == GroupHandler.MVP_INVITE_ANCHOR) {
                // A duration of 15 shows the chat string followed by "(15)".
                findViewById<TextView>(R.id.tv_time).text =
                    "" + resources.getString(R.string.chat) + "(" + mData?.groupMsgJson?.duration + ")"
                // The first tick comes one second after the slide-in starts.
                postDelayed(runnable, 1000);
            }
        }
    }

    // Counts the invite down once per second and dismisses it when it runs out
    val runnable = object : Runnable {
        override fun run() {
            // A null duration counts as 0 and becomes -1, which ends at once. Starting from 3, the
            // ticks at 1s and 2s show 2 and 1, and the tick at 3s reaches 0 and stops.
            mData?.groupMsgJson?.duration = (mData?.groupMsgJson?.duration ?: 0L) - 1

            val time = mData?.groupMsgJson?.duration ?: 0
            if (time <= 0) {
                // Drops any other pending post of this runnable before the banner leaves.
                this@MvpInviteLayout.removeCallbacks(this)
                stop(true)
            } else {
                findViewById<TextView>(R.id.tv_time).text =
                    "" + resources.getString(R.string.chat) + "(" + mData?.groupMsgJson?.duration + ")"
                this@MvpInviteLayout.postDelayed(this, 1000)
            }
        }
    }

    fun stop(isFast: Boolean = false) {
        isStop = true
        val view: ViewGroup = getRootView(context as Activity)
        // Animates out only when this banner is the last child, drawn above any others; otherwise
        // it is removed at once with no animation.
        if (view.childCount > 0 && view.getChildAt(view.childCount - 1) === this) {
            if (isFast) {
                startAnimation(mTopOutAnimation200)
            } else {
                startAnimation(mTopOutAnimation)
            }
        } else {
            performDismiss()
        }
    }

    /**
     * True only during onDetachedFromWindow, so that performDismiss does nothing while the
     * animations are cancelled.
     */
    private var isDetaching = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling fires the exit animations' end listeners; performDismiss skips its removal
        // while the view is leaving the window.
        isDetaching = true
        mTopInAnimation.cancel()
        mTopOutAnimation.cancel()
        mTopOutAnimation200.cancel()
        // Cleared again so that later performDismiss calls remove the view as usual.
        isDetaching = false
    }

    companion object {
        /**
         * Returns null for a null activity. The banner fills its parent (-1 is MATCH_PARENT) and
         * goes to the end of the container, where stop treats it as topmost; it is not shown until
         * show is called.
         */
        fun getView(activity: Activity?, imMsgRemindData: ImMsgRemindData): MvpInviteLayout? {
            activity ?: return null
            val rootView: ViewGroup = getRootView(activity)
            val view = MvpInviteLayout(activity)
            view.layoutParams = ViewGroup.LayoutParams(-1, -1)
            view.setData(imMsgRemindData)
            rootView.addView(view)
            return view
        }

        fun getRootView(activity: Activity): ViewGroup {
            val view = activity.window.decorView as ViewGroup
            // Looks up the container by id, so every banner in one activity shares it; it is
            // created and attached to the decor view only the first time.
            var rootView = view.findViewById<FrameLayout>(R.id.mvp_invite_layout)
            if (rootView == null) {
                rootView = FrameLayout(activity)
                rootView.layoutParams = FrameLayout.LayoutParams(-1, -1)
                rootView.id = R.id.mvp_invite_layout
                view.addView(rootView)
            }
            return rootView
        }
    }
}

/*
 * Shows an in-app banner that slides down from the top of an activity for an incoming one-to-one
 * chat or group message. Tapping the banner opens that conversation, and flicking it upward
 * dismisses it. The companion's getView filters messages by type, then either refreshes the
 * topmost live banner or creates a new one and adds it to a shared full-screen FrameLayout that
 * getRootView keeps on the window's decor view. setData fills in name, avatar, icon and text, and
 * getText turns each type's JSON content into one line. show plays the slide-in, after which a
 * 3300 ms timer calls stop, which slides the banner out before performDismiss removes it.
 */
package com.global.live.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.json.chat.ImMsgRemindData
import com.global.live.ui.chat.ChatActivity
import com.global.live.ui.chat.ChatContentUtils
import com.global.live.ui.chat.ChatGroupSheet
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.chat.ChatSheet
import com.global.live.ui.chat.GroupUtils
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.live.event.MainUpdateTabAndFinshEvent
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.user.AvatarView
import com.global.base.json.live.GiftJson
import com.solvevio.common.base.BaseApplication
import com.solvevio.json.JSON

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ImMsgRemindLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Message currently on screen; the click handler reads chat first and falls back to
     * groupMsgJson only when chat is null.
     */
    var imMsgRemindData: ImMsgRemindData? = null
    /**
     * 0 before show is first called, 1 while the slide-in runs, 2 after it ends; show uses this so
     * a repeated call only restarts the timer instead of replaying the animation.
     */
    var isShow: Int = 0

    /**
     * Set by stop and never cleared, so getView will not reuse a banner that is leaving, and
     * dispatchTouchEvent stops tracking swipes on it.
     */
    var isStop: Boolean = false

    /**
     * Set by an upward fling before the touch reaches super.dispatchTouchEvent, so the click
     * listener fired by the same ACTION_UP returns without opening the chat.
     */
    var isScllStop:Boolean = false

    /**
     * Y of the last ACTION_DOWN, compared with the ACTION_UP Y to measure an upward swipe.
     */
    var mDownPosY = 0F

    /**
     * Right padding of the content row: 9 dp when the message icon is shown, 33 dp when it is
     * hidden.
     */
    val dp9 by lazy { UIUtils.dpToPx(9f) }
    val dp33 by lazy { UIUtils.dpToPx(33f) }

    /**
     * Touch slop is the minimum upward distance for a swipe; the two fling velocities cap the
     * measured speed and set the threshold it must exceed.
     */
    val scaledTouchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }
    val mMaximumVelocity by lazy { ViewConfiguration.get(context).getScaledMaximumFlingVelocity() }
    val mMinimumVelocity by lazy { ViewConfiguration.get(context).getScaledMinimumFlingVelocity() }

    var mVelocityTracker: VelocityTracker? = null

    /**
     * Pointer id taken at ACTION_DOWN, used to read that finger's Y velocity at ACTION_UP.
     */
    var mActivePointerId = 0

    private lateinit var mTopInAnimation: Animation
    private lateinit var mTopOutAnimation: Animation
    private lateinit var mTopOutAnimation200: Animation

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_im_msg_remind, this)

        // Starts the content at the status bar height minus 5 dp, so the banner sits just under
        // the status bar with a slight overlap.
        setPadding(0, StatusBarHeightUtil.getStatusBarHeight(context) - UIUtils.dpToPx(5f), 0, 0)

        mTopInAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_in)
        mTopOutAnimation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out)
        mTopOutAnimation200 = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out200)
        mTopInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            // Once fully shown, the auto-hide is scheduled 3300 ms later; removing any pending one
            // first prevents two timers from running.
            override fun onAnimationEnd(animation: Animation?) {
                isShow = 2
                removeCallbacks(stopRun)

                postDelayed(stopRun, 3300)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        mTopOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            // Both slide-out animations end by removing the view; the 200 variant is the quicker
            // one used after a fling.
            override fun onAnimationEnd(animation: Animation?) {
                performDismiss()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })

        mTopOutAnimation200.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                performDismiss()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        findViewById<LinearLayout>(R.id.ll_im_msg_root).setOnClickListener {
            // The tap is handled only when FastClickUtils.isFastClick returns true.
            if (FastClickUtils.isFastClick()) {
                if (isScllStop) return@setOnClickListener
                val chat = imMsgRemindData?.chat
                if (chat != null) {
                    val from = chat!!.from

                    // In a live room whose open sheet already shows this sender's chat, the banner
                    // is just hidden instead of opening the same chat again.
                    if (context is BaseLiveRoomActivity) {
                        var sheet = BaseParentSheet.getSheetView(context as Activity)
                        if (sheet is ChatSheet) {
                            if (sheet.xSession?.x_sid == from) {
                                stop()
                                return@setOnClickListener
                            }
                        }
                    }

                    // Opens the chat with source "inpush"; from ChatActivity it also posts
                    // MainUpdateTabAndFinshEvent(1, 0), and the banner is then stopped in either
                    // case.
                    ChatProxy.open(context, from, "inpush")
                    if (context is ChatActivity) {
                        EventBus.getDefault().post(MainUpdateTabAndFinshEvent(1, 0))
                    }

                    stop()
                } else {
                    val groupMsgJson = imMsgRemindData?.groupMsgJson
                    if (groupMsgJson != null) {
                        // Same rule for groups: if the open ChatGroupSheet is already on this
                        // group_id, only hide the banner.
                        if (context is BaseLiveRoomActivity) {
                            var sheet = BaseParentSheet.getSheetView(context as Activity)
                            if (sheet is ChatGroupSheet) {
                                if (sheet?.groupEnterJson?.group_info?.group_id == imMsgRemindData?.groupMsgJson?.group_id) {
                                    stop()
                                    return@setOnClickListener
                                }
                            }
                        }

                        GroupUtils.openGroup(context, imMsgRemindData?.groupMsgJson?.group_id, "inpush")
                        stop()
                    }
                }
            }
        }

    }

    /**
     * Returns false when the message yields no text or any step throws, so getView drops it; on
     * success it logs a "show" "appin_push" event whose coin is 1 when the icon is visible.
     */
    fun setData(imMsgRemindData: ImMsgRemindData?): Boolean {
        try {
            this.imMsgRemindData = imMsgRemindData

            imMsgRemindData?.let { imMsgRemindData ->
                imMsgRemindData.chat?.let {
                    val nameView = findViewById<FakeBoldTextView>(R.id.tv_msg_name)
                    nameView.text = it!!.name.orEmpty()
                    val title = findViewById<AvatarView>(R.id.avatarMsg)
                    title.setAvatar(it.avatar_urls)

                    // With an icon URL the icon is shown and the padding shrinks to 9 dp; without
                    // one the icon is hidden and the padding is 33 dp.
                    if (!it.icon_url.isNullOrEmpty()) {
                        findViewById<WebImageView>(R.id.win_msg_icon).visibility = View.VISIBLE
                        findViewById<WebImageView>(R.id.win_msg_icon).setImageURI(it.icon_url)

                        findViewById<LinearLayout>(R.id.ll_msg_content).setPaddingRelative(0, 0, dp9, 0)
                    } else {
                        findViewById<LinearLayout>(R.id.ll_msg_content).setPaddingRelative(0, 0, dp33, 0)
                        findViewById<WebImageView>(R.id.win_msg_icon).visibility = View.GONE
                    }

                    setBackGround(it.type)
                    // getText returns null only for a one-to-one 1005 message without a gift
                    // object; that makes setData fail, even though the name and avatar were
                    // already set.
                    val text = getText(it.content, it.type) ?: return false

                    setTextColor(it.type)

                    findViewById<FakeBoldTextView>(R.id.tv_msg_content).text = text
                } ?: imMsgRemindData.groupMsgJson?.let { groupMsgJson ->
                    val type = groupMsgJson.type - 10000

                    var tvName: String = ""
                    val fromMember = groupMsgJson.from_member
                    val from = fromMember?.name

                    // A sender name becomes a "Name:" prefix; with no name the prefix stays empty.
                    if (!from.isNullOrEmpty()) tvName = "$from:"


                    if (ChatContentUtils.isSupportAt(type)) {

                        // For at-capable types, is_all replaces the sender prefix with "@" plus
                        // the all string, and each at-member then adds "@name ", e.g. "@Ann @Bo ".
                        if (groupMsgJson.is_all == true) {

                            tvName = "@${context.getString(R.string.all)} "

                        }

                        val atMembers = groupMsgJson.at_members
                        if (!atMembers.isNullOrEmpty()) {
                            for (member in atMembers) {
                                tvName += "@${member.name} "
                            }
                        }
                    }

                    setBackGround(type)

                    // isGroup is true, so type 1005 builds a group gift line instead of the
                    // one-to-one form.
                    tvName = tvName + getText(groupMsgJson.msg ?: "", type, true)

                    setTextColor(type)

                    // The text is empty only when there is no prefix and getText gave "", e.g.
                    // type 1 content without a "content" key.
                    if (tvName.isEmpty()) return false
                    findViewById<FakeBoldTextView>(R.id.tv_msg_content).text = tvName



                    findViewById<LinearLayout>(R.id.ll_msg_content).setPaddingRelative(0, 0, dp33, 0)
                    findViewById<WebImageView>(R.id.win_msg_icon).visibility = View.GONE

                    // The user's family supplies the name and cover when the group message lacks
                    // group_name or group_avatar.
                    val family = AccountManager.getInstance().userInfo.family

                    if (!groupMsgJson.group_name.isNullOrEmpty()) {
                        findViewById<FakeBoldTextView>(R.id.tv_msg_name).text = groupMsgJson.group_name
                    } else {
                        findViewById<FakeBoldTextView>(R.id.tv_msg_name).text = family?.name.orEmpty()
                    }

                    if (groupMsgJson.group_avatar != null) {
                        findViewById<AvatarView>(R.id.avatarMsg).setAvatar(groupMsgJson.group_avatar)
                    } else {
                        findViewById<AvatarView>(R.id.avatarMsg).setAvatar(family?.cover?.lowResolution)
                    }
                }


            }

        } catch (e: Exception) {
            return false
        }

        liveEvent(
            context, "show", "appin_push",
            hashMapOf<String, Any>(
                "coin" to (if (findViewById<WebImageView>(R.id.win_msg_icon).visibility == View.VISIBLE) 1 else 0)
            )
        )
        return true
    }

    fun setBackGround(type: Int) {

    }

    /**
     * Parses contentText as JSON and picks a field or a localized string by type; unknown types,
     * and content that fails to parse or throws in a branch, fall back to the raw contentText.
     * Example: type 1 with {"content":"hi"} gives "hi".
     */
    fun getText(contentText: String, type: Int, isGroup: Boolean = false): String? {
        return try {
            val content = JSONObject(contentText)

            when (type) {
                1 -> content.optString("content")
                2 -> context.getString(R.string.session_image)
                1001 -> {
                    content.optString("text") ?: context.getString(R.string.session_image)
                }

                1002 -> {
                    content.optString("msg")
                }

                1003 -> {
                    content.optString("msg")
                }

                1004 -> {
                    content.optString("msg")
                }

                1005 -> {
                    if (isGroup) {
                        // Group gift: "@to_name" and the gift name are formatted into
                        // group_gift_send; when no gift object parses, the plain Gift string is
                        // used.
                        val json = JSON.parseObject(contentText)

                        val to_name = json?.optString("to_name")

                        val gift =
                            JSON.toJavaObject(json?.optJSONObject("gift"), GiftJson::class.java)

                        gift?.let {
                            BaseApplication.getAppContext().resources.getString(
                                R.string.group_gift_send,
                                "@${to_name}",
                                it.name
                            )
                        }
                            ?: BaseApplication.getAppContext().resources.getString(
                                R.string.Gift,
                            )
                    } else {
                        // One-to-one gift: "Ive_sent_you name xcount", with count defaulting to 0;
                        // a missing gift object yields null.
                        JSON.toJavaObject(content.optJSONObject("gift"), GiftJson::class.java)?.let {
                            val count = content.optInt("count", 0)
                            context.getString(R.string.Ive_sent_you) + " ${it.name} x${count}"
                        }
                    }

                }

                1006 -> {
                    val type = content.optInt("type")
                    // time is in seconds and is divided down to whole days, e.g. 259200 gives "x
                    // 3d"; the integer division truncates, so 100000 gives "x 1d". type 1 picks
                    // the car text, anything else the frame text.
                    val time = content.optInt("time")
                    if (type == 1) {
                        context.getString(R.string.sent_you_car) + " x ${time / 86400}d"
                    } else {
                        context.getString(R.string.sent_you_frame) + " x ${time / 86400}d"
                    }
                }

                1007 -> {
                    content.optString("title")
                }

                1009 -> {
                    val time = content.optInt("time")
                    context.getString(R.string.sent_you_a_Props) + " x ${time / 86400}d"
                }

                1011 -> {
                    content.optString("content")
                }

                1012 -> {
                    val resources = context.getResources()
                    // Duration in milliseconds is rounded up to whole seconds, e.g. 2300 gives
                    // "3''". The early return leaves getText with that value directly.
                    val duration = content.optLong("duration")

                    val timeStr = String.format(
                        "%d''",
                        Math.ceil(duration / 1000.toDouble()).toInt()
                    )
                    return resources.getString(R.string.session_voice) + timeStr

                }

                1013 -> {
                    // Joins the entries with commas and no trailing comma, e.g. ["a","b"] gives
                    // "a,b"; a missing array throws when its length is read, and the catch returns
                    // contentText.
                    val ar = content.optJSONArray("same_impressions")
                    var r = ""
                    for (i in 0 until ar.length()) {

                        if (ar.length() - 1 == i) {
                            r += ar.get(i).toString()
                        } else {
                            r += ar.get(i).toString() + ","
                        }
                    }
                    r

                }

                1017 -> {
                    context.getString(R.string.This_is_my_treasure_family)
                }

                1018
                -> context.getString(R.string.Here_is_an_active_room)

                1020, 1021, 1022 -> {
                    content.optString("content")
                }

                1039

                -> {
                    val resources = context.getResources()
                    val duration = content.optLong("duration")
                    val timeStr = String.format(
                        "%d''",
                        Math.ceil(duration / 1000.toDouble()).toInt()
                    )
                    return resources.getString(R.string.session_voice) + timeStr
                }

                1040 -> {
                    // kind 1 shows the question text; any other kind shows the answer.
                    if(content.optInt("kind") == 1 ) {
                        content.optString("question")
                    }else{
                        content.optString("answer")
                    }

                }

                1042 -> {
                    content.optString("to_msg")
                }

                1044 ,
                1045 -> {
                    content.optString("msg")
                }

                else -> {
                    contentText
                }
            }

        } catch (e: Exception) {
            contentText
        }
    }

    /**
     * Every message type gets the same CT_3 colour; the type argument is not read.
     */
    fun setTextColor(type: Int) {
        findViewById<FakeBoldTextView>(R.id.tv_msg_content).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.CT_3
            )
        )
    }

    fun performDismiss() {
        // Cancelling animations in onDetachedFromWindow can fire onAnimationEnd, and this flag
        // stops that callback from removing the view mid-detach.
        if (isDetaching) return
        getRootView(context as Activity).removeView(this)
    }

    fun show() {
        // A pending auto-hide is cleared first, so a repeated show on a banner that is already
        // visible restarts the full 3300 ms.
        removeCallbacks(stopRun)

        if (isShow == 0) {
            isShow = 1
            startAnimation(mTopInAnimation)
        } else if (isShow == 2) {
            postDelayed(stopRun, 3300)
        }
    }

    private val stopRun = Runnable {
        stop()
    }

    /**
     * Slides out only when this banner is the topmost child of the shared container; a banner
     * covered by a newer one is removed at once. isFast selects the 200 variant.
     */
    fun stop(isFast: Boolean = false) {
        removeCallbacks(stopRun)

        isStop = true
        val rootView = getRootView(context as Activity)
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

    private var isDetaching = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Raised only for the duration of the cancel calls below, which covers any performDismiss
        // they trigger.
        isDetaching = true
        mTopInAnimation.cancel()
        mTopOutAnimation.cancel()
        mTopOutAnimation200.cancel()
        isDetaching = false
        removeCallbacks(stopRun)
    }

    /**
     * Feeds every event to a VelocityTracker while not stopped. On ACTION_UP, an upward move
     * larger than the touch slop, e.g. down at 200 and up at 150 with a slop of 24, plus a Y speed
     * above the minimum fling velocity, dismisses the banner fast. The event always goes on to
     * super, so taps still reach the click listener.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!isStop) {
            getVelocityTracker()
            mVelocityTracker?.addMovement(ev)
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownPosY = ev!!.y
                    mActivePointerId = ev.getPointerId(0)
                }
                MotionEvent.ACTION_UP -> {

                    if (mDownPosY - ev!!.y > scaledTouchSlop) {

                        // Velocity is measured in pixels per second and capped at the maximum
                        // fling velocity.
                        mVelocityTracker?.computeCurrentVelocity(1000, mMaximumVelocity.toFloat())

                        // 垂直方向获取当前速度
                        val yVelocity: Int = mVelocityTracker?.getYVelocity(mActivePointerId)?.toInt() ?: 0

                        if (Math.abs(yVelocity) > mMinimumVelocity) {
                            // 向上滑动

                             isScllStop = true
                             stop(true)
                        }
                    }
                    recycleVelocityTracker()
                }
            }
        } else {
            // Once stopped, any tracker still held is released.
            recycleVelocityTracker()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 获取VelocityTracker对象
     */
    fun getVelocityTracker(): VelocityTracker? {
        // Obtained lazily on the first event and released after each ACTION_UP, so every gesture
        // starts with fresh samples.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        return mVelocityTracker
    }

    /**
     * 回收VelocityTracker对象
     */
    fun recycleVelocityTracker() {
        mVelocityTracker?.let {
            it.clear()
            it.recycle()
            mVelocityTracker = null
        }

    }

    companion object {

        /**
         * Chat messages are matched on their own type, group messages on their type minus 10000;
         * the repeated 1 has no effect on contains.
         */
        var  showMsgType = intArrayOf(
            1, 2, 1, 1001, 1002, 1004, 1005, 1006, 1007, 1009, 1011, 1012, 1039, 1017, 1018, 1020,
            1021, 1022, 1003, 1040, 1042, 1045, 1044
        )

        fun getView(activity: Activity?, imMsgRemindData: ImMsgRemindData): ImMsgRemindLayout? {

            if (activity == null) return null

            imMsgRemindData.chat?.let {
                if (!showMsgType.contains(it.type))  return null
                // A chat banner appears only when no_inner_push is explicitly false; true or null
                // suppresses it.
                if(!(it.no_inner_push == false)) return null
            } ?: imMsgRemindData.groupMsgJson?.let {
                if (AccountManager.getInstance().userInfo.family == null) return null

                val type = it.type - 10000
                if (!showMsgType.contains(type)) return null

            } ?: return null


            val rootView = getRootView(activity)
            // A topmost banner that is not stopping is reused by swapping in the new data; if
            // setData fails, null is returned and the old banner keeps its earlier content.
            if (rootView.childCount > 0 && rootView.getChildAt(rootView.childCount - 1) is ImMsgRemindLayout) {
                val child = rootView.getChildAt(rootView.childCount - 1)
                child as ImMsgRemindLayout
                if (!child.isStop) {
                    return if (child.setData(imMsgRemindData)) {
                        child
                    } else {
                        null
                    }
                }
            }
            val imMsgRemindLayout =
                ImMsgRemindLayout(
                    activity,
                    null
                )

            // Full width and wrap-content height inside the shared container.
            imMsgRemindLayout.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // show is not called here, so the new banner gets neither the slide-in nor the
            // auto-hide timer until show runs.
            if (!imMsgRemindLayout.setData(imMsgRemindData)) return null
            rootView.addView(imMsgRemindLayout)
            return imMsgRemindLayout
        }

        fun getRootView(activity: Activity): ViewGroup {
            // Finds or creates a match-parent FrameLayout with id im_msg_remind_layout on the
            // decor view, so every banner stacks in one container above the activity content, with
            // the newest as its last child.
            val decorView = activity.window.decorView as ViewGroup

            var rootView: FrameLayout? =
                decorView.findViewById(R.id.im_msg_remind_layout)
            if (rootView == null) {
                rootView = FrameLayout(activity)
                rootView.layoutParams = FrameLayout.LayoutParams(-1, -1)
                rootView.id = R.id.im_msg_remind_layout
                decorView.addView(rootView)
            }
            return rootView
        }
    }
}

/*
 * Bottom sheet that prompts the viewer to follow a member. It shows the avatar, avatar frame,
 * nickname and an optional message. Tapping the avatar opens the member's profile; tapping follow
 * asks RoomHeartManager to follow and passes a lambda that dismisses the sheet. While attached, it
 * listens for UserFollowEvent and closes once this member is followed. It also schedules a
 * 10-second auto-dismiss that does nothing once follow has been tapped. Detaching and dismissing
 * both remove that pending runnable.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.base.utils.GlideLoader
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletConstraintLayout
import com.global.live.widget.user.LiveAvatarView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowHostSheet(
    activity: Activity,
    val memberJson: MemberJson,
    val msg: String?
) : BaseBottomSheet(activity), View.OnClickListener {

    init {
        findViewById<LiveAvatarView>(R.id.image_avatar).setAvatar(memberJson)
        GlideLoader.loadWebP(findViewById<ImageView>(R.id.wiv_avatar_ext), memberJson.live_privilege?.avatar?.icon)
        findViewById<TextView>(R.id.tv_nick).text = memberJson.name ?: ""
        // A null or empty msg keeps the description text from the layout.
        if (msg?.isNotEmpty()==true){
            findViewById<TextView>(R.id.tv_live_follow_desc).text = msg
        }
        findViewById<LiveAvatarView>(R.id.image_avatar).setOnClickListener(this)
        findViewById<FilletConstraintLayout>(R.id.fcl_follow_add).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int = R.layout.sheet_live_follow_host

    override fun onClick(v: View?) {
        if (v==findViewById<LiveAvatarView>(R.id.image_avatar)){
            jumpMember()
        }else if (v==findViewById<FilletConstraintLayout>(R.id.fcl_follow_add)){
            clickFollow()
        }
    }

    private fun jumpMember(){
        HiyaBase.openUserActivity(context, memberJson.id,-1,0)
    }
    /**
     * Set once follow is tapped, so the timed runnable no longer closes the sheet while the follow
     * request is in progress.
     */
    private var isSecretReply = false
    // Auto-dismisses the sheet unless the user has tapped follow
    val runnable = Runnable {
        if (!isSecretReply)dismiss()
    }
    /**
     * The flag is set before the call, so a timer that fires during the request does not dismiss.
     */
    private fun clickFollow(){
        isSecretReply = true
        RoomHeartManager.getInstance().clickFollow(
            memberJson.id,true,
            "popup",
            mActivity
        ){
            dismiss()
        }
    }

    /**
     * The isRegistered guard avoids registering twice on repeated attach, which EventBus rejects.
     * Each attach restarts the 10000ms timer.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        liveEvent(context, "live_show", "follow_popup")
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        postDelayed(runnable,10000)
    }

    /**
     * Removes the timer and unregisters, so a detached sheet neither auto-dismisses nor receives
     * follow events.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(runnable)
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userFollow(event : UserFollowEvent?){
       event?.let {
           it.mid?.let { mid ->
               if (memberJson.id == mid){
                   if ((it.isFollow ?: 0) >0){
                       dismiss()
                   }
               }
           }
       }
    }

    /**
     * Removes the timer first, so a dismiss from any path leaves no pending runnable to call
     * dismiss again later.
     */
    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        removeCallbacks(runnable)
        super.dismiss(animate, listener)
    }

}

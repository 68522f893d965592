package com.global.live.ui.live.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.ActivityJson
import com.global.base.json.live.MsgJson
import com.global.base.utils.TimeUtils
import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.danmu.DanmakuBitmapManager

/**
 * Hosts the bullet-message holders; each holder is an inner class so it can reach this view's
 * context, resources and msgList.
 */
class LiveBulletView : FrameLayout, View.OnClickListener, DanmakuBitmapManager.DownloadLoadListener  {

    var roomId: Long = 0L

    /**
     * Must be assigned before a follow or welcome button is tapped, since those taps remove their
     * item from this list.
     */
    lateinit var msgList: ArrayList<MsgJson>

    inner class ActivityHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wiv_cover = view.findViewById<WebImageView>(R.id.wiv_cover)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_txt = view.findViewById<TextView>(R.id.tv_txt)
        val tv_time = view.findViewById<TextView>(R.id.tv_time)
        val tv_num_sub = view.findViewById<TextView>(R.id.tv_num_sub)
        val iv_sub = view.findViewById<ImageView>(R.id.iv_sub)
        var item: MsgJson? = null
        var activityJson: ActivityJson? = null

        init {
            view.setOnClickListener {
                HiyaBase.openActivityByUrl(context, activityJson?.link)
            }
            iv_sub.setOnClickListener {

                // The icon, flag and count change at once, before the request; a failed request
                // only shows a toast.
                if (activityJson?.is_subscribe == true) {
                    activityJson?.is_subscribe = false
                    iv_sub.setImageResource(R.drawable.ic_activity_sub)
                    activityJson?.let {
                        // A missing count counts as 1 here, so unsubscribing shows 0 instead of
                        // failing.
                        it.subscribe_cnt = (it.subscribe_cnt ?: 1) - 1
                    }
                    tv_num_sub.text =
                        resources.getString(R.string.Number_of_subscribers) + activityJson?.subscribe_cnt
                    // The second argument is 1 for unsubscribe and 0 for subscribe.
                    roomApi.liveSubActivity(activityJson?.aid, 1).mainThread()
                        .subscribe({
                        }, {
                            ToastUtil.showLENGTH_SHORT(it)
                        })
                } else {
                    activityJson?.is_subscribe = true
                    iv_sub.setImageResource(R.drawable.ic_activity_subed)
                    activityJson?.let {
                        // A missing count counts as 0, so the first subscribe shows 1.
                        it.subscribe_cnt = (it.subscribe_cnt ?: 0) + 1
                    }
                    tv_num_sub.text =
                        resources.getString(R.string.Number_of_subscribers) + activityJson?.subscribe_cnt
                    roomApi.liveSubActivity(activityJson?.aid, 0).mainThread().subscribe({
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                    })
                }
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson

            // Only an ActivityJson ext fills the views; any other ext leaves them unchanged.
            if (msgJson.ext is ActivityJson) {
                activityJson = msgJson.ext as ActivityJson

                wiv_cover.setImageURI(activityJson?.url)
                tv_title.text = activityJson?.title
                tv_txt.text = activityJson?.slogan
                // st is in seconds and the formatter takes milliseconds: st = 1700 gives 1700000.
                // A missing st formats time 0.
                tv_time.text = resources.getString(R.string.Time) + TimeUtils.getActivityTimeFormat((activityJson?.st ?: 0L) * 1000L)
                tv_num_sub.text = resources.getString(R.string.Number_of_subscribers) + activityJson?.subscribe_cnt
                if (activityJson?.is_subscribe == true) {
                    iv_sub.setImageResource(R.drawable.ic_activity_subed)
                } else {
                    iv_sub.setImageResource(R.drawable.ic_activity_sub)
                }
            }
        }
    }

    /**
     * 关注的人
     */
    inner class FollowedHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val tv_ok = view.findViewById<TextView>(R.id.tv_ok)

        var item: MsgJson? = null

        init {
            tv_ok.setOnClickListener {
                // The follow is skipped when the member id is missing, but the item is still
                // removed below.
                item?.member?.id?.let { id ->
                    RoomHeartManager.getInstance().clickFollow(id, true, "live_damaku")
                }
                msgList.remove(item)
                adapter.notifyDataSetChanged()
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)
        }
    }

    /**
     * 欢迎
     */
    inner class WelcomeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val tv_ok = view.findViewById<TextView>(R.id.tv_ok)

        var item: MsgJson? = null

        init {
            tv_ok.setOnClickListener {
                val id = item?.member?.id
                // Only the invite type asks the user onto the mic; every other type sends a
                // new-user welcome.
                if (item != null && item?.type == LiveAction.ACTION_BULLET_WELCOME_INVITE) {
                    roomApi.liveInviteMicMsg(RoomInstance.getInstance().roomId ?: 0,  id)
                            .mainThread().subscribe({
                                ToastUtil.showLENGTH_SHORT(R.string.Invited_successfully)
                            }, {
                                ToastUtil.showLENGTH_SHORT(it)
                            })
                } else {
                    roomApi.liveNewUserWelcome(id, RoomInstance.getInstance().roomId).mainThread().subscribe({
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                    })
                }
                // The item is dropped from the list whichever request was sent, without waiting
                // for its result.
                msgList.remove(item)
                adapter.notifyDataSetChanged()
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)
        }
    }

    inner class GrabChangeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_grab_change_room = view.findViewById<TextView>(R.id.tv_grab_change_room)
        var item: MsgJson? = null

        init {
            tv_grab_change_room.setOnClickListener {
                // A missing room_id opens room 0.
                OpenRoomUtils.openRoom(context, item?.room_id?:0, "grab_change")
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
        }
    }


}

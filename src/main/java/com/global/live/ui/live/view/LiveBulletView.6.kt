package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.MsgJson
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.width.InputBulletView
import com.global.live.widget.WebImageView
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.user.LiveAvatarView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Message-row view holders for the live room; each holder's clicks and requests are tied to this
 * view's context lifecycle.
 */
class LiveBulletView : FrameLayout, DanmakuBitmapManager.DownloadLoadListener, OnClickListener {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var listener: InputBulletView.OnActionListener? = null
    private var roomId: Long = 0L

    //礼物返送
    inner class RoomReturnGiftHolder(view: View) : ViewHolder(view), OnClickListener {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)

        val cl_return_gift_content = view.findViewById<View>(R.id.cl_return_gift_content)

        val tv_return_gift_send_name = view.findViewById<TextView>(R.id.tv_return_gift_send_name)
        val win_return_gift1 = view.findViewById<WebImageView>(R.id.win_return_gift1)
        val ll_return_gift_send1 = view.findViewById<View>(R.id.ll_return_gift_send1)
        val frgll_return_gift_send1 = view.findViewById<View>(R.id.frgll_return_gift_send1)
        val iv_return_gift_send1 = view.findViewById<ImageView>(R.id.iv_return_gift_send1)
        val win_return_gift2 = view.findViewById<WebImageView>(R.id.win_return_gift2)
        val frgll_return_gift_send2 = view.findViewById<View>(R.id.frgll_return_gift_send2)
        val tv_return_gift_send1 = view.findViewById<TextView>(R.id.tv_return_gift_send1)

        val ll_return_gift_send2 = view.findViewById<View>(R.id.ll_return_gift_send2)
        val iv_return_gift_send2 = view.findViewById<ImageView>(R.id.iv_return_gift_send2)
        val tv_return_gift_send2 = view.findViewById<TextView>(R.id.tv_return_gift_send2)

        init {
            ll_return_gift_send1.setOnClickListener(this)
            ll_return_gift_send2.setOnClickListener(this)

            // The width is set once when the holder is created, so it never changes between binds.
            cl_return_gift_content.layoutParams.width = msgMaxWidth + dp14
        }

        var item: MsgJson? = null
        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)

            if (msgJson.extra == 1) {
                liveEvent(
                    context, "live_show", "live_danmaku_sendback", hashMapOf(
                        "user_position" to if (RoomInstance.getInstance().isInMic()) {
                            1
                        } else {
                            0
                        }
                    )
                )
                // Marking the message 2 keeps the sendback impression from being logged again when
                // the same message is rebound; only messages still at 1 are logged.
                msgJson.extra = 2
            }


            val member = msgJson.recvGiftPushData
            val nickname = member?.member?.name ?: ""
            tv_return_gift_send_name.text = nickname


            // Gift views are filled only when at least two return gifts exist; with fewer, both
            // slots keep whatever an earlier bind left in them.
            member?.return_gifts?.let { list ->
                if (list.size > 1) {
                    run {
                        setLeft(list[0])
                    }
                    run {
                        val rightGift = list[1]
                        win_return_gift2.setImageURI(rightGift.thumbUrl)
                        // The price and coin icon show only for a gift with a positive cost and no
                        // count left (cnt <= 0); any other gift shows Free with the narrower dp7
                        // padding.
                        if ((rightGift.cost ?: 0L) > 0 && rightGift.cnt <= 0) {
                            frgll_return_gift_send2.setPadding(dp10, 0, dp10, 0)
                            iv_return_gift_send2.visibility = View.VISIBLE
                            tv_return_gift_send2.text = rightGift.cost.toString()
                        } else {
                            frgll_return_gift_send2.setPadding(dp7, 0, dp7, 0)
                            tv_return_gift_send2.setText(R.string.Free)
                            iv_return_gift_send2.visibility = View.GONE
                        }
                    }
                }

            }
        }

        /**
         * This mirrors the right slot's logic in bind for the first return gift.
         */
        fun setLeft(giftMsgJson: GiftMsgJson) {
            win_return_gift1?.setImageURI(giftMsgJson.thumbUrl)
            if ((giftMsgJson.cost ?: 0L) > 0 && giftMsgJson.cnt <= 0) {
                frgll_return_gift_send1?.setPadding(dp10, 0, dp10, 0)
                iv_return_gift_send1?.visibility = View.VISIBLE
                tv_return_gift_send1?.text = giftMsgJson.cost.toString()
            } else {
                frgll_return_gift_send1?.setPadding(dp7, 0, dp7, 0)
                tv_return_gift_send1?.setText(R.string.Free)
                iv_return_gift_send1?.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            val size = item?.recvGiftPushData?.return_gifts?.size ?: 0
            // This guard makes the non-null assertions and the [0] and [1] indexing below safe,
            // since both need at least two return gifts.
            if (size <= 1) {
                return
            }
            if (v == ll_return_gift_send1) {
                sendGift(item?.recvGiftPushData?.return_gifts!![0].gift_id, true)
            } else if (v == ll_return_gift_send2) {
                sendGift(item?.recvGiftPushData?.return_gifts!![1].gift_id, false)
            }
        }

        fun sendGift(gift_id: Long?, isLeft: Boolean) {
            val member = item?.recvGiftPushData?.member
            // Without a sender or a gift id, nothing is sent and there is no error feedback.
            if (member == null || gift_id == null) {
                return
            }
            // The return gift always goes back to exactly one receiver, the member who sent the
            // original gift.
            val recv_uids = JSONArray()
            recv_uids.put(item?.recvGiftPushData?.member?.id)

            //回礼
            roomApi.sendGift(
                recv_uids,
                RoomInstance.getInstance().roomId,
                gift_id,
                1,
                0,
                false,
                null,
                "live_danmaku_sendback",
                true,
                isLeft
            ).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context))
                .progressSubscribe({
                    setData()
                }, context, onError = {
                })
        }

        /**
         * This rebinds the same message once the list request succeeds; errors are swallowed, so
         * the row stays as it was.
         */
        fun getReturnGiftList(msgJson: MsgJson) {
            roomApi.getReturnGiftList().mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .progressSubscribe({
                    bind(msgJson)
                }, onError = {
                })
        }
    }


    //主播关注
    inner class FollowHostHolder(view: View) : ViewHolder(view) {
        val iv_host_avatar = view.findViewById<LiveAvatarView>(R.id.iv_host_avatar)
        val tv_follow_msg = view.findViewById<TextView>(R.id.tv_follow_msg)
    }

    inner class ProfileGuideHolder(view: View) : ViewHolder(view) {
        val tvMsgInvited: TextView = view.findViewById(R.id.tv_msg_invited)
        val liveMsgView: TextView = view.findViewById(R.id.live_msg_view)

        init {
            tvMsgInvited.setOnClickListener {
                HiyaBase.openEditInfoActivity(context, "on_mic_guide")
            }
            // Logged once per created holder, not once per bound message, because it runs in init.
            liveEvent(context, "show", "complete_profile_guide", hashMapOf(
                "from" to "room"
            ))
        }

        fun bind(msgJson: MsgJson) {

        }
    }

    inner class AriGuideHolder(view: View) : ViewHolder(view) {
        val iv_icon: ImageView = view.findViewById(R.id.iv_icon)
        val liveMsgView: TextView = view.findViewById(R.id.live_msg_view)
        var msg: MsgJson? = null

        init {
            // The url is read when tapped, so it follows the most recently bound message; before
            // any bind it is null.
            iv_icon.setOnClickListener {
                val data = JSONObject()
                data.put("from", "new_barrage")
                HiyaBase.openActivityByUrl(context, msg?.url, null, null, data, false)
            }
        }

        fun bind(msgJson: MsgJson) {
            this.msg = msgJson
            // A missing localized and fallback text shows as an empty string rather than null.
            liveMsgView.setText(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)?:"")
            iv_icon.glideLoad(msgJson.icon)
        }
    }

    inner class GetAriShareHolder(view: View) : ViewHolder(view) {
        val tvMsgInvited: TextView = view.findViewById(R.id.tv_msg_invited)
        val liveMsgView: TextView = view.findViewById(R.id.live_msg_view)

        init {
            tvMsgInvited.setOnClickListener {
                // A missing room id falls back to 0L.
                GiftUtils.openGiftBag(RoomInstance.getInstance().roomId ?: 0L, context)
            }
        }

        fun bind(msgJson: MsgJson) {
            liveMsgView.text = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
        }
    }

}

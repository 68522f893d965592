package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.MsgJson
import com.global.base.utils.Language2Util
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.sheet.PkRoomReslutSheet
import com.global.live.ui.live.sheet.PkRoomReslutSheet2
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.Loading
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class LiveBulletView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr),
    DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {

    inner class PKRoomResultHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val fl_left_text: View = itemView.findViewById(R.id.fl_left_text)
        val iv_left_text: FilletLabelTextView = itemView.findViewById(R.id.iv_left_text)
        val tv_left_text: TextView = itemView.findViewById(R.id.tv_left_text)

        val fl_right_text: View = itemView.findViewById(R.id.fl_right_text)
        val iv_right_text: FilletLabelTextView = itemView.findViewById(R.id.iv_right_text)
        val tv_right_text: TextView = itemView.findViewById(R.id.tv_right_text)

        val tv_no_reward: TextView = itemView.findViewById(R.id.tv_no_reward)
        val ll_pk_rank: View = itemView.findViewById(R.id.ll_pk_rank)
        val pk_rank_avatar: AvatarView = itemView.findViewById(R.id.pk_rank_avatar)
        val tv_pk_rank_name: TextView = itemView.findViewById(R.id.tv_pk_rank_name)
        val tv_pk_count: TextView = itemView.findViewById(R.id.tv_pk_count)
        val iv_pk_room_victory_left: ImageView = itemView.findViewById(R.id.iv_pk_room_victory_left)
        val iv_pk_room_victory_right: ImageView = itemView.findViewById(R.id.iv_pk_room_victory_right)
        val iv_pk_room_result: ImageView = itemView.findViewById(R.id.iv_pk_room_result)
        val color1 by lazy {
            Color.parseColor("#F67CFF")
        }
        val color2 by lazy {
            Color.parseColor("#6174FF")
        }
        val color3 by lazy {
            Color.parseColor("#FF991E")
        }
        val color4 by lazy {
            Color.parseColor("#FFE44D")
        }

        var item: MsgJson? = null

        init {
            // Debug builds only: tapping the result opens the detailed result sheet
            if (LiveLogUtils.isSwitchDebug()) {
                itemView.setOnClickListener {
                    // A type of 1 opens PkRoomReslutSheet2 and any other type opens
                    // PkRoomReslutSheet. Both casts throw if the view's context is not an
                    // Activity.
                    val isType1 = item?.pkRoomResJson?.type == 1
                    if (isType1) {
                        PkRoomReslutSheet2(context as Activity, item?.pkRoomResJson).showOption()
                    } else {
                        PkRoomReslutSheet(context as Activity, item?.pkRoomResJson).showOption()
                    }
                }
            }
        }

        /**
         * The item is stored before the null check, so the debug click always sees the latest
         * bound message.
         */
        fun bind(item: MsgJson) {
            this.item = item
            // A message without PK result data leaves every view as the previous bind set it.
            val pkRoomResJson = item.pkRoomResJson ?: return
            //color 0 代表 left
            pkRoomResJson.color = 0
            if (pkRoomResJson.color == 0) {
                // Under right-to-left layout the two gradient stops are passed in reverse order.
                iv_left_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color2, color1) else intArrayOf(color1, color2))
                iv_right_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color4, color3) else intArrayOf(color3, color4))
            } else {
                iv_left_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color4, color3) else intArrayOf(color3, color4))
                iv_right_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color2, color1) else intArrayOf(color1, color2))
            }
            // A null score is shown as 0.
            tv_left_text.text = NumberUtils.getTwoStepZhStr(pkRoomResJson.score ?: 0L, false)
            tv_right_text.text = NumberUtils.getTwoStepZhStr(pkRoomResJson.t_score ?: 0L, false)
            // A res value outside 0 to 2 keeps the result image and victory badges from the
            // previous bind of this recycled holder.
            when (pkRoomResJson.res) {
                0 -> {
                    //我方赢
                    iv_pk_room_result.setImageResource(R.drawable.ic_pk_room_result_bullet_win)
                    iv_pk_room_victory_left.visibility = View.VISIBLE
                    iv_pk_room_victory_right.visibility = View.GONE
                }
                1 -> {
                    //我方输
                    iv_pk_room_result.setImageResource(R.drawable.ic_pk_room_result_bullet_lost)
                    iv_pk_room_victory_left.visibility = View.GONE
                    iv_pk_room_victory_right.visibility = View.VISIBLE
                }
                2 -> {
                    //平
                    iv_pk_room_result.setImageResource(R.drawable.ic_pk_room_result_bullet_tie)
                    iv_pk_room_victory_left.visibility = View.GONE
                    iv_pk_room_victory_right.visibility = View.GONE
                }
            }
            // This asks both labels to lay out again after their colours and text changed.
            iv_left_text.requestLayout()
            iv_right_text.requestLayout()

            // A null or empty rank list shows the no-reward text. Otherwise only the first rank
            // entry is displayed.
            if (pkRoomResJson.rank == null || pkRoomResJson.rank.isNullOrEmpty()) {
                tv_no_reward.visibility = View.VISIBLE
                ll_pk_rank.visibility = View.GONE
            } else {
                val pkRoomRankJson = pkRoomResJson.rank!![0]
                tv_no_reward.visibility = View.GONE
                ll_pk_rank.visibility = View.VISIBLE
                tv_pk_rank_name.text = pkRoomRankJson.name ?: ""
                tv_pk_count.text = NumberUtils.getTwoStepZhStr(pkRoomRankJson.score ?: 0L, false)
                pk_rank_avatar.setAvatar(pkRoomRankJson.avatar)
            }
        }

    }

    inner class PKFristSendGiftHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val open_gift_sheet: FrameLayout = itemView.findViewById(R.id.open_gift_sheet)
        val tv_frist_send_gift: FilletTextView = itemView.findViewById(R.id.tv_frist_send_gift)

        var lastClickTime: Long = 0

        init {
            open_gift_sheet.setOnClickListener {
                // The gift list is requested with mid 0 and an empty source tag.
                showGiftInfo(0L, "")
                liveEvent(context, "click", "go_button", HashMap<String, Any>())
            }
            // Setting the timestamp at creation means a tap within 500 ms of the holder being
            // built is ignored as well.
            lastClickTime = System.currentTimeMillis()
        }

        fun bind(item: MsgJson) {
            // When the content is missing or has no string for the current language, the label
            // shows empty text.
            val text = Language2Util.getStrByLanguage(item.pkFristBloodMesJson?.content) ?: ""
            tv_frist_send_gift.text = text
        }


        /**
         * Calls within 500 ms of the previous accepted call return early. They are not queued.
         */
        fun showGiftInfo(mid: Long?, from: String, selectIndex: Int = -1, segmentIndex: Int = -1, isShowGude: Boolean = false, midList: ArrayList<Long> = ArrayList<Long>()) {
            // Ignore repeated clicks within 500 ms
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                return
            }
            lastClickTime = System.currentTimeMillis()
            // With no room detail this returns before the loading indicator appears, so nothing is
            // left to dismiss.
            val roomDetailJson = RoomInstance.instance.roomDetailJson ?: return
            Loading.showLoading(context)
            // Room type is 1 while a PK is running and 0 otherwise. Both the success and error
            // paths dismiss the loading indicator.
            roomApi.giftList(mid, roomDetailJson.room_info.room_id, roomType = if (RoomInstance.instance.isPkRooming) 1 else 0).mainThread().subscribe({ data ->
                Loading.dismiss(context)
                AdjustEventTracker.liveShow()
                // If showGiftInfo2 is null no sheet opens, but the gift config is still stored and
                // the event is still logged.
                HiyaBase.showGiftInfo2?.invoke(context, roomDetailJson.room_info.room_id, data, from, selectIndex, segmentIndex, isShowGude, midList)
                LiveConfig.setGiftConfig(data.gifts)
                liveEvent(context, "live_show", "present", hashMapOf<String, Any?>("from" to from, "host_id" to RoomInstance.instance.host?.member?.id))
            },                                                                                                            {
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(it)
            })
        }
    }

}

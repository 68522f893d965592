/*
 * Shows a list of gifts on a user information card and sends the tapped gift to one user. Binding
 * fills each row with the gift image, its price or backpack count, a free badge and markers for
 * sound, world and relation. A click goes through sendGift, which calls RoomLiveApi.sendGift and
 * then reacts to the result status. It can update the backpack count, show a toast, open the
 * wallet, notify ChatGroupActivity, or pass blind-gift results on through disposeBlindGift and
 * sendMes.
 */
package com.global.live.ui.live.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GiftJson
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.chat.ChatGroupActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.view.LiveBlindGiftMsgView
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLayout
import org.json.JSONArray

/**
 * mid is the only recipient put into the target array. When type is 2, the gift is sent with no
 * room id and "group". Any other type, including the default 1, uses the current room id from
 * RoomInstance.
 */
class UserSheetGiftAdapter(
    context: Context?, val mid: Long? = null, val type: Int = 1
) : HeaderAdapter<GiftJson>(context) {
    private val roomLiveApi: RoomLiveApi by lazy { RoomLiveApi() }
    /**
     * The end margin is given only to the last row, and the pixel value is computed once on first
     * use.
     */
    val dp12 by lazy { UIUtils.dpToPx(12f) }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GiftJson> {
        return GiftHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_sheet_gift, parent, false)
        )
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GiftJson>, position: Int) {
        val item: GiftJson = mDataList[position]
        holder.bind(item, position)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses view type 0, so all rows share one GiftHolder layout.
        return 0
    }

    inner class GiftHolder(v: View) : BaseViewHolder<GiftJson>(v), View.OnClickListener {
        /**
         * Holds the gift bound most recently. It stays null until bind gets a non-null item, and
         * onClick and sendGift read it.
         */
        var mItem: GiftJson? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(item: GiftJson?, position: Int) {
            if (item == null) {
                return
            }
            mItem = item
            itemView.findViewById<WebImageView>(R.id.wiv_gift).setImageURI(item.url)
            // gift_type -1 marks a backpack gift, shown with its remaining count
            if (item.gift_type == -1) {
                itemView.findViewById<ImageView>(R.id.iv_gold).setImageResource(R.drawable.ic_room_user_gift_bag)
                itemView.findViewById<TextView>(R.id.tv_price).text = "x" + item.remain_cnt
            } else {
                itemView.findViewById<ImageView>(R.id.iv_gold).setImageResource(R.drawable.ic_gold)
                itemView.findViewById<TextView>(R.id.tv_price).text = item.cost.toString()
            }
            // The free badge depends only on cost, so a backpack gift with cost 0 also shows it.
            if (item.cost.toLong() == 0L) {
                itemView.findViewById<ImageView>(R.id.iv_free).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_free).setImageResource(R.drawable.ic_free)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_free).visibility = View.INVISIBLE
            }
            // Only the final position gets the end margin. With 5 gifts, position 4 gets dp12 and
            // positions 0 to 3 get 0. The else branch resets margins on recycled holders.
            if (position == data.size - 1) {
                (itemView.findViewById<FilletLayout>(R.id.fl_gift).layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
                    dp12
            } else {
                (itemView.findViewById<FilletLayout>(R.id.fl_gift).layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
            }
            // The margin is changed in place on the existing params, so a layout request is needed
            // for it to take effect.
            itemView.findViewById<FilletLayout>(R.id.fl_gift).requestLayout()
            setGiftType(item)
        }

        private fun setGiftType(giftJson: GiftJson?) {
            // All three markers are hidden first so that a recycled row never keeps markers from
            // its previous gift.
            itemView.findViewById<ImageView>(R.id.iv_gift_video).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_gift_world).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.GONE
            giftJson?.sound?.takeIf { it.isNotEmpty() }?.let {
                itemView.findViewById<ImageView>(R.id.iv_gift_video).visibility = View.VISIBLE
            }
            // relation_type 1 shows the cp icon, while 2 and 3 both show the friend icon. Any
            // other value leaves the marker hidden.
            if (giftJson?.relation_type == 1) {
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).setImageResource(R.drawable.ic_gift_cp)
            } else if (giftJson?.relation_type == 2) {
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).setImageResource(R.drawable.ic_gift_friend)
            } else if (giftJson?.relation_type == 3) {
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).setImageResource(R.drawable.ic_gift_friend)
            }
            if (giftJson?.world == true) {
                itemView.findViewById<ImageView>(R.id.iv_gift_world).visibility = View.VISIBLE
            }
        }

        override fun onClick(v: View) {
            // A send starts only when FastClickUtils.isFastClick() returns true and a gift has
            // been bound.
            if (FastClickUtils.isFastClick() && mItem != null) {
                sendGift()
            }
        }

        fun sendGift() {
            val isBag = mItem!!.gift_type == -1
            if (isBag) {
                // A backpack gift with no count left stops here with a toast, before any request
                // is made.
                if (mItem!!.remain_cnt <= 0) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.No_more)
                    return
                }
            }
            var contryId: JSONArray = JSONArray()
            contryId.put(mid)

            // Both branches pass the same gift id, the count argument 1, a backpack flag (1 for
            // backpack, else 0) and "information_card_ab". They differ only in the room id and the
            // "group" argument.
            val map = if (type == 2) {
                roomLiveApi.sendGift(
                    contryId,
                    null,
                    mItem!!.id,
                    1,
                    if (isBag) 1 else 0,
                    false,
                    "group",
                    "information_card_ab"
                )
            } else {
                roomLiveApi.sendGift(
                    contryId,
                    RoomInstance.instance.roomId,
                    mItem!!.id,
                    1,
                    if (isBag) 1 else 0,
                    false,
                    null,
                    "information_card_ab"
                )
            }

            // The result is handled on the main thread and is bound to mContext's lifecycle, and
            // mContext is also passed to progressSubscribe.
            map.mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                .progressSubscribe({
                    when (it.status) {
                        1 -> {
                            // On success the local backpack count drops by one without reloading.
                            // For example, remain_cnt 3 becomes 2 and the row shows "x2". The > 0
                            // check keeps the count from going negative.
                            if (isBag && mItem != null && mItem!!.remain_cnt > 0) {
                                mItem!!.remain_cnt = mItem!!.remain_cnt - 1
                                itemView.findViewById<TextView>(R.id.tv_price).text = "x" + mItem!!.remain_cnt
                            }
                        }

                        3 -> ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)


                        // Status 2 opens the wallet, passing the recharge_num returned by the
                        // server.
                        2 -> {
                            ToastUtil.showLENGTH_SHORT(mContext.getString(R.string.Insufficient_balance))
                            OpenWalletUtils.openWallet(mContext, "information_card", it.recharge_num)
                        }

                        4 -> {
                            ToastUtil.showLENGTH_SHORT(mContext.getString(R.string.faild_send_backpack))
                        }
                    }
                    // This runs after every response, whatever its status, and passes the server's
                    // content to the group chat.
                    if (type == 2 && mContext is ChatGroupActivity) {
                        (mContext as ChatGroupActivity).onSendSuccess(mItem, 1, it.content)
                    }
                    // Blind-gift results are forwarded whenever gift_res is present, independent
                    // of status.
                    if (it.gift_res != null) {
                        disposeBlindGift(it)
                    }
                }, mContext)
        }
    }


    /**
     * The target view is picked by activity type, and any other context does nothing.
     * LiveRoomActivity is skipped when liveContentView is null, while LiveGameActivity may pass a
     * null view.
     */
    fun disposeBlindGift(result: SendGiftResult) {
        if (mContext is LiveRoomActivity) {
            (mContext as LiveRoomActivity).liveContentView?.let {
                sendMes(result, it.liveBlindGiftView)
            }
        } else if (mContext is LiveGameActivity) {
            sendMes(result, (mContext as LiveGameActivity).live_content?.liveBlindGiftView)
        }

    }

    fun sendMes(result: SendGiftResult, view: LiveBlindGiftMsgView?) {
        // gift_res is non-null here because disposeBlindGift is only called after the check in
        // sendGift. Each entry is delivered in order, and a null view ignores them all.
        result.gift_res!!.forEach { item -> view?.onGiftMsg(item) }
    }
}

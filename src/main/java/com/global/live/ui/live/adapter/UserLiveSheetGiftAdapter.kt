/*
 * Lists gift items on a member's sheet and sends one unit of the tapped gift to that member.
 * Binding fills each row with the gift image, price or backpack count, and badges; a tap may first
 * show a one-time confirmation sheet before calling sendGift. The send goes to the current room,
 * or to a group when type is 2. The reply shows a toast, opens the wallet or updates the row's
 * count, and any blind-gift results are passed to the live view of the hosting activity.
 */
package com.global.live.ui.live.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.chat.ChatGroupActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.sheet.FirstSendGiftSheet
import com.global.live.ui.live.view.LiveBlindGiftMsgView
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLayout
import org.json.JSONArray

/**
 * The single beneficiary is member's id. A type of 2 sends with no room id and the "group" value;
 * any other type uses RoomInstance's current roomId.
 */
class UserLiveSheetGiftAdapter(
    context: Context,
    val member: MemberJson? = null,
    val type: Int = 1
) : HeaderAdapter<GiftJson>(context) {
    private val roomLiveApi by lazy { RoomLiveApi() }
    val dp12 by lazy { UIUtils.dpToPx(12f) }
    /**
     * Called when a backpack gift is found to have no count left, so the owner can reload the
     * list.
     */
    var updateData: (() -> Unit)? = null
    /**
     * Every row uses the same layout, so view type 0 is returned for all positions.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GiftJson> {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.item_live_user_sheet_gift, parent, false)
        return GiftHolder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GiftJson>, position: Int) {
        holder.bind(mDataList[position],position)
    }

    inner class GiftHolder(itemView: View) : BaseViewHolder<GiftJson>(itemView), View.OnClickListener {

        var mItem: GiftJson? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(item: GiftJson?, position: Int) {
            // A null item returns early, leaving the views and mItem as the previous bind set
            // them.
            item?:return
            this.mItem = item
            itemView.findViewById<WebImageView>(R.id.wiv_gift).setImageURI(item.url)
            // gift_type -1 marks a backpack gift: it shows the bag icon and the remaining count,
            // such as "x3". Any other type shows the gold icon and the cost.
            if (item.gift_type == -1) {
                itemView.findViewById<ImageView>(R.id.iv_gold).setImageResource(R.drawable.ic_room_user_gift_bag)
                itemView.findViewById<TextView>(R.id.tv_price).text = "x" + item.remain_cnt
            } else {
                itemView.findViewById<ImageView>(R.id.iv_gold).setImageResource(R.drawable.ic_gold)
                itemView.findViewById<TextView>(R.id.tv_price).text = "" + item.cost
            }
            // A cost of 0 shows the free badge. INVISIBLE keeps the badge's space so row layout
            // stays the same.
            if (item.cost == 0L) {
                itemView.findViewById<ImageView>(R.id.iv_free).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_free).setImageResource(R.drawable.ic_free)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_free).visibility = View.INVISIBLE
            }

            // Only the last row gets a 12dp end margin. Other rows set it back to 0 because
            // holders are recycled and would otherwise keep the margin from an earlier last
            // position.
            if (position == this@UserLiveSheetGiftAdapter.data.size - 1) {
                val mlp = itemView.findViewById<FilletLayout>(R.id.fl_gift).layoutParams as ViewGroup.MarginLayoutParams
                mlp.marginEnd = dp12
            } else {
                val mlp = itemView.findViewById<FilletLayout>(R.id.fl_gift).layoutParams as ViewGroup.MarginLayoutParams
                mlp.marginEnd = 0
            }
            // The margin was changed on the existing params object, so a new layout pass is
            // requested for it to take effect.
            itemView.findViewById<FilletLayout>(R.id.fl_gift).requestLayout()
            setGiftType(item)

        }

        private fun setGiftType(giftJson: GiftJson?) {
            // All three badges are hidden first so a recycled row doesn't keep badges from its
            // previous gift.
            itemView.findViewById<ImageView>(R.id.iv_gift_video).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_gift_world).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.GONE
            // Any non-empty sound value shows the video badge.
            if (!giftJson?.sound.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.iv_gift_video).visibility = View.VISIBLE
            }
            // Relation types 2 and 3 share the friend icon. Any value other than 1 to 3 leaves the
            // relation badge hidden.
            if (giftJson?.relation_type == 1) {
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_gift_relation)
                    .setImageResource(R.drawable.ic_gift_cp)
            } else if (giftJson?.relation_type == 2) {
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_gift_relation)
                    .setImageResource(R.drawable.ic_gift_friend)
            } else if (giftJson?.relation_type == 3) {
                itemView.findViewById<ImageView>(R.id.iv_gift_relation).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_gift_relation)
                    .setImageResource(R.drawable.ic_gift_friend)
            }
            if (giftJson?.world == true) {
                itemView.findViewById<ImageView>(R.id.iv_gift_world).visibility = View.VISIBLE
            }
        }

        override fun onClick(v: View) {
            // Proceeds only when FastClickUtils.isFastClick() returns true and a gift has been
            // bound to this row.
            if (FastClickUtils.isFastClick() && mItem != null) {
                // The very first gift goes through a confirmation sheet, shown only once
                if (AppInstances.getCommonPreference().getInt("key_first_send_gift", 0) == 0) {
                    FirstSendGiftSheet(mContext as Activity, mItem!!, member?.name ?: ""){
                        sendGift()
                    }.showOption()
                    // The flag is saved as soon as the sheet is shown, before the user confirms.
                    // The sheet therefore appears once, even if it is dismissed without sending.
                    AppInstances.getCommonPreference().edit().putInt("key_first_send_gift", 1).apply();
                } else {
                    sendGift()
                }
            }
        }

        /**
         * Sends exactly one unit of mItem. It needs a bound item, because mItem is dereferenced
         * with !!.
         */
        fun sendGift() {
            val beneficiaryUserIds = JSONArray()
            // With no member, a null id is put into the beneficiary array.
            beneficiaryUserIds.put(member?.id)
            var isBag = 0
            mItem!!.let {
                if (it.gift_type == -1) {
                    isBag = 1
                    // A backpack gift with no count left gets a toast and a refresh request, and
                    // no request is sent.
                    if(it.remain_cnt<=0){
                        ToastUtil.showLENGTH_LONG_CENTER(R.string.No_more)
                        updateData?.invoke()
                        return
                    }
                }
                // Both calls send a count of 1, the isBag flag, false, and the
                // "information_card_ab" source. They differ only in room id and the group value.
                val observable = if (type == 2) {
                    roomLiveApi.sendGift(
                        beneficiaryUserIds,
                        null,
                        it.id,
                        1,
                        isBag,false,"group","information_card_ab")
                } else {
                    roomLiveApi.sendGift(
                        beneficiaryUserIds,
                        RoomInstance.instance.roomId,
                        it.id,
                        1,
                        isBag,false,null,"information_card_ab")
                }
                // The reply is handled on the main thread, tied to mContext's lifecycle, and
                // subscribed with mContext for its progress display.
                observable
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(mContext))
                    .progressSubscribe({ t: SendGiftResult ->
                        when (t.status) {
                            // Status 1 is a successful send. For a backpack gift the local count
                            // is lowered and only this row's label is rewritten, for example 3
                            // becomes "x2". mItem is read again at reply time, so the row's
                            // current item is the one changed.
                            1 -> {
                                if (isBag == 1) {
                                    mItem?.let {
                                        if (it.remain_cnt > 0) {
                                            it.remain_cnt -= 1
                                            itemView.findViewById<TextView>(R.id.tv_price).text = "x" + it.remain_cnt
                                        }
                                    }
                                }
                            }
                            // Status 2 means the balance is too low. The wallet opens with the
                            // server's recharge_num.
                            2 -> {
                                ToastUtil.showLENGTH_SHORT(mContext.getString(R.string.Insufficient_balance))
                                OpenWalletUtils.openWallet(mContext, "information_card",t.recharge_num);
                            }
                            3 -> {
                                ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)
                            }
                            4 -> {
                                ToastUtil.showLENGTH_SHORT(mContext.getString(R.string.faild_send_backpack))
                            }
                        }
                        // In a group chat the activity is told of the send whatever the status
                        // was, with a count of 1 and the reply's content.
                        if (mContext is ChatGroupActivity && type == 2) {
                            (mContext as ChatGroupActivity).onSendSuccess(mItem,1,t.content)
                        }
                        // gift_res is present only for blind-gift results, which are forwarded for
                        // display.
                        if (t.gift_res != null) {
                            disposeBlindGift(t)
                        }
                    }, mContext)
            }
        }

    }
    /**
     * Picks the blind-gift view according to the hosting activity type. Any other context ignores
     * the results.
     */
    fun disposeBlindGift(data: SendGiftResult) {
        val context = mContext
        if (context is LiveRoomActivity) {
            val liveView = context.liveContentView
            if (liveView != null) {
                sendMes(data, liveView.liveBlindGiftView)
            }
        }
        else if (context is LiveGameActivity) {
            val liveView = context.live_content
            val blindGiftView = liveView?.liveBlindGiftView
            sendMes(data, blindGiftView)
        }
    }
    fun sendMes(result: SendGiftResult, blindGiftView: LiveBlindGiftMsgView?) {
        // Each result gets the reply's shared gift_map before it is handed over. When the view is
        // null the copy still happens, but nothing is displayed.
        result.gift_res!!.forEach {
            it.gift_map = result.gift_map
            blindGiftView?.onGiftMsg(it)
        }
    }
}

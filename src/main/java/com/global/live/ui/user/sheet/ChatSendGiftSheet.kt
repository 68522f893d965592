/*
 * Shows a bottom sheet that cannot be cancelled by the usual means, where the user picks one gift
 * from a horizontal list and sends it to the single recipient given by mid. The constructor puts
 * backpack gifts, tagged gift_type -1, ahead of regular gifts, tagged 0. It marks the first one
 * selected and fills in the title and message. Tapping a row calls setSelectPos, which moves the
 * single extra=true flag and stores the index in curPos. Confirm runs sendGift, which checks
 * backpack stock, posts the request behind a loading indicator and handles the result by its
 * status.
 */
package com.global.live.ui.user.sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftUserJson
import com.global.base.utils.ToastUtil
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.ui.chat.ChatActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

import kotlinx.android.synthetic.main.sheet_chat_send_gift.view.*

import org.json.JSONArray

class ChatSendGiftSheet(
        val activity: Activity,
        val giftUserJson: GiftUserJson,
        val mid: Long?,
        val from: String? = null
) : BaseBottomSheet(activity), View.OnClickListener {

    val adapter = GiftAdapter()

    init {
        // Back and outside touches do not close the sheet, so it closes only through dialog_cancel
        // or the response handler in sendGift.
        setCancelable(false)

        recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        recyclerView.adapter = adapter

        val list = arrayListOf<GiftJson>()
        // Backpack gifts come first, so with 2 backpack and 3 regular gifts, indices 0–1 are
        // backpack and 2–4 are regular. gift_type is written onto the GiftJson objects held by
        // giftUserJson itself.
        if (!giftUserJson.backpack_gift_list.isNullOrEmpty()) {
            // -1 marks a backpack gift
            giftUserJson.backpack_gift_list!!.forEach { it.gift_type = -1 }
            list.addAll(giftUserJson.backpack_gift_list!!)
        }
        if (!giftUserJson.gift_list.isNullOrEmpty()) {
            giftUserJson.gift_list!!.forEach { it.gift_type = 0 }
            list.addAll(giftUserJson.gift_list!!)
        }

        // When both lists are null or empty, dataList stays empty and nothing is selected.
        // sendGift's getOrNull(0) then returns null, so nothing is sent.
        if (list.isNotEmpty()) {
            // Only the first item is flagged, which matches curPos starting at 0.
            list[0].extra = true
            adapter.dataList = list
            adapter.notifyDataSetChanged()
        }

        dialog_cancel.setOnClickListener(this)
        dialog_confirm.setOnClickListener(this)

        tv_title.text = giftUserJson.title
        tv_msg.text = giftUserJson.msg
    }

    /*** 发送的礼物位置 */
    var curPos = 0

    /**
     * pos must be a valid index into dataList, or the lookup throws. Every flag is cleared first
     * so exactly one item stays selected, and the whole list is redrawn so the old and new rows
     * both repaint.
     */
    fun setSelectPos(pos: Int) {
        curPos = pos
        adapter.dataList.forEach { it.extra = false }
        adapter.dataList[curPos].extra = true
        adapter.notifyDataSetChanged()
    }

    inner class GiftAdapter : RecyclerView.Adapter<GiftHolder>() {
        /**
         * Replaced wholesale in init. The selection flags live on these GiftJson objects, not in
         * the adapter.
         */
        var dataList: List<GiftJson> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder {
            return GiftHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_gift, parent, false))
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: GiftHolder, position: Int) {
            holder.bind(dataList[position], position)
        }

    }


    inner class GiftHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val view_bg: View = view.findViewById(R.id.view_bg)

        val wiv_gift = view.findViewById<WebImageView>(R.id.wiv_gift)

        val iv_gift_video = view.findViewById<ImageView>(R.id.iv_gift_video)
        val iv_gift_world = view.findViewById<ImageView>(R.id.iv_gift_world)
        val iv_gift_relation = view.findViewById<ImageView>(R.id.iv_gift_relation)

        val tv_name = view.findViewById<TextView>(R.id.tv_name)

        val tv_price = view.findViewById<TextView>(R.id.tv_price)
        val iv_gold = view.findViewById<ImageView>(R.id.iv_gold)
        val iv_free = view.findViewById<ImageView>(R.id.iv_free)

        /**
         * 礼物位置
         */
        var mPos = 0

        init {
            // mPos is refreshed on every bind, so a recycled holder selects the position it
            // currently shows, not the one it was created for.
            view.setOnClickListener {
                setSelectPos(mPos)
            }
        }

        fun bind(giftJson: GiftJson, position: Int) {
            mPos = position

            wiv_gift.setImageURI(giftJson.url)
            tv_name.text = giftJson.name

            // A backpack gift shows the bag icon and its remaining count, for example "x3". Any
            // other gift shows the coin icon and its cost.
            if (giftJson.gift_type == -1) {
                iv_gold.setImageResource(R.drawable.ic_room_user_gift_bag)
                tv_price.text = "x${giftJson.remain_cnt}"
            } else {
                iv_gold.setImageResource(R.drawable.ic_gold)
                tv_price.text = "${giftJson.cost}"
            }

            // The free badge depends only on cost being 0, so it can appear on backpack and
            // regular gifts alike.
            if (giftJson.cost == 0L) {
                iv_free.visibility = View.VISIBLE
                iv_free.setImageResource(R.drawable.ic_free)
            } else {
                iv_free.visibility = View.INVISIBLE
            }

            // Only an extra of true shows the selected background. Any other value shows the
            // plain background.
            if (giftJson.extra == true) {
                view_bg.setBackgroundResource(R.drawable.bg_live_chat_gift_select)
            } else {
                view_bg.setBackgroundResource(R.drawable.bg_live_chat_gift)
            }

            // Holders are reused, so all three badges are hidden first. Otherwise a badge from the
            // previously bound gift would stay visible.
            iv_gift_video.visibility = View.GONE
            iv_gift_world.visibility = View.GONE
            iv_gift_relation.visibility = View.GONE

            if (!giftJson.sound.isNullOrEmpty()) {
                iv_gift_video.visibility = View.VISIBLE
            }

            // relation_type 2 and 3 share the friend icon. Any other value leaves the relation
            // badge hidden.
            if (giftJson.relation_type == 1) {
                iv_gift_relation.visibility = View.VISIBLE
                iv_gift_relation.setImageResource(R.drawable.ic_gift_cp)
            } else if (giftJson.relation_type == 2) {
                iv_gift_relation.visibility = View.VISIBLE
                iv_gift_relation.setImageResource(R.drawable.ic_gift_friend)
            } else if (giftJson.relation_type == 3) {
                iv_gift_relation.visibility = View.VISIBLE
                iv_gift_relation.setImageResource(R.drawable.ic_gift_friend)
            }


            // The world badge is shown only when the sheet's context is not a ChatActivity and
            // world is true.
            if (context !is ChatActivity) {
                if (giftJson.world == true) {
                    iv_gift_world.visibility = View.VISIBLE
                }
            }

        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.sheet_chat_send_gift
    }

    /**
     * Clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        if (v == dialog_cancel) {
            dismiss()
        } else if (v == dialog_confirm) {
            sendGift()
        }
    }


    /**
     * 送礼物
     */
    fun sendGift() {
        // The recipient list holds exactly one entry, mid.
        val array = JSONArray()
        array.put(mid)
        // An empty list or an out-of-range curPos ends the send silently.
        val gift = adapter.dataList.getOrNull(curPos) ?: return
        var is_gift_box = 0  //是否是背包：1是背包
        // A backpack gift with remain_cnt of 0 or less shows a toast and makes no request.
        // Otherwise is_gift_box is 1 so the request spends backpack stock.
        if (gift.gift_type == -1) {
            if (gift.remain_cnt <= 0) {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.No_more)
                return
            } else
                is_gift_box = 1
        }

        Loading.showLoading(context)
        // Sends a quantity of 1, using the room id from RoomInstance. If the request fails, only
        // the loading indicator is dismissed and the sheet stays open for a retry or cancel.
        RoomLiveApi().sendGift(array, RoomInstance.getInstance().roomId, gift.id, 1, is_gift_box, false, "chat", "chat_strange_popup")
                .mainThread().progressSubscribe(
                        onNext = {
                            Loading.dismiss(context)
                            dismiss()
                            when (it.status) {
                                // Every status closes both the loading indicator and the sheet
                                // before its own handling runs.
                                3 -> {
                                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Give_individual_gifts_The_gift_is_currently_unavailable)
                                }
                                // Insufficient balance also opens the wallet, passing recharge_num
                                // from the response.
                                2 -> {
                                    ToastUtil.showLENGTH_SHORT(context.getString(R.string.Insufficient_balance))
                                    //余额不足
                                    OpenWalletUtils.openWallet(context, "information_card", it.recharge_num)
                                }
                                // Status 4 reports that the backpack has too few of this gift.
                                4 -> {
                                    //背包礼物数量不足
                                    ToastUtil.showLENGTH_SHORT(context.getString(R.string.faild_send_backpack))
                                }
                                else -> {
                                    // Any status other than 2, 3 or 4 counts as success. Only a
                                    // ChatActivity host is told, receiving the gift, a count of 1
                                    // and the response content.
                                    if (activity is ChatActivity) {
                                        activity.onSendSuccess(gift, 1, it.content)
                                    }
                                }
                            }
                        },
                        context,
                        onError = {
                            Loading.dismiss(context)
                        }
                )
    }

}

/*
 * Fills a gift grid from a list where an entry with id -1 becomes a Send tile and every other
 * entry becomes a gift tile with an icon and a count. Tapping a gift tile opens an information
 * sheet for that gift and memberJson. Tapping the Send tile loads the gift list for memberJson
 * from the room API and opens the gift-giving sheet on success. memberJson, from, isDress and
 * isUserDetails are read at tap time, and isUserDetails decides whether a tap is also reported
 * through UserDetailsStat.
 */
package com.global.live.ui.user.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.user.sheet.GiftInformationSheet
import com.global.live.utils.NumberUtils
import com.global.live.utils.UserDetailsStat
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.base.BaseFilletViewModel

/**
 * isReceived is read only when a gift tile is created: false gives each tile a computed width, and
 * true keeps the layout's width.
 */
class GiftAdapter(context: Context, val isReceived: Boolean) : HeaderAdapter<GiftJson>(context) {
    var memberJson: MemberJson? = null
    var isUserDetails = false
    var isDress:Boolean? = null
    /**
     * Source tag sent with the gift-list request and passed to the gift sheet opened from the Send
     * tile.
     */
    var from:String = "profile_page_send_btn"

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GiftJson> {
        val viewHolder: BaseViewHolder<GiftJson>
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_gift_send, parent, false)
            viewHolder = SendHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gift_wall, parent, false)
            viewHolder = GiftHolder(view)
        }
        return viewHolder

    }

    /**
     * An entry with id -1L maps to type 1, the Send tile; a null entry or any other id maps to
     * type 0, a gift tile.
     */
    override fun getViewType(position: Int): Int {
        val giftJson = data[position]
        return if (giftJson != null && giftJson.id == -1L) 1 else 0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GiftJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class GiftHolder(itemView: View) : BaseViewHolder<GiftJson>(itemView), View.OnClickListener {
        var mItem: GiftJson? = null

        override fun bind(item: GiftJson?, position: Int) {
            item ?: return
            mItem = item
            itemView.findViewById<WebImageView>(R.id.iv_gift_icon).setImageURI(item.thumb_url)
            itemView.findViewById<FilletTextView>(R.id.tv_gift_count).text = "x" + NumberUtils.getOneStepStr(item.cnt ?: 0)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Proceeds only when FastClickUtils.isFastClick() returns true, an item is bound and
            // memberJson has an id above 0. The cast below requires mContext to be an Activity.
            if (FastClickUtils.isFastClick() && mItem != null && (memberJson?.id ?: 0L) > 0L) {
                GiftInformationSheet(mContext as Activity, mItem!!, memberJson!!).showOption()
                if (isUserDetails){
                    UserDetailsStat.stat("gift_click",memberJson,isDress,mContext)
                }
            }
        }

        init {
            if (!isReceived) {
                // Splits the screen width minus 115dp into four columns with integer division: a
                // 1080px screen at 3x density gives (1080 - 345) / 4 = 183px.
                itemView.findViewById<FilletLayout>(R.id.fl_gift).layoutParams.width = (UIUtils.getScreenWidth() - UIUtils.dpToPx(115f)) / 4
            }
            // Rounds only the top-right and bottom-left corners of the count label.
            itemView.findViewById<FilletTextView>(R.id.tv_gift_count).filletViewModel.setDrawRadius(BaseFilletViewModel.BORDER_TOP_RIGHT or BaseFilletViewModel.BORDER_BOTTOM_LEFT)
        }
    }

    inner class SendHolder(itemView: View) : BaseViewHolder<GiftJson>(itemView), View.OnClickListener {
        var mItem: GiftJson? = null

        override fun bind(item: GiftJson?, position: Int) {
            item ?: return
            mItem = item
        }

        override fun onClick(v: View) {
            if (FastClickUtils.isFastClick()){
                // Loading is dismissed in both the success and the error callback, so the
                // indicator is cleared however the request ends; a null memberJson sends a null
                // member id.
                Loading.showLoading(mContext)
            roomLiveApi.giftList(memberJson?.id,0L,from).mainThread()
                .subscribe({
                    Loading.dismiss(mContext)
                    LiveGiftSheet(mContext,from,null,null,null,it.gift_id_banner_map,null).show(it,0L,0,0,0,0,null)
                },{
                    Loading.dismiss(mContext)
                    ToastUtil.showLENGTH_SHORT(it)
                })
                // The stat is recorded as soon as the request is issued, not after it succeeds.
                if (isUserDetails){
                    UserDetailsStat.stat("gift_send",memberJson,isDress,mContext)
                }
            }

        }

        init {
            itemView.setOnClickListener(this)
            itemView.findViewById<FilletTextView>(R.id.tv_user_privilege_send).setText(
                    R.string.Send
            )
            itemView.findViewById<ImageView>(R.id.iv_privilege_send).setImageResource(
                    R.drawable.ic_privilege_send_gift
            )
        }
    }

    /**
     * Created on first use, which is the first Send tap.
     */
    val roomLiveApi by lazy { RoomLiveApi() }
}

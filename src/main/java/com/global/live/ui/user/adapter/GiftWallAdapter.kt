/*
 * Shows a gift suit's gifts as square tiles, each with the gift image, an optional avatar badge, a
 * cover overlay and a count label. Tile size is fixed once per holder from the screen width. bind
 * then toggles the badge, cover and count visibility from each item's fields. isDiff is an
 * adapter-wide switch that can suppress the avatar badge on every tile, and it takes effect on the
 * next bind.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.GiftSuitGiftInfoJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.user.AvatarView

class GiftWallAdapter(context: Context) : HeaderAdapter<GiftSuitGiftInfoJson>(context) {


    /**
     * When false, no tile shows the avatar badge, whatever the item's avatar.
     */
    var isDiff = true

    override fun onCreateAdapterViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<GiftSuitGiftInfoJson> {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_gift_guide1, parent, false)
        return GiftHolder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GiftSuitGiftInfoJson>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class GiftHolder(itemView: View) : BaseViewHolder<GiftSuitGiftInfoJson>(itemView),
        View.OnClickListener {
        /**
         * Fraction of the screen width used for the side of the image and its cover: 1080px × 0.16
         * = 172.8, truncated to 172px.
         */
        val avatarSize = 0.16f
        var mItem: GiftSuitGiftInfoJson? = null
        override fun bind(item: GiftSuitGiftInfoJson?, position: Int) {
            item ?: return
            mItem = item

            itemView.findViewById<WebImageView>(R.id.wiv_pic).setImageURI(item.img)

            // The badge needs isNNNEmpty(avatar) to return true and isDiff to be set; otherwise it
            // is hidden, so a holder never keeps a badge from an earlier item.
            if (isNNNEmpty(mItem?.avatar) && isDiff) {
                itemView.findViewById<FilletLayout>(R.id.fl_avatar).visibility = View.VISIBLE
                itemView.findViewById<AvatarView>(R.id.av_avatar).setAvatar(mItem?.avatar)
            } else {
                itemView.findViewById<FilletLayout>(R.id.fl_avatar).visibility = View.GONE
            }
            // Status 1 hides the cover; any other status, or a null one, shows it.
            mItem?.status?.let {
                if (mItem?.status == 1) {
                    itemView.findViewById<FilletLayout>(R.id.ll_cover).visibility = View.GONE
                } else {
                    itemView.findViewById<FilletLayout>(R.id.ll_cover).visibility = View.VISIBLE
                }

            } ?: run {
                itemView.findViewById<FilletLayout>(R.id.ll_cover).visibility = View.VISIBLE
            }


            // The "×n" label appears only for a count above 0; a zero, negative or null count
            // hides it.
            mItem?.count?.let {
                if (it > 0) {
                    itemView.findViewById<FilletLabelTextView>(R.id.tv_count).visibility = View.VISIBLE
                    itemView.findViewById<FilletLabelTextView>(R.id.tv_count).text = "×" + mItem?.count
                } else {
                    itemView.findViewById<FilletLabelTextView>(R.id.tv_count).visibility = View.GONE
                }

            } ?: run {
                itemView.findViewById<FilletLabelTextView>(R.id.tv_count).visibility = View.GONE
            }

        }

        override fun onClick(v: View) {


        }

        init {

            // Sized in init rather than bind, since the size depends only on the screen width and
            // is the same for every item.
            val layoutParams1 = itemView.findViewById<WebImageView>(R.id.wiv_pic).layoutParams
            layoutParams1.width = (UIUtils.getScreenWidth() * avatarSize).toInt()
            layoutParams1.height = (UIUtils.getScreenWidth() * avatarSize).toInt()
            itemView.findViewById<WebImageView>(R.id.wiv_pic).layoutParams=layoutParams1

            val layoutParams2 = itemView.findViewById<FilletLayout>(R.id.ll_cover).layoutParams
            layoutParams2.width = (UIUtils.getScreenWidth() * avatarSize).toInt()
            layoutParams2.height = (UIUtils.getScreenWidth() * avatarSize).toInt()
            itemView.findViewById<FilletLayout>(R.id.ll_cover).layoutParams =layoutParams2
        }
    }
}

/*
 * Shows the gifts revealed when blind gifts are opened, as a list of GiftJson items. Each holder
 * picks a background by blind level and loads the thumbnail. It marks a gift whose id is in
 * hit_gifts while is_critical_time is set, showing a crit badge and a looping PAG animation. The
 * adapter fields are read by every holder at bind time, so they should be set before binding.
 * first_critical_location receives the screen position of the first marked gift bound.
 */
package com.global.live.ui.gift.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.global.base.ext.glideLoad
import com.global.base.json.live.GiftJson
import com.global.base.utils.ToastUtil
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.room.R
import org.libpag.PAGFile
import org.libpag.PAGImageView

class BlindOpenGiftsAdapter(context: Context) :
    HeaderAdapter<GiftJson?>(context) {

    //中奖礼物列表
    var hit_gifts: ArrayList<Int>? = null

    //暴击时间
    var is_critical_time = false

    //首个暴击礼物的坐标
    var first_critical_location: IntArray? = null

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<GiftJson?> {
        return BlindOpenGiftHolder(parent, R.layout.item_blind_open_gift)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<GiftJson?>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    inner class BlindOpenGiftHolder constructor(parent: ViewGroup?, @LayoutRes layoutId: Int) :
        BaseViewHolder<GiftJson?>(parent, layoutId), View.OnClickListener {
        private val ivBg: ImageView
        private val ivGift: ImageView
        private val ivCritical: ImageView
        private val pivLoop: PAGImageView

        init {
            ivBg = itemView.findViewById(R.id.iv_bg)
            ivGift = itemView.findViewById(R.id.iv_gift)
            ivCritical = itemView.findViewById(R.id.iv_critical)
            pivLoop = itemView.findViewById(R.id.piv_loop)
            itemView.setOnClickListener(this)
            pivLoop.setRepeatCount(-1)
            pivLoop.setComposition(PAGFile.Load(itemView.context.assets, "anim/blind_critical_loop.pag"))
            // Playback starts when the holder is built, so bind only toggles visibility.
            pivLoop.play()
        }

        override fun bind(item: GiftJson?, position: Int) {
            // A null item or a level outside 1–3 sets no background, so a recycled holder keeps
            // its old one.
            when (item?.blind_level) {
                1 -> ivBg.setImageResource(R.drawable.ic_blind_gift_bg1)
                2 -> ivBg.setImageResource(R.drawable.ic_blind_gift_bg2)
                3 -> ivBg.setImageResource(R.drawable.ic_blind_gift_bg3)
            }
            ivGift.glideLoad(item?.thumb_url)
            // A null hit_gifts or null id yields false, so the gift stays unmarked.
            val is_hit = hit_gifts?.contains(item?.id?.toInt()) == true
            if (is_hit && is_critical_time) {
                ivCritical.visibility = View.VISIBLE
                if (first_critical_location == null) {
                    val location = IntArray(2)
                    // The array is stored at once so later binds skip this branch, but post fills
                    // it only after layout, so it reads zeros until then.
                    first_critical_location = location
                    itemView.post { itemView.getLocationOnScreen(location) }
                }
                pivLoop.visibility = View.VISIBLE
            } else {
                ivCritical.visibility = View.INVISIBLE
                pivLoop.visibility = View.INVISIBLE
            }
        }

        override fun onClick(v: View?) {
            // If is_critical_time turns false without a rebind, the badge stays visible but clicks
            // show nothing.
            if (v == itemView && ivCritical.visibility == View.VISIBLE && is_critical_time) {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Hiya_magic_crit_tag)
            }
        }
    }
}

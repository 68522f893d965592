/*
 * Shows a paged banner of game entries: each page is inflated from one layout, shows the entry's
 * cover as WebP with an optional badge, and opens the entry's link when tapped. Every page shares
 * view type 0 and is held by a BannerHolder, whose click listener reads the entry stored by that
 * holder's latest bind.
 */
package com.global.live.ui.live.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.global.base.HiyaBase
import com.global.base.json.live.GameBannerItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.live.room.R
import com.youth.banner.adapter.BannerAdapter

class GameBannerAdapter(bannerList: List<GameBannerItemJson>) : BannerAdapter<GameBannerItemJson, RecyclerView.ViewHolder>(bannerList) {

    // Banner 2.2.3 would give each new page its own click listener over the one its holder sets; the pages keep their holders' listeners.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreateHolder(parent, viewType)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is inflated without attaching it to the parent, because the pager adds each
        // page view itself.
        return BannerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_game_banner, parent, false))
    }

    override fun onBindView(holder: RecyclerView.ViewHolder?, data: GameBannerItemJson?, position: Int, size: Int) {
        // Holders of any other type are left unbound.
        if (holder is GameBannerAdapter.BannerHolder) {
            holder.bind(data);
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A single constant type keeps every page in one recycling pool.
        return 0
    }

    class BannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_img: ImageView = itemView.findViewById(R.id.iv_img);
        var tv_red_packet_count: TextView = itemView.findViewById(R.id.tv_red_packet_count);

        var data: GameBannerItemJson? = null;

        init {
            // The listener is set once per holder, but it reads the data field at click time, so a
            // recycled holder opens the link of the entry bound last. The link opens only when
            // isFastClick returns true.
            itemView.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    HiyaBase.openActivityByUrl(itemView.context, data?.link);
                }
            }
        }

        fun bind(data: GameBannerItemJson?) {
            this.data = data;
            GlideLoader.loadWebP(iv_img, data?.cover);
            // A null entry or a null has_dot hides the badge; INVISIBLE keeps its space so the
            // page layout does not shift.
            if (data?.has_dot == true) {
                tv_red_packet_count.visibility = View.VISIBLE;
            } else {
                tv_red_packet_count.visibility = View.INVISIBLE;
            }
        }
    }
}

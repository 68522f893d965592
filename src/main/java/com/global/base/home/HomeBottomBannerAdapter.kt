/*
 * Adapts a list of ActivityEnterJson entries into banner pages that each show an icon and open the
 * entry's scheme when tapped. Holders are created through onCreateHolder and filled by onBindView.
 * onBindView stores the entry on the holder, so the click target follows the latest bind.
 */
package com.global.base.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.live.ActivityEnterJson
import com.global.live.widget.WebImageView
import com.youth.banner.adapter.BannerAdapter

class HomeBottomBannerAdapter(bannerList: MutableList<ActivityEnterJson>) :
    BannerAdapter<ActivityEnterJson, RecyclerView.ViewHolder>(bannerList) {
    // Banner 2.2.3 would give each new page its own click listener over the one its holder sets; the pages keep their holders' listeners.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreateHolder(parent, viewType)

    /**
     * parent is force-unwrapped for its context, so a null parent throws.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent?.context!!).inflate(R.layout.item_live_banner, parent, false)
        return MlBannerHolder(view)
    }

    override fun onBindView(
        holder: RecyclerView.ViewHolder?,
        data: ActivityEnterJson?,
        position: Int,
        size: Int
    ) {
        if (holder is MlBannerHolder) {
            holder.bind(data)
        }
    }

    class MlBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wiv_banner: WebImageView

        var data: ActivityEnterJson? = null

        init {
            wiv_banner = view.findViewById(R.id.wiv_banner)
            // The listener is set once per holder and reads data at click time, so a recycled
            // holder opens whichever entry was bound to it last; a null entry passes a null
            // scheme.
            view.setOnClickListener {
                HiyaBase.openActivityByUrl(view.context, data?.scheme)
            }
        }

        fun bind(data: ActivityEnterJson?) {
            this.data = data
            wiv_banner.setImageURIEvent(data?.icon)
        }
    }
}

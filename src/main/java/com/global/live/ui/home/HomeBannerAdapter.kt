/*
 * Feeds home-page banners to the pager as two kinds of page. Items with a non-empty webview string
 * become web pages (view type 1, MlBannerWebHolder). All other items become image pages
 * (MlBannerHolder). getItemViewType decides the kind, onCreateHolder inflates the matching layout,
 * and onBindView hands the item to that holder.
 */
package com.global.live.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.LiveBannerJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.webview.MlWebView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.WebImageView
import com.youth.banner.adapter.BannerAdapter
import java.util.HashMap

class HomeBannerAdapter(bannerList: MutableList<LiveBannerJson>) :
    BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>(bannerList) {

    override fun onBindView(
        holder: RecyclerView.ViewHolder?,
        data: LiveBannerJson?,
        position: Int,
        size: Int
    ) {
        if (holder is MlBannerHolder)
            holder.bind(data)
        if (holder is MlBannerWebHolder)
            holder.bind(data)
    }

    // Banners that carry a web page are shown in a web view
    override fun getItemViewType(position: Int): Int {
        // Loop positions are mapped to a list index before mDatas is read. A null or empty webview
        // counts as an image banner and uses the superclass's type.
        val realPosition = getRealPosition(position)
        if (mDatas[realPosition].webview == null || mDatas[realPosition].webview!!.isEmpty()) {
            return super.getItemViewType(position)
        } else {
            return 1
        }
    }

    // Banner 2.2.3 would give each new page its own click listener over the one its holder sets; the pages keep their holders' listeners.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreateHolder(parent, viewType)

    /**
     * Only type 1 gets the web layout. Every other type value gets the image layout.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val view =
                LayoutInflater.from(parent?.context!!).inflate(
                    R.layout.item_live_banner_web,
                    parent,
                    false
                )
            return MlBannerWebHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent?.context!!).inflate(
                    R.layout.item_live_banner,
                    parent,
                    false
                )
            return MlBannerHolder(view)
        }

    }


    /**
     * A click logs the banner id and opens the item's link. Both come from the item bound last, so
     * with nothing bound the id is null.
     */
    class MlBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wiv_banner = view.findViewById<WebImageView>(R.id.wiv_banner)
        var data: LiveBannerJson? = null
        init {
            view.setOnClickListener {
                val params = HashMap<String, Any?>()
                    params["banner_id"] = data?.id
                view.context.liveEvent("click", "banner", params)
                SchemeUtils.openActivityByUrl(view.context, data?.link, "banner")
            }
        }

        fun bind(data: LiveBannerJson?) {
            this.data = data
            wiv_banner.setImageURIEvent(data?.cover)
        }


    }




    class MlBannerWebHolder(view: View) : RecyclerView.ViewHolder(view) {
        val webView = view.findViewById<MlWebView>(R.id.webView)
        var url: String? = null

        /**
         * url remembers the last page loaded, so binding the same address again does not reload
         * it. For example, binding "a" loads it, binding "a" again is skipped, and binding "b"
         * loads "b". A null item, or a null or empty webview, leaves the current page in place.
         */
        fun bind(data: LiveBannerJson?) {
            if (data == null) {
                return
            }
            val nurl = data?.webview
            if (data != null && nurl != null && nurl.isNotEmpty() && url != nurl) {
                url = nurl
                webView.loadUrl(nurl)
            }
        }
    }
}

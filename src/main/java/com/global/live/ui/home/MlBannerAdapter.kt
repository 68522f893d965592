/*
 * Shows a looping banner of live-room promotions, choosing one of three page layouts per item: an
 * image cover, an embedded web page, or a cover framed by a second image. getItemViewType decides
 * the layout from each banner's fields, onCreateHolder inflates the matching holder and onBindView
 * hands the item to that holder's bind. Each holder keeps the last bound banner in its data field,
 * and its click listener reads that field at tap time, so a rebound page opens the new banner's
 * link. Web pages get an extra hook when their holder is recycled.
 */
package com.global.live.ui.home

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.galbelor.tieba.ServerConstants
import com.facebook.drawee.backends.pipeline.Fresco
import com.global.base.ext.thanZero
import com.global.base.json.live.LiveBannerJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.webview.MlWebView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.WebImageView
import com.youth.banner.adapter.BannerAdapter

class MlBannerAdapter(
    bannerList: List<LiveBannerJson>
) : BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>(bannerList) {

    // Banner 2.2.3 would give each new page its own click listener over the one its holder sets; the pages keep their holders' listeners.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreateHolder(parent, viewType)

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        // The view types here must match the numbers getItemViewType returns: 1 is a web page, 2
        // is a framed cover, and any other value falls back to the plain image layout.
        return when (viewType) {
            1 -> {
                // parent is forced non-null, so a null parent ends in a NullPointerException here.
                val view =
                    LayoutInflater.from(parent?.context!!).inflate(R.layout.item_live_banner_web, parent, false)
                MlBannerWebHolder(view)
            }

            2 -> {
                val view =
                    LayoutInflater.from(parent?.context!!)
                        .inflate(R.layout.item_live_banner_web_home_gift, parent, false)
                MlBannerWebHomeGiftHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater.from(parent?.context!!).inflate(R.layout.item_live_banner, parent, false)
                MlBannerHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The position is mapped through getRealPosition first, because a looping banner hands out
        // positions beyond the data size. frame is checked before webview, so a banner with both
        // fields gets type 2 and its web page is never shown.
        if (!getData(getRealPosition(position)).frame.isNullOrEmpty()) {
            return 2
        }
        if (!getData(getRealPosition(position)).webview.isNullOrEmpty()) {
            return 1
        }
        return super.getItemViewType(position)
    }

    override fun onBindView(holder: RecyclerView.ViewHolder?, data: LiveBannerJson?, position: Int, size: Int) {
        // The three holder classes are unrelated, so at most one of these checks matches a given
        // holder.
        if (holder is MlBannerHolder) {
            holder.bind(data)
        }
        if (holder is MlBannerWebHolder) {
            holder.bind(data)
        }
        if (holder is MlBannerWebHomeGiftHolder) {
            holder.bind(data)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Only web pages get the recycle hook; image holders need nothing extra.
        if (holder is MlBannerWebHolder) {
            holder.webView.onViewRecycled()
        }
    }

    class MlBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wiv_banner: WebImageView? = view.findViewById(R.id.wiv_banner)
        var data: LiveBannerJson? = null

        init {
            // One tap can log two events: a generic banner click carrying banner_id, then, if
            // thanZero holds for banner_index, a second event named by banner_entry
            // (room_bottom_right_entry when absent) carrying that index.
            view.setOnClickListener {
                liveEvent(
                    view.context,
                    "click", "banner",
                    hashMapOf<String, Any?>().apply {
                        put("banner_id", data?.id)
                    }
                )
                // The link is opened with the source tag "banner"; a null data or link is passed
                // on unchanged.
                SchemeUtils.openActivityByUrl(view.context, data?.link, "banner")
                if (data?.banner_index.thanZero()) {
                    liveEvent(
                        view.context,
                        data?.banner_entry ?: "room_bottom_right_entry",
                        "click",
                        hashMapOf<String, Any?>().apply {
                            put("banner", data?.banner_index)
                        }
                    )
                }
            }
        }

        fun bind(data: LiveBannerJson?) {
            this.data = data
            // The cover passes through ServerConstants.getSuccessUrl before parsing, and auto-play
            // lets animated covers run without a separate start call.
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(ServerConstants.getSuccessUrl(data?.cover)))
                .setAutoPlayAnimations(true)
                .build()
            wiv_banner?.controller = controller
        }
    }

    class MlBannerWebHolder(view: View) : RecyclerView.ViewHolder(view) {
        val webView: MlWebView = view.findViewById(R.id.webView)
        val view_click: View = view.findViewById(R.id.view_click)
        var data: LiveBannerJson? = null

        var url: String? = null
        var link: String? = null

        init {
            // isBanner is switched on only when the holder is created inside LiveRoomActivity;
            // elsewhere the web view keeps its default.
            if (itemView.context is LiveRoomActivity) {
                webView.isBanner = true
            }
            // Taps go to the view_click view rather than the web page, so clicks open the stored
            // link. Unlike the other holders, this one logs no generic banner_id click event.
            view_click.setOnClickListener {
                SchemeUtils.openActivityByUrl(view.context, link, "banner")
                if (data?.banner_index.thanZero()) {
                    liveEvent(
                        view.context,
                        data?.banner_entry ?: "room_bottom_right_entry",
                        "click",
                        hashMapOf<String, Any?>().apply {
                            put("banner", data?.banner_index)
                        }
                    )
                }
            }
        }

        fun bind(data: LiveBannerJson?) {
            this.data = data
            // link and url change only for banners that have a web page; otherwise both keep their
            // earlier values.
            if (data != null && !data.webview.isNullOrEmpty()) {
                link = data.link
                // url caches the last loaded address, so rebinding the same banner (for example
                // after the banner loops back) does not reload the page.
                if (url != data.webview) {
                    url = data.webview
                    webView.loadUrl(data.webview ?: "")
                }
            }
        }
    }

    class MlBannerWebHomeGiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wivFrame: WebImageView = view.findViewById(R.id.wiv_frame)
        val wivCover: WebImageView = view.findViewById(R.id.wiv_cover)
        var data: LiveBannerJson? = null

        init {
            view.setOnClickListener {
                liveEvent(
                    view.context,
                    "click", "banner",
                    hashMapOf<String, Any?>().apply {
                        put("banner_id", data?.id)
                    }
                )
                SchemeUtils.openActivityByUrl(view.context, data?.link, "banner")
                if (data?.banner_index.thanZero()) {
                    liveEvent(
                        view.context,
                        data?.banner_entry ?: "room_bottom_right_entry",
                        "click",
                        hashMapOf<String, Any?>().apply {
                            put("banner", data?.banner_index)
                        }
                    )
                }
            }

        }

        fun bind(data: LiveBannerJson?) {
            this.data = data
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(ServerConstants.getSuccessUrl(data?.cover)))
                .setAutoPlayAnimations(true)
                .build()
            // Only the cover goes through getSuccessUrl; the frame address is set on its view as
            // given.
            wivCover.controller = controller
            wivFrame.setImageURI(data?.frame)
        }

    }

}

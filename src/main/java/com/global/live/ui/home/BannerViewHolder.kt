/*
 * Shows one banner page in the MZ banner. createView inflates the layout once and attaches a click
 * that opens the link of mItem. onBind replaces mItem and loads the cover through a Fresco
 * controller with animations playing automatically. The click reads mItem when it fires, so it
 * always follows the latest bind. Subclasses can swap the layout through getLayoutId, which must
 * still contain wiv_banner.
 */
package com.global.live.ui.home

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import com.facebook.drawee.backends.pipeline.Fresco
import com.global.base.json.live.LiveBannerJson
import com.global.live.app.R
import com.global.live.ui.mzbanner.holder.MZViewHolder
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.WebImageView

open class BannerViewHolder<T> : MZViewHolder<LiveBannerJson> {
    var wiv_banner: WebImageView? = null
    var mItem: LiveBannerJson? = null

    override fun createView(context: Context?): View? {
        // The layout is inflated with no parent, so its root layout params are not applied against
        // any container.
        val view = LayoutInflater.from(context).inflate(getLayoutId(), null)
        wiv_banner = view?.findViewById(R.id.wiv_banner)
        wiv_banner?.setOnClickListener {
            SchemeUtils.openActivityByUrl(context!!, mItem?.link, "banner")
        }
        return view
    }

    override fun onBind(context: Context?, position: Int, data: LiveBannerJson?) {
        mItem = data
        val uri = Uri.parse(data?.cover)
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true)
            .build()
        wiv_banner?.controller = controller
    }

    open fun getLayoutId() = R.layout.item_live_banner
}

/*
 * Shows each worn title medal as a card whose background is either an animated PAG file or a
 * static icon. bind chooses the mode from item.animation. When the animation passes isNNNEmpty,
 * bind hides the static image, fetches the file with UseLoadResource and starts playback in the
 * callback. Otherwise it shows the static image and loads item.icon through glideLoad. Tapping a
 * card opens the medal wall web page for memberJson's id, with from set to personal_wear.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.MemberJson
import com.global.base.utils.SVGAUtil
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.json.UserTitleMedalJson
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.fillet.RatioImageView
import com.global.live.widget.pag.RatioPAGImageView
import org.json.JSONObject

class BigSuperMedalAdapter(context: Context?) :
    HeaderAdapter<UserTitleMedalJson?>(context) {

    /**
     * Owner whose id is sent as otherMid; it is null in the payload when this field is unset.
     */
    var memberJson: MemberJson? = null
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserTitleMedalJson?> {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_big_super_medal, parent, false))
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<UserTitleMedalJson?>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class Holder(itemView: View?) : BaseViewHolder<UserTitleMedalJson?>(itemView) {
        var mItem: UserTitleMedalJson? = null

        override fun bind(item: UserTitleMedalJson?, position: Int) {
            mItem = item
            item ?: return
            val view = itemView
            val configLevel: MarqueeTextView = view.findViewById(R.id.tv_mes)
            // A null device_level counts as 2. Only levels below 2 get an end ellipsis; all others
            // get a marquee, which needs focus to scroll.
            if((LiveConfig.liveConfig.device_level?:2)<2){
                configLevel.ellipsize = TextUtils.TruncateAt.END
            }else{
                configLevel.ellipsize = TextUtils.TruncateAt.MARQUEE
                configLevel.requestFocus()
            }
            val tv_mes: MarqueeTextView = view.findViewById(R.id.tv_mes)
            tv_mes.setText(item.title)
            val svgaurl = item.animation
            if (svgaurl?.isNNNEmpty() == true) {
                // INVISIBLE, not GONE, keeps the hidden view's space in the layout when a card
                // switches between the two modes across rebinds.
                itemView.findViewById<RatioImageView>(R.id.iv_static_bg).visibility = View.INVISIBLE
                itemView.findViewById<RatioPAGImageView>(R.id.piv_bg).visibility = View.VISIBLE

                // The resource is fetched as type "pag", and the PAG view is set up only after the
                // callback returns a path.
                UseLoadResource.loadResourceFromUrl(svgaurl, "pag", object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String?) {
                        // The holder may be rebound to another item before the fetch finishes.
                        // This identity check drops that stale result, so a recycled card never
                        // plays the previous medal's animation.
                        if (mItem !== item) return
                        itemView.findViewById<RatioPAGImageView>(R.id.piv_bg).setPath(path)
                        itemView.findViewById<RatioPAGImageView>(R.id.piv_bg).setRepeatCount(-1)
                        itemView.findViewById<RatioPAGImageView>(R.id.piv_bg).play()
                    }

                    override fun onError() {
                    }

                })
            } else {
                // In the static mode the views are switched back, because a recycled holder may
                // still be showing the PAG view from an earlier bind.
                itemView.findViewById<RatioImageView>(R.id.iv_static_bg).visibility = View.VISIBLE
                itemView.findViewById<RatioPAGImageView>(R.id.piv_bg).visibility = View.INVISIBLE
                val piv_picbg: RatioImageView = view.findViewById(R.id.iv_static_bg)
                piv_picbg.glideLoad(item.icon)
            }
        }

        init {
            itemView?.setOnClickListener {
                val jsonObject = JSONObject()
                jsonObject.put("otherMid", memberJson?.id)
                jsonObject.put("from", "personal_wear")
                SchemeUtils.openActivityByUrl(mContext, LiveConfig.liveConfig.web_url_config?.title_medal_wall_url, "" , "", jsonObject)
            }
            // The scale mode is set once per holder at creation and not on each bind.
            itemView?.let { it.findViewById<RatioPAGImageView>(R.id.piv_bg).setScaleMode(1) }
        }
    }
}

/*
 * Header for the recommended family screen, with a banner carousel and two icon buttons. The
 * question icon opens familyUrl and logs a click, and the rank icon opens rankUrl. init sets up
 * the banner with an empty adapter and a circle indicator. setData later hides the banner
 * container or fills the banner with the given list. Both URL fields are read only on click, so
 * they can be set after construction.
 */
package com.global.live.ui.family.width

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.LiveBannerJson
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.home.MlBannerAdapter
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.fillet.RatioLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

class RecFamilyHeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var rankUrl: String? = null
    var familyUrl: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_rec_family_header, this)
        // Starts with an empty list, so setData only has to supply the banner items.
        findViewById<Banner<LiveBannerJson, MlBannerAdapter>>(R.id.banner).setAdapter(MlBannerAdapter(ArrayList()))
        findViewById<Banner<LiveBannerJson, MlBannerAdapter>>(R.id.banner).setIndicator(CircleIndicator(context))
        findViewById<ImageView>(R.id.iv_header_ask).setOnClickListener {
            SchemeUtils.openActivityByUrl(context, familyUrl)
            // "from" is always 2. "type" comes from the current account's family role: -1 maps to
            // 2, 1 maps to 1, and any other role or no family maps to 0.
            liveEvent(
                context,
                "click","question_icon",hashMapOf<String, Any?>(Pair(
                    "from",
                    2
                ),
                Pair(
                    "type",AccountManager.getInstance().account.userInfo.family?.run {
                       when( this.role){
                           -1->2
                           1->1
                           else->0
                       }
                    } ?: 0

                )))

        }

        findViewById<ImageView>(R.id.iv_header_rank).setOnClickListener {
            // The rank page opens only when isNNNEmpty() returns true for rankUrl; the question
            // icon passes familyUrl without this check.
            if(rankUrl.isNNNEmpty())
            SchemeUtils.openActivityByUrl(context, rankUrl)
        }
    }

    fun setData(banners: List<LiveBannerJson>?) {

        // A null or empty list hides the whole rl_me_banner container instead of showing an empty
        // carousel.
        if (banners.isNullOrEmpty()) {
            findViewById<RatioLayout>(R.id.rl_me_banner).visibility = View.GONE
        } else {
            findViewById<RatioLayout>(R.id.rl_me_banner).visibility = View.VISIBLE
            findViewById<Banner<LiveBannerJson, MlBannerAdapter>>(R.id.banner).setDatas(banners)
        }

    }
}

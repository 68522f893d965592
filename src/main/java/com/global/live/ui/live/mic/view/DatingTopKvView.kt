/*
 * Inflates the dating top banner and makes its image open the move_date_url from the live config's
 * web URL settings when tapped. The URL is opened only when FastClickUtils.isFastClick returns
 * true. If web_url_config is missing, null is passed as the URL.
 */
package com.global.live.ui.live.mic.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.utils.LiveConfig
import com.global.live.widget.StretchedImageView

class DatingTopKvView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) : FrameLayout(context, attrs, style) {
    init {
        inflate(context, R.layout.layout_dating_top_kv, this)
        findViewById<StretchedImageView>(R.id.iv_dating_sweet_dating_kv).setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                // 打开配置的约会链接
                HiyaBase.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.move_date_url)
            }
        }
    }
}

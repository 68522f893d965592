/*
 * Draws a medal as an image with its numeric id overlaid in bold white text. The image and text
 * children are created on the first valid setData call and reused afterwards. The last loaded icon
 * URL is kept so that an unchanged icon is not loaded again.
 */
package com.global.live.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.live.LiveMedalJson
import com.global.base.utils.TypeFaceInstances
import com.global.base.utils.UIPxUtils

/**
 * 勋章
 */
class UserMedalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
    )
    :FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both children stay null until the first valid data arrives, and they are created together.
     */
    var iv_medal_icon:RtlImageView? = null
    var tv_medal_id:TextView? = null

    /**
     * URL of the icon last loaded into iv_medal_icon.
     */
    var icon:String? = null

    fun setData(data: LiveMedalJson?) {
        // Valid data needs a non-empty icon and an id above 0; a null id counts as 0, so the view
        // is hidden.
        if(null != data && null != data.icon && data.icon!!.isNotEmpty() && (data.id?:0L) > 0) {
            visibility = VISIBLE
            // Children are built only once; later calls just update the image and the text.
            if(null == iv_medal_icon) {
                iv_medal_icon = RtlImageView(context)
                addView(iv_medal_icon,LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

                tv_medal_id = TextView(context).apply {
                    gravity = Gravity.CENTER
                }
                tv_medal_id?.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIPxUtils.dp9f)
                tv_medal_id?.setTextColor(0xffffffff.toInt())
                
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                // The text starts 16dp from the start edge, is vertically centred over the icon
                // and ends 3dp before the end edge.
                layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                layoutParams.marginStart = UIPxUtils.dp16
                layoutParams.marginEnd = UIPxUtils.dp3
                addView(tv_medal_id, layoutParams)

                tv_medal_id?.typeface =  TypeFaceInstances.getInstances().getTypeface(Typeface.BOLD)
            }

            // The image is reloaded only when the URL changes. Hiding the view leaves icon as it
            // is, so showing the same URL again does not reload it.
            if(icon != data.icon) {
                iv_medal_icon?.glideLoad(data.icon)
                icon = data.icon
            }

            tv_medal_id?.text = "${data.id}"
        } else {
            visibility = GONE
        }
    }

}

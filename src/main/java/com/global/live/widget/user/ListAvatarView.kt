/*
 * Builds a circular avatar in code: a flat CircleCardView with a background colour sits under a
 * full-size ImageView, and setAvatar loads an image into it through Glide with a circle crop.
 */
package com.global.live.widget.user

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.live.widget.image.CircleCardView

class ListAvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var card_view: CircleCardView? = null
    var avatar: ImageView? = null

    init {
        initView()
    }

    fun initView() {
        card_view = CircleCardView(context).apply {
            setCardBackgroundColor(resources.getColor(R.color.TC_4))
        }
        card_view?.cardElevation = 0f
        card_view?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Added first, so it is drawn beneath the avatar.
        addView(card_view)
        avatar = ImageView(context)
        var layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        avatar?.layoutParams = layoutParams
        addView(avatar)
    }

    /**
     * Both children fill the frame, so the card behind shows around the circle-cropped image.
     */
    fun setAvatar(url: String?) {
        avatar?.glideLoad(url,
            R.drawable.ic_post_item_place_ava, CircleCrop()
        )
    }
}

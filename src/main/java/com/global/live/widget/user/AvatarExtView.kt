/*
 * Shows a user avatar with an optional frame image laid over it, both inflated from one layout.
 * The avatar part goes to the inner AvatarView. The frame is a WebP URL loaded through
 * GlideLoader. setAvatar(memberJson) takes the frame URL from the member's live privilege, while
 * the other entry points receive it directly. A null or empty frame URL makes the overlay
 * INVISIBLE rather than GONE, so it still takes up layout space.
 */
package com.global.live.widget.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.global.base.R
import com.global.base.json.account.MemberJson
import com.global.base.utils.GlideLoader
import com.global.live.widget.fillet.RatioLayout

/**
 * 用户头像和头像框.
 *
 */
class AvatarExtView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : RatioLayout(context, attributeSet) {

    val wiv_ext_cover: AvatarView
    val wiv_ext_avatar_ext: ImageView

    init {
        // Inflating with this as the root attaches the children here, so the findViewById calls
        // below depend on this line running first.
        View.inflate(context, R.layout.view_avatar_ext, this)

        wiv_ext_cover = findViewById(R.id.wiv_ext_cover)
        wiv_ext_avatar_ext = findViewById(R.id.wiv_ext_avatar_ext)

    }

    fun getAvatarView(): AvatarView {
        return wiv_ext_cover
    }

    fun setAvatar(memberJson: MemberJson?) {
        // When the member, its privilege or its avatar is null, the frame URL is null and the
        // overlay gets hidden.
        setAvatar(memberJson, memberJson?.live_privilege?.avatar?.icon)
    }

    fun setAvatar(memberJson: MemberJson?,webImg: String?) {
        wiv_ext_cover.setAvatar(memberJson)
        // A previously loaded frame stays in the ImageView but is hidden when the new URL is
        // empty.
        if (!webImg.isNullOrEmpty()){
            wiv_ext_avatar_ext.visibility = View.VISIBLE
            GlideLoader.loadWebP(wiv_ext_avatar_ext,webImg)
        } else {
            wiv_ext_avatar_ext.visibility = View.INVISIBLE
        }
    }

    fun setCpAvatar(url: String?,webImg: String?){
        wiv_ext_cover.setAvatar(url)
        if (!webImg.isNullOrEmpty()){
            wiv_ext_avatar_ext.visibility = View.VISIBLE
            GlideLoader.loadWebP(wiv_ext_avatar_ext,webImg)
        } else {
            wiv_ext_avatar_ext.visibility = View.INVISIBLE

        }

    }




}

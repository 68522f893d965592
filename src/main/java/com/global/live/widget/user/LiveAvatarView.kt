/*
 * Shows one circle-cropped avatar image, loaded with Glide over a placeholder drawable, inside a
 * FrameLayout. The MemberJson and (URLStruct, userId) setters skip a reload when the
 * low-resolution URL matches mImageUri, unless the last listened load failed. LoadListener keeps
 * isError current for that check. When the user id matches the live config's rel_member id, that
 * member's avatar_urls are used instead of the given ones. The String and URLStruct setters clear
 * mImageUri, and setAvatarDirect always reloads, so neither takes part in the skip check.
 */
package com.global.live.widget.user

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.json.account.MemberJson
import com.global.base.json.img.URLStruct
import com.global.base.json.live.LiveConfigJson
import com.global.base.utils.UIUtils
import com.global.live.widget.fillet.FilletImageView

open class LiveAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Created in init, so it is non-null for the view's lifetime unless reassigned from outside.
     */
    var avatar: FilletImageView? = null
    /**
     * Holds the URL of the last cached-path load, or null after a direct String or URLStruct load,
     * so the next comparison differs and reloads.
     */
    private var mImageUri: String? = null
    /**
     * Written only by LoadListener, so loads started without the listener leave the previous value
     * in place.
     */
    private var isError = false
    fun setAvatar(manJson: MemberJson?) {
        // memberJson is assigned here but by no other setter, so it can lag behind the image shown
        // after another setter runs.
        memberJson = manJson
        var liveConfigJson: LiveConfigJson? = null
        HiyaBase.getLiveConfig?.let { liveConfigJson = it() }
        // The check compares the incoming URL before any rel_member substitution; a failed
        // previous load forces a retry even for the same URL.
        if (!TextUtils.equals(
                mImageUri,
                manJson?.avatar_urls?.lowResolution
            ) || isError
        ) {
            // An id of 0 never matches. On a match, the caller's MemberJson is changed in place,
            // so its avatar_urls stay replaced after this call.
            if (manJson != null && manJson.id != 0L && liveConfigJson?.rel_member != null && manJson.id == liveConfigJson!!.rel_member!!.id) {
                manJson.avatar_urls = liveConfigJson!!.rel_member!!.avatar_urls
            }
            mImageUri = manJson?.avatar_urls?.lowResolution
            // Passes LoadListener, so the outcome of this load sets isError for the next call.
            avatar?.glideLoad(
                mImageUri,
                R.drawable.ic_post_item_place_ava,
                LoadListener,
                CircleCrop()
            )
        }
    }

    /**
     * This clears mImageUri, so a later setAvatar(MemberJson) always reloads its own URL.
     */
    fun setAvatar(avatarUrl: String?) {
        mImageUri = null
        avatar?.glideLoad(
            avatarUrl,
            R.drawable.ic_post_item_place_ava,
            CircleCrop()
        )
    }

    fun setAvatar(imgBean: URLStruct?) {
        mImageUri = null
        avatar?.glideLoad(
            imgBean?.lowResolution,
            R.drawable.ic_post_item_place_ava,
            CircleCrop()
        )
    }

    /**
     * Skips the same-URL check and passes no listener, so isError keeps whatever the last listened
     * load set.
     */
    fun setAvatarDirect(manJson: MemberJson?) {
        var liveConfigJson: LiveConfigJson? = null
        HiyaBase.getLiveConfig?.let { liveConfigJson = it() }
        if (manJson != null && manJson.id != 0L && liveConfigJson?.rel_member != null && manJson.id == liveConfigJson!!.rel_member!!.id) {
            manJson.avatar_urls = liveConfigJson!!.rel_member!!.avatar_urls
        }
        mImageUri = manJson?.avatar_urls?.lowResolution
        avatar?.glideLoad(
            mImageUri,
            R.drawable.ic_post_item_place_ava,
            CircleCrop()
        )
    }

    /**
     * Both callbacks return false, which in Glide lets the target apply its normal failure or
     * success handling.
     */
    val LoadListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            isError = true
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            isError = false
            return false
        }
    }

    /**
     * Unlike the MemberJson variant, this swaps only the local reference, so avatarRes itself is
     * not modified.
     */
    fun setAvatar(avatarRes: URLStruct?, userId: Long?) {
        var liveConfigJson: LiveConfigJson? = null
        HiyaBase.getLiveConfig?.let { liveConfigJson = it() }
        if (!TextUtils.equals(mImageUri, avatarRes?.lowResolution) || isError) {
            var manJson = avatarRes
            if (userId != null && userId != 0L && liveConfigJson?.rel_member != null && userId == liveConfigJson!!.rel_member!!.id) {
                manJson = liveConfigJson!!.rel_member!!.avatar_urls
            }
            mImageUri = manJson?.lowResolution
            avatar?.glideLoad(
                mImageUri,
                R.drawable.ic_post_item_place_ava,
                LoadListener,
                CircleCrop()
            )
        }
    }

    var memberJson: MemberJson? = null

    fun setImageResource(resId: Int) {
        avatar?.setImageResource(
            resId
        )
    }

    /**
     * Builds a Fresco hierarchy with a 300 ms fade, circular rounding and a centre-cropped
     * placeholder.
     */
    private fun createAvatarHierarchy(): GenericDraweeHierarchy {
        return GenericDraweeHierarchyBuilder(this.resources)
            .setFadeDuration(300)
            .setRoundingParams(RoundingParams().setRoundAsCircle(true))
            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setPlaceholderImage(R.drawable.ic_post_item_place_ava)
            .build()
    }

    init {
        avatar = FilletImageView(context)
        // -1 is MATCH_PARENT on both axes, so the image fills this frame.
        avatar?.layoutParams = LayoutParams(-1, -1)
        avatar?.filletViewModel?.radiusWidth = (UIUtils.dpToPxF(0.5f))
        avatar?.filletViewModel?.radiusMatch = 1
        // strokeColor receives the resource id of the colour, not a resolved colour int.
        avatar?.filletViewModel?.strokeColor = R.color.live_black_5
        addView(avatar)
    }
}

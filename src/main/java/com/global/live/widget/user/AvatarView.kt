/*
 * A circular avatar made of a transparent CircleCardView with an ImageView on top, both filling
 * the parent and built once during construction. Each setAvatar overload first returns if the
 * context is a finishing or destroyed Activity or the views were never added. It then loads an
 * image with CircleCrop and a shared placeholder. The member and chat overloads first swap in the
 * live config's rel_member avatar URLs when the IDs match, and this changes the object the caller
 * passed.
 */
package com.global.live.widget.user

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.json.account.MemberJson
import com.global.base.json.chat.Chat
import com.global.base.json.img.URLStruct
import com.global.base.json.post.FeedMemberJson
import com.global.live.widget.image.CircleCardView
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * User's avatar.
 *
 */
class AvatarView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    /**
     * This becomes true only at the end of initView, and every setAvatar overload does nothing
     * while it is false.
     */
    var isAdd: Boolean = false
    var card_view: CircleCardView? = null
    var avatar: ImageView? = null

    init {
        initView()
    }

    fun initView() {
        //防止重复add
        if (card_view != null) {
            return
        }
        //背景
        card_view = CircleCardView(getContext()).also {
            it.setCardBackgroundColor(Color.TRANSPARENT)
            it.cardElevation = 0F
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        addView(card_view)
        //内容
        avatar = ImageView(context).also {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        addView(avatar)
        isAdd = true
    }

    /**
     * 设置头像,可以设置模糊头像，@isBlur 设置模糊度
     * @param memberJson
     * @param isBlur 模糊度  0不模糊
     */
    fun setAvatar(memberJson: MemberJson?, isBlur: Int = 0, sampling: Int = 0) {
        // Skips loading into a view whose Activity is finishing or destroyed, because Glide does
        // not accept loads for a destroyed Activity.
        if (context is Activity && ((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
            return
        }
        if (!isAdd) {
            return
        }
        // The result is null when no config provider is registered or the provider returns null.
        // In that case no swap happens.
        val live = HiyaBase.getLiveConfig?.invoke()
        memberJson?.let {
            // Zero IDs are excluded. For example, member id 42 and rel_member id 42 causes the
            // member's avatar_urls to be overwritten with rel_member's.
            if (it.id != 0L && live?.rel_member?.id ==  it.id) {
                //与rel_member为同一用户时使用其头像
                it.avatar_urls = live?.rel_member?.avatar_urls
            }
        }

        // A non-zero isBlur is passed with sampling into BlurTransformation ahead of CircleCrop.
        // The default of 0 gives a sharp circular image.
        if (isBlur != 0) {
            //模糊头像
            avatar?.let {
                it.glideLoad(memberJson?.avatar_urls?.lowResolution, R.drawable.ic_post_item_place_ava, BlurTransformation(isBlur,sampling),CircleCrop())
            }
        } else {
            avatar?.let {
                it.glideLoad(memberJson?.avatar_urls?.lowResolution, R.drawable.ic_post_item_place_ava,CircleCrop())
            }
        }
    }

    fun setAvatar(memberJson: FeedMemberJson?) {
        if (context is Activity && ((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
            return
        }
        if (!isAdd) {
            return
        }
        avatar?.glideLoad(memberJson?.avatar_urls?.lowResolution, R.drawable.ic_post_item_place_ava, CircleCrop())
    }

    fun setAvatar(url: String?) {
        if (context is Activity && ((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
            return
        }
        if (!isAdd) {
            return
        }
        avatar?.glideLoad(url, R.drawable.ic_post_item_place_ava, CircleCrop())
    }

    fun setAvatar(avatar_urls: URLStruct?) {
        if (context is Activity && ((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
            return
        }
        if (!isAdd) {
            return
        }
        avatar?.glideLoad(avatar_urls?.lowResolution, R.drawable.ic_post_item_place_ava,CircleCrop())
    }

    fun setAvatar(resId: Int) {
        if (context is Activity && ((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
            return
        }
        if (!isAdd) {
            return
        }
        avatar?.let {
            // A drawable resource is loaded directly, with the same placeholder and circular crop
            // as the URL overloads.
            Glide.with(this)
                .load(resId)
                .placeholder(R.drawable.ic_post_item_place_ava)
                .transform(CircleCrop())
                .into(it)
        }
    }

    fun setAvatar(chat: Chat?) {
        if (context is Activity && ((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
            return
        }
        if (!isAdd) {
            return
        }
        val memberJson = HiyaBase.getLiveConfig?.invoke()
        // Both the to and the from IDs are compared with rel_member. When both match, the second
        // assignment runs last, but it sets the same value.
        if (chat?.to != 0L && chat?.to == memberJson?.rel_member?.id) {
            //与rel_member为同一用户时使用其头像
            chat?.avatar_urls = memberJson?.rel_member?.avatar_urls
        }
        if (chat?.from != 0L && chat?.from == memberJson?.rel_member?.id) {
            //与rel_member为同一用户时使用其头像
            chat?.avatar_urls = memberJson?.rel_member?.avatar_urls
        }

        // A null chat or avatar_urls passes a null URL, so what is shown depends on glideLoad's
        // null handling with the placeholder.
        avatar?.glideLoad(chat?.avatar_urls?.lowResolution, R.drawable.ic_post_item_place_ava, CircleCrop())
    }
}

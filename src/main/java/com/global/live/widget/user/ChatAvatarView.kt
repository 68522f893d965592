/*
 * A chat-list avatar inflated from a layout. Its AvatarView is filled from a Chat or a URLStruct,
 * and the first identify entry's icon is loaded into a badge image. Views are looked up by id on
 * each call.
 */
package com.global.live.widget.user

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.json.account.SpecialIdentifyJson
import com.global.base.json.chat.Chat
import com.global.base.json.img.URLStruct

/**
 * 聊天列表头像显示封装
 */
class ChatAvatarView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    init {
        inflate(context,R.layout.view_chat_avatar_view,this)
    }

    fun setAvatar(chat: Chat?, identify: ArrayList<SpecialIdentifyJson>? = null){
        findViewById<AvatarView>(R.id.avatar).setAvatar(chat)
        // Only the first entry is used. A null or empty list leaves the badge untouched, so any
        // icon loaded earlier stays.
        if (identify != null && identify.size>0){
            val iv_identify = findViewById<ImageView>(R.id.iv_identify)
            iv_identify.glideLoad(identify[0].icon)
        }
    }

    fun setAvatar(struct: URLStruct?, identify: ArrayList<SpecialIdentifyJson>? = null){
        // This takes the URLStruct overload, which skips the rel_member substitution the Chat
        // overload performs.
        findViewById<AvatarView>(R.id.avatar).setAvatar(struct)
        if (identify != null && identify.size>0){
            val iv_identify = findViewById<ImageView>(R.id.iv_identify)
            iv_identify.glideLoad(identify[0].icon)
        }
    }

}

/*
 * Shows a seat image with an optional member avatar on top, set independently through
 * setImageResource and setData.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.json.account.MemberJson
import com.global.live.room.R
import com.global.live.widget.user.AvatarView

class PkBossSeatView3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0)
    : FrameLayout(context, attrs, style) {

    init {
        View.inflate(context, R.layout.layout_boss_seat3, this)
    }

    fun setImageResource(id: Int) {
        findViewById<ImageView>(R.id.iv_boss_seat).setImageResource(id)
    }

    fun setData(memberJson: MemberJson?) {
        if (memberJson != null) {
            findViewById<AvatarView>(R.id.avatar_view).visibility = View.VISIBLE
            // The whole MemberJson is passed to setAvatar, not just a URL.
            findViewById<AvatarView>(R.id.avatar_view).setAvatar(memberJson)
        } else {
            // GONE, unlike the INVISIBLE used by the other seat views, removes the avatar from
            // layout when there is no member.
            findViewById<AvatarView>(R.id.avatar_view).visibility = View.GONE
        }
    }

}

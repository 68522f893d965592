/*
 * Displays a PK room member in a seat with no click behavior. setImageResource loads the seat
 * artwork through GlideLoader and records the side, and setData shows or hides the MVP badge,
 * avatar and room frame from a PkRoomMemberJson.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.json.live.PkRoomMemberJson
import com.global.base.utils.GlideLoader
import com.global.live.room.R
import com.global.live.widget.WebImageView
import com.global.live.widget.user.AvatarView

class PkBossSeatView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0)
    : FrameLayout(context, attrs, style) {

    init {
        View.inflate(context, R.layout.layout_boss_seat2, this)
    }

    var isRed = false


    fun setImageResource(id: Int, isRed: Boolean) {
        this.isRed = isRed
        GlideLoader.loadImg(findViewById<ImageView>(R.id.iv_boss_seat), id);
    }

    var pkContributorInfo: PkRoomMemberJson? = null

    fun setData(data: PkRoomMemberJson?) {
        pkContributorInfo = data
        // A null member hides all three overlays, leaving only the seat image.
        if (data == null) {
            findViewById<ImageView>(R.id.iv_boss_seat_mvp).visibility = View.INVISIBLE
            findViewById<AvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
            findViewById<WebImageView>(R.id.wiv_pk_room_frame).visibility = View.INVISIBLE
        } else {
            // mvp is compared to true, so a null flag counts as not MVP.
            if (data.mvp == true) {
                findViewById<ImageView>(R.id.iv_boss_seat_mvp).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_boss_seat_mvp).visibility = View.INVISIBLE
            }
            // Only a null avatar hides the avatar view here, so an empty string still shows it and
            // is passed to setAvatar.
            if (pkContributorInfo?.avatar == null) {
                findViewById<AvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
            } else {
                findViewById<AvatarView>(R.id.avatar_view).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.avatar_view).setAvatar(pkContributorInfo?.avatar)
            }

            // Unlike the avatar, the frame is hidden for both null and empty URLs, and setImageURI
            // receives the frame string only when it is non-empty.
            if (pkContributorInfo?.frame.isNullOrEmpty()) {
                findViewById<WebImageView>(R.id.wiv_pk_room_frame).visibility = View.INVISIBLE
            } else {
                findViewById<WebImageView>(R.id.wiv_pk_room_frame).visibility = View.VISIBLE
                findViewById<WebImageView>(R.id.wiv_pk_room_frame).setImageURI(pkContributorInfo?.frame)
            }
        }


    }

}

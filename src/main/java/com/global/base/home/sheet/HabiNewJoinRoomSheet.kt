/*
 * Centered sheet inviting a new user into a room: it fills the avatar and a guide text from json
 * and plays a looping PAG animation, then handles two clicks. The close icon runs onConfirm and
 * then dismisses. The join button dismisses and then opens the room named in json. onConfirm only
 * has an effect if it is set before the user taps close.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.json.live.NewUserJoinJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import org.libpag.PAGFile
import org.libpag.PAGImageView

class HabiNewJoinRoomSheet(
    activity: Activity,
    val json: NewUserJoinJson?
) : BaseCenterSheet(
    activity
), View.OnClickListener {

    var onConfirm: (() -> Unit)? = null

    init {
        findViewById<ImageView>(R.id.iv_close_sheet).setOnClickListener(this)
        val avatar: ImageView = findViewById(R.id.iv_join_avatar)
        // The avatar is drawn with 20dp rounded corners; a null json passes a null URL to
        // glideLoad.
        avatar.glideLoad(json?.avatar, null, RoundedCorners(UIUtils.dpToPx(20f)))
        findViewById<TextView>(R.id.tv_join_text).text = resources.getString(
            R.string.habi_room_guide_tip,
            json?.user_name,
            json?.name
        )
        findViewById<LinearLayout>(R.id.ll_join_btn).setOnClickListener(this)
        // A repeat count of -1 makes the animation loop with no end, so it plays for as long as
        // the sheet is shown. The count is set before the composition is loaded and played.
        findViewById<PAGImageView>(R.id.pag_join_room).setRepeatCount(-1)
        findViewById<PAGImageView>(R.id.pag_join_room).composition =
            PAGFile.Load(context.assets, "anim/join_room_icon.pag")
        findViewById<PAGImageView>(R.id.pag_join_room).play()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_new_user_join_room
    }

    override fun onClick(v: View?) {
        // Both branches run only when isFastClick returns true; otherwise the tap is ignored.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<ImageView>(R.id.iv_close_sheet)) {
                onConfirm?.invoke()
                dismiss()
            } else if (v == findViewById<LinearLayout>(R.id.ll_join_btn)) {
                dismiss()
                // A null json or room_id falls back to room id 0, and "host_popup" is passed as
                // the third argument.
                HiyaBase.openRoomUtilsOpenRoom(context, json?.room_id ?: 0L, "host_popup")
            }
        }
    }
}

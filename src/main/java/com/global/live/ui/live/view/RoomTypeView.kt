/*
 * A selectable tile that shows one room type with an icon, a name and an optional red dot. setData
 * picks how to show the icon: an animated WebP loaded through Glide, or a static WebImageView
 * image. Game rooms take their content from the game tag, and other types from the room type
 * fields. setSelect swaps the selected and unselected overlays on its own, separate from the data.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.global.base.json.live.RoomTypeJson
import com.global.base.utils.GlideLoader
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletCropImageView

class RoomTypeView : FrameLayout {

    /**
     * When false, setData always uses the static icon even if an animated URL exists; it takes
     * effect only on later setData calls.
     */
    var needAnimation = true
    var roomTypeJson: RoomTypeJson? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context,
        attributeSet,
        0
    )

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.layout_switch_room_type, this)
    }

    /**
     * Only room_type 1000 reads gameTag. If its gameTag is null, the views keep their previous
     * content and only the stored value changes. Example: with a non-empty dynamic_url and
     * needAnimation true, the animated view is shown and the static one is INVISIBLE. The name
     * falls back from title to game_tag to "".
     */
    fun setData(roomTypeJson: RoomTypeJson?) {
        this.roomTypeJson = roomTypeJson
        if (roomTypeJson != null && roomTypeJson.room_type == 1000) {
            val gameTag = roomTypeJson.gameTag
            gameTag?.let {
                if (!gameTag.dynamic_url.isNullOrEmpty() && needAnimation) {
                    findViewById<View>(R.id.iv_switch_icon).visibility = View.VISIBLE
                    findViewById<View>(R.id.wiv_switch_icon).visibility = View.INVISIBLE
                    GlideLoader.loadWebP(findViewById<FilletCropImageView>(R.id.iv_switch_icon), gameTag.dynamic_url)
                } else {
                    findViewById<View>(R.id.iv_switch_icon).visibility = View.INVISIBLE
                    findViewById<View>(R.id.wiv_switch_icon).visibility = View.VISIBLE
                    findViewById<WebImageView>(R.id.wiv_switch_icon).setImageURI(gameTag.show_url,null)
                }
                findViewById<AutoResizeTextView>(R.id.tv_switch_name).text = gameTag.title ?: gameTag.game_tag ?: ""
                // The red dot appears only when the tag asks for it and the current room is not
                // already on this game tag.
                findViewById<View>(R.id.tv_switch_new_red).visibility =
                    if (gameTag.room_red_dot == true &&
                        (RoomInstance.getInstance().roomJson?.game_tag != gameTag.game_tag)
                    ) View.VISIBLE else View.INVISIBLE
            }
        } else {
            // Non-game types use GONE rather than INVISIBLE for the animated view, so it takes no
            // layout space.
            findViewById<View>(R.id.iv_switch_icon).visibility = View.GONE
            findViewById<View>(R.id.wiv_switch_icon).visibility = View.VISIBLE
            findViewById<WebImageView>(R.id.wiv_switch_icon).setImageURI(roomTypeJson?.show_url,null)
            findViewById<AutoResizeTextView>(R.id.tv_switch_name).text = roomTypeJson?.title ?: ""
        }
    }

    fun getRoomRedDot(): View {
        return findViewById(R.id.tv_switch_new_red)
    }

    /**
     * Selected shows both selection views and removes the unselected background; unselected does
     * the reverse, all with GONE.
     */
    fun setSelect(select: Boolean) {
        if (select) {
            findViewById<View>(R.id.tv_no_switch_bg).visibility = View.GONE
            findViewById<View>(R.id.tv_switch_select).visibility = View.VISIBLE
            findViewById<View>(R.id.iv_switch_select).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.tv_no_switch_bg).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_switch_select).visibility = View.GONE
            findViewById<View>(R.id.iv_switch_select).visibility = View.GONE
        }
    }
}

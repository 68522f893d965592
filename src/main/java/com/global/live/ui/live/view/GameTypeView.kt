/*
 * Renders one game type tile. setData shows the tag's icon and name, while setSelect independently
 * toggles the selection marks on top.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.global.base.json.live.GameTagJson
import com.global.base.utils.GlideLoader
import com.global.live.room.R
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletCropImageView

class GameTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the last tag passed to setData, kept even when it is null.
     */
    var gameTagJson: GameTagJson? = null

    init {
        View.inflate(context, R.layout.layout_create_room_type, this)
    }

    fun setData(gameTag: GameTagJson?) {
        gameTagJson = gameTag
        // A non-empty dynamic_url is loaded as WebP through Glide into the cropped image view;
        // otherwise the static img is shown in the WebImageView. Using INVISIBLE rather than GONE
        // keeps each hidden view's space in the layout.
        if (gameTag?.dynamic_url?.isNotEmpty() == true) {
            findViewById<View>(R.id.iv_game_icon).visibility = VISIBLE
            findViewById<View>(R.id.wiv_game_icon).visibility = INVISIBLE
            GlideLoader.loadWebP(findViewById<FilletCropImageView>(R.id.iv_game_icon), gameTag.dynamic_url)
        } else {
            findViewById<View>(R.id.iv_game_icon).visibility = INVISIBLE
            findViewById<View>(R.id.wiv_game_icon).visibility = VISIBLE
            findViewById<WebImageView>(R.id.wiv_game_icon).setImageURI(
                gameTag?.img
            )
        }
        // The title is used whenever it is non-null, even if empty. game_tag is shown only when
        // title is null.
        findViewById<AutoResizeTextView>(R.id.tv_game_name).text =
            gameTag?.title ?: gameTag?.game_tag
    }

    /**
     * Both selection views switch together between VISIBLE and INVISIBLE.
     */
    fun setSelect(select: Boolean) {
        if (select) {
            findViewById<View>(R.id.tv_game_icon).visibility = VISIBLE
            findViewById<View>(R.id.iv_switch_select).visibility = VISIBLE
        } else {
            findViewById<View>(R.id.tv_game_icon).visibility = INVISIBLE
            findViewById<View>(R.id.iv_switch_select).visibility = INVISIBLE
        }
    }
}

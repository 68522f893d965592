/*
 * Shows a microphone seat's nickname and relation badge inside this FrameLayout, inflated from
 * layout_microphone_birthday_nick_container. setData picks the name to show and passes a privilege
 * profile only from aristocracy level 5 up. It then either shows the badge, with its level text
 * and an icon chosen by relation type and level, or hides it. Child views are found by id on each
 * call, so that layout must carry tv_mic_nick and the relation ids. This class has only the
 * MicJson setter, with no plain-name overload or text-size setter.
 */
package com.global.live.ui.live.mic

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import com.global.base.json.live.MicJson
import com.global.live.room.R
import com.global.live.ui.live.base.RoomInit
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.user.UserGradeTextLayout
import com.solvevio.common.base.BaseApplication

class MicrophoneNickContainer2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the seat from the last setData call.
     */
    private var micJson: MicJson? = null

    init {

        // Inflating straight into this view is what lets the findViewById calls below resolve.
        inflate(context, R.layout.layout_microphone_birthday_nick_container, this)

    }


    fun setData(micJson: MicJson, @ColorRes nameColorRes: Int = R.color.CB) {
        this.micJson = micJson
        val roomType = RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type
        if (micJson.isHost(roomType)) {
            // getAppContext is called with ?. here, so anchorDesc can be null, and a host with no
            // member name then passes a null nick.
            val anchorDesc = BaseApplication.getAppContext()?.getString(R.string.Host)
            // A missing level counts as 0, so only level 5 or higher passes
            // live_privilege.profile.
            if (micJson.member?.aristocracy?.level ?: 0 < 5) {
                findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(
                    micJson.member?.name ?: anchorDesc, null, nameColorRes
                )
            } else
                findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(
                    micJson.member?.name ?: anchorDesc, micJson.member?.live_privilege?.profile, nameColorRes
                )
        } else {
            // The fallback order is member name, then micJson.empty, then position; for example,
            // pos 2 with neither of the first two set shows "2".
            if (micJson.member?.aristocracy?.level ?: 0 < 5) {
                findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(
                    micJson.member?.name ?: micJson.empty ?: micJson.pos.toString(), null, nameColorRes
                )
            } else
                findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(
                    micJson.member?.name ?: micJson.empty ?: micJson.pos.toString(),
                    micJson.member?.live_privilege?.profile, nameColorRes
                )
        }
        // The badge is shown only for a seated member whose relation level is above 0; otherwise
        // it is set to GONE.
        if (micJson.member != null && micJson.mic_relation != null &&
            (micJson.mic_relation?.relation_level ?: 0) > 0
        ) {
            findViewById<FrameLayout>(R.id.fl_mic_show_relation).visibility = VISIBLE

            // Both texts are reset to INVISIBLE so that only the one chosen below is visible after
            // this call.
            findViewById<FakeBoldTextView>(R.id.tv_mic_show_cp_relation).visibility = INVISIBLE
            findViewById<TextView>(R.id.tv_mic_show_relation).visibility = INVISIBLE

            // relation_type 10 writes the level into the bold cp text and selects cp icons; any
            // other type uses the plain text and friend icons.
            val isCpRelation = if (micJson.mic_relation?.relation_type == 10) {
                findViewById<FakeBoldTextView>(R.id.tv_mic_show_cp_relation).visibility = VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_mic_show_cp_relation).text =
                    micJson.mic_relation?.relation_level?.toString() ?: "0"
                true
            } else {
                findViewById<TextView>(R.id.tv_mic_show_relation).visibility = VISIBLE
                findViewById<TextView>(R.id.tv_mic_show_relation).text =
                    micJson.mic_relation?.relation_level?.toString() ?: "0"
                false
            }
            // Icon steps: 1-2 give cp1 or friend1, 3 gives cp1 or friend2, 4 gives cp2 or friend2,
            // 5-6 give cp2 or friend3, and 7 or more give cp3 or friend3.
            when (micJson.mic_relation?.relation_level) {
                1, 2 -> {
                    findViewById<ImageView>(R.id.iv_mic_show_relation)
                        .setImageResource(if (isCpRelation) R.drawable.ic_live_mic_cp1 else R.drawable.ic_live_mic_friend1)
                }
                3 -> {
                    findViewById<ImageView>(R.id.iv_mic_show_relation)
                        .setImageResource(if (isCpRelation) R.drawable.ic_live_mic_cp1 else R.drawable.ic_live_mic_friend2)
                }
                4 -> {
                    findViewById<ImageView>(R.id.iv_mic_show_relation)
                        .setImageResource(if (isCpRelation) R.drawable.ic_live_mic_cp2 else R.drawable.ic_live_mic_friend2)
                }
                5, 6 -> {
                    findViewById<ImageView>(R.id.iv_mic_show_relation)
                        .setImageResource(if (isCpRelation) R.drawable.ic_live_mic_cp2 else R.drawable.ic_live_mic_friend3)
                }
                else -> {
                    findViewById<ImageView>(R.id.iv_mic_show_relation)
                        .setImageResource(if (isCpRelation) R.drawable.ic_live_mic_cp3 else R.drawable.ic_live_mic_friend3)
                }
            }
        } else {
            // GONE, unlike INVISIBLE, drops the badge from layout so it takes no space.
            findViewById<FrameLayout>(R.id.fl_mic_show_relation).visibility = GONE
        }
    }

}

/*
 * Shows a microphone seat's nickname and, when there is one, a relation badge, inside this
 * FrameLayout inflated from layout_microphone_nick_container. setData(MicJson) picks the name to
 * show and passes a privilege profile only from aristocracy level 5 up. It then either fills the
 * badge's text and icon or hides the badge. setData(String) shows a bare name and hides the badge.
 * Every setter looks its child views up by id on each call, so the layout must keep tv_mic_nick
 * and the relation ids.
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

class MicrophoneNickContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the seat from the last setData(MicJson) call; the String overload resets it to null.
     */
    private var micJson: MicJson? = null

    init {

        // Inflating straight into this view is what lets every findViewById below resolve.
        inflate(context, R.layout.layout_microphone_nick_container, this)

    }


    fun setTextSize(textSzie: Float) {
        // Forwards the size to the nickname layout's textSzie property.
        findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).textSzie = textSzie
    }

    /**
     * The name comes from the member first. A host seat falls back to the Host string; any other
     * seat falls back to micJson.empty, then to its position, so a seat at pos 3 with no member
     * and no empty text shows "3".
     */
    fun setData(micJson: MicJson, @ColorRes nameColorRes: Int = R.color.CB) {
        this.micJson = micJson
        val roomType = RoomInit.getRoomInstance()?.roomDetailJson?.room_info?.type
        if (micJson.isHost(roomType)) {
            val anchorDesc = BaseApplication.getAppContext().getString(R.string.Host)
            // Elvis binds tighter than <, so a missing level counts as 0; level 4 passes a null
            // profile, while level 5 passes live_privilege.profile.
            if (micJson.member?.aristocracy?.level ?: 0 < 5) {
                findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(
                    micJson.member?.name ?: anchorDesc, null, nameColorRes
                )
            } else
                findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(
                    micJson.member?.name ?: anchorDesc, micJson.member?.live_privilege?.profile, nameColorRes
                )
        } else {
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
        // The badge needs a seated member and a relation level above 0; any other case sets it to
        // GONE.
        if (micJson.member != null && micJson.mic_relation != null &&
            (micJson.mic_relation?.relation_level ?: 0) > 0) {
            findViewById<FrameLayout>(R.id.fl_mic_show_relation).visibility = VISIBLE

            // Both level texts are hidden first, so a text that was shown for the other relation
            // type on an earlier call does not stay visible.
            findViewById<FakeBoldTextView>(R.id.tv_mic_show_cp_relation).visibility = INVISIBLE
            findViewById<TextView>(R.id.tv_mic_show_relation).visibility = INVISIBLE

            // relation_type 10 puts the level in the bold cp text and selects cp icons; every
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
            // Levels map to icons in steps: 1-2 give cp1 or friend1, 3 gives cp1 or friend2, 4
            // gives cp2 or friend2, 5-6 give cp2 or friend3, and 7 or more give cp3 or friend3.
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
            findViewById<FrameLayout>(R.id.fl_mic_show_relation).visibility = GONE
        }
    }

    /**
     * Shows the given name with no profile and hides the badge, so no relation from an earlier
     * seat stays on screen.
     */
    fun setData(nickName: String, @ColorRes nameColorRes: Int = R.color.CB) {
        micJson = null
        findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(nickName, null, nameColorRes)
        findViewById<FrameLayout>(R.id.fl_mic_show_relation).visibility = GONE
    }

    fun setNameColor(@ColorRes nameColorRes: Int) {
        // Passes only the color, with a null name and profile; what those nulls do is decided by
        // UserGradeTextLayout.setNick.
        findViewById<UserGradeTextLayout>(R.id.tv_mic_nick).setNick(null, null, nameColorRes)
    }
}

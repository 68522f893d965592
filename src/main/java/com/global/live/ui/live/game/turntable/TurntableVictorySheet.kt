/*
 * Builds the roulette victory card and tags it with the victory sheet id, so TurntableGameUtils
 * can find an open one and skip opening a second. It then schedules its own dismissal after
 * victoryAnimatorTime, and performDismiss cancels that schedule when the sheet closes first.
 */
package com.global.live.ui.live.game.turntable

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.global.base.json.account.MemberJson
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.widget.user.AvatarView

/**
 * Winner of a roulette game with the coins won. It closes by itself after victoryAnimatorTime.
 */
internal class TurntableVictorySheet(activity: Activity, winUser: MemberJson, rewards: Long?) :
    TurntableBaseSheet(activity) {

    /**
     * Kept as one instance so that performDismiss can remove exactly this pending callback.
     */
    private val autoDismiss = Runnable { dismiss() }

    init {
        id = R.id.id_sheet_turntable_game_victory
        addText(18f).setText(R.string.Congrats)
        val size = UIUtils.dpToPx(64f)
        panel.addView(AvatarView(activity).apply { setAvatar(winUser) }, LinearLayout.LayoutParams(size, size))
        addText().text = winUser.name
        addText(12f).setText(R.string.in_Funny_Roulette)
        // A null or zero reward shows no coin line, so the card ends with the game name.
        if ((rewards ?: 0L) > 0) {
            addText().text = "+$rewards ${context.getString(R.string.Coins)}"
        }
        postDelayed(autoDismiss, TurntableGameUtils.victoryAnimatorTime)
    }

    override fun performDismiss() {
        removeCallbacks(autoDismiss)
        super.performDismiss()
    }
}

package com.global.live.ui.live.game.turntable

import android.app.Activity
import com.global.base.json.account.MemberJson
import com.global.base.json.live.TurntableInfoJson
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.bottomSheet.BaseParentSheet

/**
 * Timing of a roulette game (ms), shared by the room's drop-out bullets and the victory sheet.
 * After the countdown each round spins (animatorTime), rests on the member who drops out
 * (stayTime) and takes that member off the wheel; a whole round is allAnimatorTime.
 */
object TurntableGameUtils {
    const val countdownTime = 3000L
    const val animatorTime = 1000L
    const val stayTime = 500L
    const val allAnimatorTime = 2000L
    const val victoryAnimatorTime = 3000L

    /**
     * For a finished game (status 3 with a winner) whose rounds have all played, shows the victory
     * sheet and returns true. Returns false while the rounds are still playing, so the caller can
     * open the game sheet to watch them.
     */
    fun showVictorySheet(activity: Activity, info: TurntableInfoJson): Boolean {
        val winner = info.result?.win_user ?: return false
        if (info.status != 3) return false
        // Same end rule as the room's bullet playback: countdown plus one round per loser.
        val time = (info.elapsed_mil_sec ?: 0L) + System.currentTimeMillis() -
                RoomInstance.getInstance().turntableUpdateTime
        if (time - countdownTime - allAnimatorTime * ((info.join_users?.size ?: 0) - 2) < 0) return false
        showVictorySheet(activity, winner, info.rewards, info.mode)
        return true
    }

    /**
     * Shows the winner and the coins won; only one victory sheet is open at a time. The sheet is
     * the same for every create mode (1 start, 2 restart).
     */
    fun showVictorySheet(activity: Activity, winUser: MemberJson, rewards: Long?, @Suppress("UNUSED_PARAMETER") mode: Int?) {
        if (BaseParentSheet.getSheetView(activity, R.id.id_sheet_turntable_game_victory) != null) return
        TurntableVictorySheet(activity, winUser, rewards).showOption()
    }
}

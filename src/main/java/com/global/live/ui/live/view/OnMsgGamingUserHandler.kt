/*
 * Keeps the shared RoomViewInstance.gamingUser list in step with join-game messages, choosing the
 * update by action code. Any other action leaves the list untouched.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.JoinGameJson
import com.global.live.ui.live.RoomViewInstance

internal object OnMsgGamingUserHandler : (JoinGameJson) -> Unit {

    override fun invoke(msgJson: JoinGameJson) {
        when (msgJson.action) {
            // Actions 301 and 307 replace the list with the payload's players. If data or players
            // is null, an empty list is stored, not null. Action 305 sets the list to null.
            301, 307 -> RoomViewInstance.getInstance().gamingUser = msgJson.data?.players ?: ArrayList()
            305 -> RoomViewInstance.getInstance().gamingUser = null
        }
    }
}

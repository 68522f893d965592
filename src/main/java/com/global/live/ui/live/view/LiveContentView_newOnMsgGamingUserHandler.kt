/*
 * Keeps RoomViewInstance.gamingUser in step with game join messages by action code: 301 and 307
 * replace the list with the message's players, and 305 clears it.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.JoinGameJson
import com.global.live.ui.live.RoomViewInstance

internal object LiveContentView_newOnMsgGamingUserHandler : Function1<JoinGameJson, Unit> {
    override fun invoke(msgJson: JoinGameJson)  {
        val action = msgJson.action
        if (action == 301 || action == 307) {
            val instance = RoomViewInstance.instance
            var arrayList = msgJson.data?.players
            // Missing data or players gives an empty list, not null, so only action 305 sets null;
            // any other action leaves the list as it was.
            if (arrayList == null) {
                arrayList = java.util.ArrayList()
            }
            instance.gamingUser = arrayList
        } else if (action == 305) {
            RoomViewInstance.instance.gamingUser = null
        }
    }

}

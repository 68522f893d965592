/*
 * Clears the user's mood by setting the activity member's feeling to null and redrawing it with
 * setFeeling. It then logs a "state_update" click tagged type "end". The EmptyJson argument is
 * ignored.
 */
package com.global.live.ui.user

import com.global.base.json.EmptyJson
import com.global.base.json.account.MemberJson
import com.global.live.analytics.liveEvent

internal class EmptyMoodClickHandler(
        private val activity: UserDetails2Activity
) : ((EmptyJson?) -> Unit) {
    override fun invoke(json: EmptyJson?) {
        val member: MemberJson? = activity.memberJson
        member?.feeling = null
        activity.setFeeling()

        val props = HashMap<String, Any?>()
        props["type"] = "end"
        props["from"] = "mood_state_mypage"

        activity.liveEvent("click", "state_update", props)
    }
}

/*
 * Applies a chosen mood by storing the item as the member's feeling, redrawing it with setFeeling,
 * and logging a "state_update" click of type "change" with the mood id. A null memberJson skips
 * only the assignment; the redraw and the event still run.
 */
package com.global.live.ui.user

import com.global.base.json.account.MemberJson
import com.global.base.json.account.MoodDataJson
import com.global.live.analytics.liveEvent

internal class MoodItemClickHandler(
        private val activity: UserDetails2Activity
) : ((MoodDataJson?) -> Unit) {
    override fun invoke(item: MoodDataJson?) {
        val member: MemberJson? = activity.memberJson
        member?.feeling = item
        activity.setFeeling()
        val props = HashMap<String, Any?>()
        props["type"] = "change"
        props["from"] = "mood_state_mypage"
        props["mood_id"] = item?.id

        activity.liveEvent("click", "state_update", props)
    }
}

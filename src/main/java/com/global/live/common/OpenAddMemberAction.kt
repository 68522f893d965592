/*
 * Opens AddMemberActivity and passes on the family, chat group, origin, room, preselected members
 * and title as given.
 */
package com.global.live.common

import android.content.Context

import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.json.live.ChatGroupJson
import com.global.live.ui.group.activity.AddMemberActivity

import java.util.ArrayList

internal object OpenAddMemberAction :
    (Context, Long?, FamilyBaseInfoJson?, ChatGroupJson?, Int?, Long?, ArrayList<MemberJson>?, String?) -> Unit {
    override fun invoke(
        context: Context,
        familyId: Long?,
        family: FamilyBaseInfoJson?,
        chatGroup: ChatGroupJson?,
        from: Int?,
        roomId: Long?,
        selected: ArrayList<MemberJson>?,
        title: String?
    ) {
        // The ArrayList constructor copies the selected members into a list with nullable
        // elements, which is the form open takes. A null selection stays null.
        AddMemberActivity.open(context, familyId, family, chatGroup, from, roomId, selected?.let { ArrayList<MemberJson?>(it) }, title)
    }
}

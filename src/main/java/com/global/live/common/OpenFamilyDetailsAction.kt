/*
 * Opens FamilyDetailsActivity for a family. It passes the id, name, owner id and chat group id
 * straight through, and any of them may be null.
 */
package com.global.live.common

import android.content.Context

import com.global.live.ui.family.FamilyDetailsActivity

internal object OpenFamilyDetailsAction : (Context, Long?, String?, Long?, Long?) -> Unit {
    override fun invoke(
        context: Context,
        familyId: Long?,
        familyName: String?,
        ownerId: Long?,
        chat_group_id: Long?
    ) {
        FamilyDetailsActivity.open(context, familyId, familyName, ownerId, chat_group_id)
    }
}

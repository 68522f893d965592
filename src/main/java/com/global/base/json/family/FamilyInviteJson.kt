/*
 * Wraps one invite_card string, which is null when the field is absent.
 */
package com.global.base.json.family

data class FamilyInviteJson(
    var invite_card: String? = null
)

/*
 * Wraps a single icon string; MemberJson keeps a list of these in special_identity.
 */
package com.global.base.json.account

data class SpecialIdentifyJson(
    var icon: String? = null
)

/*
 * Holds an exp value, a reward_dur and a reward_icon string.
 */
package com.global.base.json.family

data class FamilyPointJson(
    var exp: Long? = null,
    var reward_dur: Long? = null,
    var reward_icon: String? = null
)

/*
 * An icon and tag pair, each nullable and null by default.
 */
package com.global.base.json.live

data class MissionRewardJson(
    var icon: String? = null,
    var tag: String? = null
)

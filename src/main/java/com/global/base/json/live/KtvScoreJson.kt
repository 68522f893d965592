/*
 * One score line: score_type, combo_times and count, each a nullable Int.
 */
package com.global.base.json.live

data class KtvScoreJson(
    var score_type: Int? = null,
    var combo_times: Int? = null,
    var count: Int? = null
)

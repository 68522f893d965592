/*
 * Keeps a strategy_letter string with Long kind and dur values, all nullable.
 */
package com.global.live.json

data class StrategyLetterJson(
    var strategy_letter: String? = null,
    var kind: Long? = null,
    var dur: Long? = null
)

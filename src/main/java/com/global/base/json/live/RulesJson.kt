/*
 * Holds rule and game description strings and a list of highlight strings.
 */
package com.global.base.json.live

data class RulesJson(
    var rule_desc: String? = null,
    var game_desc: String? = null,
    var rule_desc_highlight: List<String>? = null
)

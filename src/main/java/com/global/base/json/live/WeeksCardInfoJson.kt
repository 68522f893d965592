package com.global.base.json.live

data class WeeksCardInfoJson(
    var weeks_cards: List<WeekCardJson>? = null,
    var percent: String? = null,
    var sign_day: Int? = null,
    var total: Long? = null,
    var is_buy: Boolean? = null,
    var pop_window: WeeksCardPopJson? = null,
    var rules_list: List<WeeksCardRuleJson>? = null,
    var dollar: String? = null
)

/** One rule of the weekly card: a heading and its text. */
data class WeeksCardRuleJson(
    var title: String? = null,
    var content: String? = null
)

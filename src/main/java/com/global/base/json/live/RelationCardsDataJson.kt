/*
 * Holds a nullable list of relation cards plus offset and more values.
 */
package com.global.base.json.live

import androidx.annotation.Keep

@Keep
data class RelationCardsDataJson(
        var relation_cards: MutableList<RelationCardsJson>?,
        var offset: String,
        var more: Int
)

/*
 * Pairs a URL with a word; Moshi generates its JSON adapter at compile time.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileGuideGiftJson(
    var url: String? = null,
    var word: String? = null
)

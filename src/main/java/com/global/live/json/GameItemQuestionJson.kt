/*
 * Holds one question's id and text; both stay null until assigned.
 */
package com.global.live.json

data class GameItemQuestionJson(
    var id: Int? = null,
    var question: String? = null
)

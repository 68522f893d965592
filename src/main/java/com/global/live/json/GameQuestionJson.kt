/*
 * Wraps a list of GameItemQuestionJson entries; the list itself defaults to null.
 */
package com.global.live.json

import java.util.ArrayList

data class GameQuestionJson(
    var question_list: ArrayList<GameItemQuestionJson>? = null
)

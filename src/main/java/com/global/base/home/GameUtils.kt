/*
 * Maps a ludo rank division number to its badge drawable.
 */
package com.global.base.home

import com.global.base.R

object GameUtils {
    /**
     * Only divisions 1 through 6 have icons; null or any other value returns null.
     */
    fun getLudoRankDivisionIcon(division: Int?): Int? = when (division) {
        1 -> R.drawable.ic_ludo_grade_one
        2 -> R.drawable.ic_ludo_grade_two
        3 -> R.drawable.ic_ludo_grade_three
        4 -> R.drawable.ic_ludo_grade_four
        5 -> R.drawable.ic_ludo_grade_five
        6 -> R.drawable.ic_ludo_grade_six
        else -> null
    }
}

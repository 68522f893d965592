/*
 * Maps one decimal digit to its image in one of five drawable sets: gift batter, family medal, ktv
 * scoring settle, lucky and cp. The cp set also has a fixed ic_cp_percent image. Each mapper names
 * 1 through 9 explicitly and sends every other value, including 0, negatives and numbers of 10 or
 * more, to that set's zero image. A multi-digit number must therefore be split into digits, with
 * one call per digit.
 */
package com.global.live.room.utils

import com.global.live.room.R

object LiveUtils {

    /**
     * Fixed request code, so a result handler can recognise this request by comparing against 101.
     */
    const val chatPicRequestCode = 101

    /**
     * For example, getImg(7) returns ic_gift_batter_7, while getImg(12) and getImg(-3) both fall
     * through to ic_gift_batter_0.
     */
    fun getImg(num: Int): Int {
        return when (num) {
            1 -> R.drawable.ic_gift_batter_1
            2 -> R.drawable.ic_gift_batter_2
            3 -> R.drawable.ic_gift_batter_3
            4 -> R.drawable.ic_gift_batter_4
            5 -> R.drawable.ic_gift_batter_5
            6 -> R.drawable.ic_gift_batter_6
            7 -> R.drawable.ic_gift_batter_7
            8 -> R.drawable.ic_gift_batter_8
            9 -> R.drawable.ic_gift_batter_9
            else -> R.drawable.ic_gift_batter_0
        }
    }

    fun getFamilyImg(num: Int): Int {
        return when (num) {
            1 -> R.drawable.ic_family_medal_1
            2 -> R.drawable.ic_family_medal_2
            3 -> R.drawable.ic_family_medal_3
            4 -> R.drawable.ic_family_medal_4
            5 -> R.drawable.ic_family_medal_5
            6 -> R.drawable.ic_family_medal_6
            7 -> R.drawable.ic_family_medal_7
            8 -> R.drawable.ic_family_medal_8
            9 -> R.drawable.ic_family_medal_9
            else -> R.drawable.ic_family_medal_0
        }
    }

    /**
     * Returns ic_ktv_scoring_settle digit images, with the same 1 to 9 and zero fallback rule as
     * getImg.
     */
    fun getComboTime(num: Int): Int {
        return when (num) {
            1 -> R.drawable.ic_ktv_scoring_settle_1
            2 -> R.drawable.ic_ktv_scoring_settle_2
            3 -> R.drawable.ic_ktv_scoring_settle_3
            4 -> R.drawable.ic_ktv_scoring_settle_4
            5 -> R.drawable.ic_ktv_scoring_settle_5
            6 -> R.drawable.ic_ktv_scoring_settle_6
            7 -> R.drawable.ic_ktv_scoring_settle_7
            8 -> R.drawable.ic_ktv_scoring_settle_8
            9 -> R.drawable.ic_ktv_scoring_settle_9
            else -> R.drawable.ic_ktv_scoring_settle_0
        }
    }

    /**
     * The image names spell digits as words, with ic_lucky_fifth for 5. Any value outside 1..9
     * gives ic_lucky_zero.
     */
    fun getLuckyWinCount(num: Int): Int {
        return when (num) {
            1 -> R.drawable.ic_lucky_one
            2 -> R.drawable.ic_lucky_two
            3 -> R.drawable.ic_lucky_three
            4 -> R.drawable.ic_lucky_four
            5 -> R.drawable.ic_lucky_fifth
            6 -> R.drawable.ic_lucky_six
            7 -> R.drawable.ic_lucky_seven
            8 -> R.drawable.ic_lucky_eight
            9 -> R.drawable.ic_lucky_nine
            else -> R.drawable.ic_lucky_zero
        }
    }

    /**
     * Same digit rule, using ic_cp_one through ic_cp_nine and ic_cp_zero.
     */
    fun getCpCount(num: Int): Int {
        return when (num) {
            1 -> R.drawable.ic_cp_one
            2 -> R.drawable.ic_cp_two
            3 -> R.drawable.ic_cp_three
            4 -> R.drawable.ic_cp_four
            5 -> R.drawable.ic_cp_five
            6 -> R.drawable.ic_cp_six
            7 -> R.drawable.ic_cp_seven
            8 -> R.drawable.ic_cp_eight
            9 -> R.drawable.ic_cp_nine
            else -> R.drawable.ic_cp_zero
        }
    }


    /**
     * Takes no argument and always returns the same cp-set image.
     */
    fun getCpPercent():Int = R.drawable.ic_cp_percent
}

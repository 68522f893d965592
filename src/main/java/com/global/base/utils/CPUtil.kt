/*
 * Maps a RelationJson to drawable ids for relation cards and avatar backgrounds. Type 1 picks the
 * cp set and any other type picks the bro set. The level picks the image within that set. A null
 * relation, type or level falls back to 1, and out-of-range levels are clamped instead of indexing
 * out of bounds.
 */
package com.global.base.utils

import com.global.base.R
import com.global.base.json.live.RelationJson

object CPUtil {

    /**
     * Six entries in level order, so level n is read at index n - 1. getCpBg reads this with
     * levels 1 to 6 only.
     */
    val CP_LEVEL_BIG = intArrayOf(
        R.drawable.ic_habi_cp_card_level_big_1,
        R.drawable.ic_habi_cp_card_level_big_2,
        R.drawable.ic_habi_cp_card_level_big_3,
        R.drawable.ic_habi_cp_card_level_big_4,
        R.drawable.ic_habi_cp_card_level_big_5,
        R.drawable.ic_habi_cp_card_level_big_6
    )

    val BRO_LEVEL_BIG = intArrayOf(
        R.drawable.ic_habi_bro_card_level_big_1,
        R.drawable.ic_habi_bro_card_level_big_2,
        R.drawable.ic_habi_bro_card_level_big_3,
        R.drawable.ic_habi_bro_card_level_big_4,
        R.drawable.ic_habi_bro_card_level_big_5,
        R.drawable.ic_habi_bro_card_level_big_6
    )

    /**
     * Same layout as the big arrays: level n is at index n - 1, and getCpBgSmall reads it only for
     * levels 1 to 6.
     */
    val CP_LEVEL_SMALL = intArrayOf(
        R.drawable.ic_habi_cp_card_level_1,
        R.drawable.ic_habi_cp_card_level_2,
        R.drawable.ic_habi_cp_card_level_3,
        R.drawable.ic_habi_cp_card_level_4,
        R.drawable.ic_habi_cp_card_level_5,
        R.drawable.ic_habi_cp_card_level_6
    )

    val BRO_LEVEL_SMALL = intArrayOf(
        R.drawable.ic_habi_bro_card_level_1,
        R.drawable.ic_habi_bro_card_level_2,
        R.drawable.ic_habi_bro_card_level_3,
        R.drawable.ic_habi_bro_card_level_4,
        R.drawable.ic_habi_bro_card_level_5,
        R.drawable.ic_habi_bro_card_level_6
    )

    val CP_AVATAR_BG = intArrayOf(
        R.drawable.ic_habi_cp_avatar1,
        R.drawable.ic_habi_cp_avatar2,
        R.drawable.ic_habi_cp_avatar3
    )

    val BRO_AVATAR_BG = intArrayOf(
        R.drawable.ic_habi_bro_avatar1,
        R.drawable.ic_habi_bro_avatar2,
        R.drawable.ic_habi_bro_avatar3
    )

    /**
     * 获取较大版本的CP特效或兄弟特效背景图
     */
    fun getCpBg(relationJson: RelationJson?): Int {
        // A null relationJson, or a null type or level, is treated as type 1, level 1. So null
        // gives the first cp image.
        val type = relationJson?.type ?: 1
        val level = relationJson?.level ?: 1

        // Only the exact value 1 selects cp. Any other type, such as 0 or 2, falls through to the
        // bro images.
        if (type == 1) {
            //cp
            return if (level <= 0) {
                // Zero and negative levels clamp to the first image. This keeps level - 1 from
                // going below index 0.
                R.drawable.ic_habi_cp_card_level_big_1
            } else if (level < 7) {
                // Example: level 3 reads index 2, the third entry, ic_habi_cp_card_level_big_3.
                CP_LEVEL_BIG[level - 1]
            } else {
                // Levels 7 and above clamp to the level-6 image, which is the last array entry.
                R.drawable.ic_habi_cp_card_level_big_6
            }
        } else {
            //bro
            return if (level <= 0) {
                R.drawable.ic_habi_bro_card_level_big_1
            } else if (level < 7) {
                BRO_LEVEL_BIG[level - 1]
            } else {
                R.drawable.ic_habi_bro_card_level_big_6
            }
        }
    }

    /**
     * 获取较小版本的CP特效或兄弟特效背景图
     */
    fun getCpBgSmall(relationJson: RelationJson?): Int {
        // Same defaults and clamping as getCpBg, but it picks from the small arrays. For example,
        // type 2 with level 9 gives ic_habi_bro_card_level_6.
        val type = relationJson?.type ?: 1
        val level = relationJson?.level ?: 1

        if (type == 1) {
            //cp
            return if (level <= 0) {
                R.drawable.ic_habi_cp_card_level_1
            } else {
                if (level < 7) {
                    // Example: level 1 reads index 0, ic_habi_cp_card_level_1.
                    CP_LEVEL_SMALL[level - 1]
                } else {
                    R.drawable.ic_habi_cp_card_level_6
                }
            }

        } else {
            //bro
            return if (level <= 0) {
                R.drawable.ic_habi_bro_card_level_1
            } else {
                if (level < 7) {
                    BRO_LEVEL_SMALL[level - 1]
                } else {
                    R.drawable.ic_habi_bro_card_level_6
                }
            }
        }
    }

    /**
     * 获取CP或兄弟头像背景
     */
    fun getAvatarBg(relationJson: RelationJson?): Int {
        // Same null defaults as getCpBg, so a null relationJson lands in the first cp avatar tier.
        val type = relationJson?.type ?: 1
        val level = relationJson?.level ?: 1

        // Levels map in pairs: 2 or less (including 0 and negatives) gets the first background,
        // 3–4 the second, and 5 and up the third.
        if (type == 1) {
            //cp
            if (level <= 2) {
                return R.drawable.ic_habi_cp_avatar1
            } else if (level <= 4) {
                return R.drawable.ic_habi_cp_avatar2
            } else {
                return R.drawable.ic_habi_cp_avatar3
            }
        } else {
            //bro
            if (level <= 2) {
                return R.drawable.ic_habi_bro_avatar1
            } else if (level <= 4) {
                return R.drawable.ic_habi_bro_avatar2
            } else {
                return R.drawable.ic_habi_bro_avatar3
            }
        }
    }

}

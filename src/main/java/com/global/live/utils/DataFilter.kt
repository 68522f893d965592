/*
 * Filters gift lists in place by removing entries by level, type flags or status; a null list is
 * left untouched.
 */
package com.global.live.utils

import com.global.base.json.live.GiftJson

object DataFilter {
    fun filterGiftSheet(giftList: ArrayList<GiftJson>?) {
         if (giftList == null) return
          // A null level counts as 3 and is kept; for example, level 2 is removed, and level 3 is
          // kept unless pk_type or blind_box is true.
          giftList.removeIf { gift: GiftJson -> (gift.level ?: 3)< 3||gift.pk_type == true||gift.blind_box == true }
    }

    fun filterShowGift(giftList: ArrayList<GiftJson>?) {
         if (giftList == null) return
          giftList.removeIf { gift: GiftJson -> gift.status == 0}
    }
}

/*
 * Plain data holder pairing the ab_date flag with the remain_cnt count.
 */
package com.global.base.json.live

data class BeckoningJson(
    var ab_date: Boolean,
    var remain_cnt: Int
)

/*
 * Holds one tab; tab_id and curKindId default to zero, other fields are nullable.
 */
package com.global.base.json.live

data class TabJson(
    var tab_id: Int = 0,
    var name: String ?,
    var tab_type: Int ?,
    var list :ArrayList<KindJson>?,
    var curKindId: Int = 0,
    var url: String?
)

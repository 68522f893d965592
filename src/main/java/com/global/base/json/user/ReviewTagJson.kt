/*
 * Holds a review tag's count, name, id and whether it is selected.
 */
package com.global.base.json.user

data class ReviewTagJson(
    var cnt: Int? = null,
    var name: String? = null,
    var id: Long? = null,
    var isSelect: Boolean? = null
)

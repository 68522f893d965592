package com.global.base.json

/**
 * A page of items of type T; offset is the cursor for the next page and more tells whether there
 * is one.
 */
data class BaseDataJson3<T>(
    var list: ArrayList<T>? = null,
    var more: Boolean? = null,
    var offset: String? = null
)

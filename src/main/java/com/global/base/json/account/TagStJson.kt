/*
 * Wraps a single name string and has no other fields or behaviour.
 */
package com.global.base.json.account

data class TagStJson(
    var name: String? = null
)

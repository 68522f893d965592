/*
 * Holds a list of strings that starts empty rather than null.
 */
package com.global.base.json.live

data class FamilyProfileJson(
    var list: ArrayList<String> = ArrayList()
)

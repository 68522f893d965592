/*
 * Holds a nullable is_white flag and an id, both defaulting to null.
 */
package com.global.base.json

data class PrivilegeSettingJson(
    val is_white: Boolean? = null,
    val id: Int? = null,
)

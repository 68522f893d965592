/*
 * Holds a single optional deep_link string, which is null by default.
 */
package com.global.base.json

data class ClosePageJson(var deep_link: String? = null)

/*
 * Wraps one optional content string, which is null by default.
 */
package com.global.base.json.live

data class ContentJson(var content: String? = null)

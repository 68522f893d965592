/*
 * Wraps one nullable icon URL that every constructor call must pass.
 */
package com.global.base.json.live

data class IconJson(var icon_url: String?)

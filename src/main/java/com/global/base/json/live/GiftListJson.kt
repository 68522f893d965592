/*
 * Wraps a nullable ArrayList of GiftJson; list has no default value.
 */
package com.global.base.json.live

data class GiftListJson(var list: ArrayList<GiftJson>?)

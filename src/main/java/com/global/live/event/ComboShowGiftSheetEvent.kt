/*
 * Event holding a mutable showLuck flag plus read-only mid and from values.
 */
package com.global.live.event

class ComboShowGiftSheetEvent(var showLuck: Boolean = false, val mid: Long = 0, val from: String = "") {
}

/*
 * Returns a new array of the three fixed tab labels on each call.
 */
package com.global.live.ui

internal object TabsTextProvider : (() -> Array<String>) {

    override fun invoke(): Array<String> = arrayOf("PARTY", "MESSAGE", "ME")
}

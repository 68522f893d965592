/*
 * Empty marker event with no fields; only its type is meaningful.
 */
package com.global.live.ui.live.event

class FoldGameEvent

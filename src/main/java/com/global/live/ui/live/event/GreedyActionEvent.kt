package com.global.live.ui.live.event

/**
 * An action in the greedy game sheet: 1 opened, 2 closed.
 */
class GreedyActionEvent(val action: Int)

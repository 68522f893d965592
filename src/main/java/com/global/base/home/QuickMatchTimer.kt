package com.global.base.home

/**
 * Reloads the quick-match card every WAITTIME ms while posted on the view.
 */
class QuickMatchTimer(private val view: HomePageQuickMatchView) : Runnable {
    override fun run() {
        view.getData()
        view.removeCallbacks(this)
        view.postDelayed(this, HomePageQuickMatchView.WAITTIME)
    }
}

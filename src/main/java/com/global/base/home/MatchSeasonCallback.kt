package com.global.base.home

import com.global.base.json.game.NewSeasonInfoJson

/**
 * After the season sheets opened from the quick-match card: go on to the match.
 */
class MatchSeasonCallback(private val view: HomePageQuickMatchView) : (NewSeasonInfoJson) -> Unit {
    override fun invoke(info: NewSeasonInfoJson) {
        view.showNewSeason(info)
    }
}

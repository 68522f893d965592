package com.global.base.home

import com.global.base.json.game.NewSeasonInfoJson

/**
 * After the season sheets opened from the game tab: show the new season.
 */
class GameTabSeasonCallback(private val view: HomePageQuickMatchView) : (NewSeasonInfoJson) -> Unit {
    override fun invoke(info: NewSeasonInfoJson) {
        view.showNewSeason1(info)
    }
}

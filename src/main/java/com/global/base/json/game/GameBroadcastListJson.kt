package com.global.base.json.game

import java.util.ArrayList

/**
 * 游戏喇叭
 */
data class GameBroadcastListJson( var list : ArrayList<GameBroadcastJson>? = null )

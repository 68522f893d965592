package com.global.base.json.game

/**
 * 游戏喇叭
 */
data class GameBroadcastJson( var mid : Long? = null, var user_avatar : String?, var user_name : String?, var game_type : Int?,
                         var luck_gift_id : Long? , var luck_gift_icon : String? , var luck_gift_multiple : Int?,
                         var coin : Int?, var game_id : Int?,  var  game_name : String? ,var icon : String?,
                         var jump_url : String)

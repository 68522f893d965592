package com.global.base.json.game

/**
 *
 * 匹配成功对象
 *
 */
data class GameMatchJson( var room_id : Long? = null , var need_currency_count : Int? = null
                    , var scheme : String?= null, var content  : String? = null)

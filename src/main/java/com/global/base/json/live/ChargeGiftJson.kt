/*
 * Holds one gift entry: a nullable Int type and five nullable strings, all defaulting to null.
 */
package com.global.base.json.live

data class ChargeGiftJson(
var type:Int?=null,
        var name:String?=null,
        var reward_desc:String?=null,
        var icon:String?=null,
        var background_icon:String?=null,
     var coin_icon:String?=null) {


}

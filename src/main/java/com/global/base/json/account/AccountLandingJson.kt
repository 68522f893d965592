/*
 * Holds optional landing targets: two deeplink strings plus main tab and kind ids, all null by
 * default.
 */
package com.global.base.json.account

data class AccountLandingJson (
    var deeplink                  : String? = null,  //落地deeplink
    var pro_deeplink              : String? = null,
    var main_tab_id               : Int?    = null,  //落地后的主跳转ID
    var main_kind_id              : Int?    = null //落地后的主跳转子跳转ID
)

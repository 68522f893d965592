/*
 * Holds a price, an original price and a nullable list of gift entries.
 */
package com.global.base.json.live

import java.util.ArrayList

data class ChargeGiftItemJson(
  var pri_list:ArrayList<ChargeGiftJson>?=null,
        var price:String?=null,
      var original_price:String?=null) {

}

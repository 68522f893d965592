/*
 * Holds optional first-charge offer data: show and pop-up flags, countdown, link, free count,
 * description and gift items, all defaulting to null.
 */
package com.global.base.json.live

import java.util.ArrayList

data class NewFirstChargeJson(
  var is_show: Boolean? = null,
  var count_down: Long? = null,
  var link_url: String? = null,
  var is_pop_up: Boolean? = null,
  var is_put_new_user: Boolean? = null,
  var send_freenum: Int? = null,
  var desc: String? = null,
  var list: ArrayList<ChargeGiftItemJson>? = null,
)

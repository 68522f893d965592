/*
 * Holds an optional list of URL strings and an optional status.
 */
package com.global.base.json.live

import java.util.ArrayList

data class CheckImageJson(var urls: ArrayList<String>?=null,
                          var status: Int?=null)

/*
 * Pairs an optional list of FaceBookMemberJson entries with a raw JSONObject login_data, which has
 * no default.
 */
package com.global.base.json.account

import java.util.ArrayList
import org.json.JSONObject

data class FaceBookBaseMemberJson (var list: ArrayList<FaceBookMemberJson>? = null,
                                   var login_data: JSONObject?){
}

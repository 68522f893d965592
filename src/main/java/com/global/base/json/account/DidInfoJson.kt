/*
 * Holds did, source, model, use, status and login_timestamp, each nullable and defaulting to null.
 */
package com.global.base.json.account

data class DidInfoJson(
    var did: String? = null,
    var source: String? = null,
    var model: String? = null,
    var use: Boolean? = null,
    var status: Int? = null,
    var login_timestamp: Long? = null,
) {

}

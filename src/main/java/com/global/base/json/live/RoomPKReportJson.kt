/*
 * Holds a PK invite id and an action code, both nullable and null by default.
 */
package com.global.base.json.live

data class RoomPKReportJson(
    var invite_id:Int? = null,
    var action:Int ?= null
)

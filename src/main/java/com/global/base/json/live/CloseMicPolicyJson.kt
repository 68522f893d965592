/*
 * Holds five optional settings, all null by default: three Int fields and two Long fields.
 */
package com.global.base.json.live

data class CloseMicPolicyJson(var auto_close_enabled: Int? = null,
                              var after_disconnected: Long?= null,
                              var req_failed_counter: Int? = null,
                              var req_failed_duration: Long? = null,
                              var reconnect_enabled: Int? = null)

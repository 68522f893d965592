/*
 * Holds a voice clip's id, URL and duration.
 */
package com.global.base.json.post

data class VoiceFeedJson(
    var voice_id: Long? = null,
    var voice_url: String? = null,
    var duration: Long? = null
)

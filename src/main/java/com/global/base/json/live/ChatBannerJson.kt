/*
 * Plain data class of a whitelist flag and two optional URL strings, all defaulting to null.
 */
package com.global.base.json.live

data class ChatBannerJson(var is_whitelist: Boolean? = null,
                           var banner_url: String? = null,
                           var task_url: String? = null)

/*
 * Moshi model with a nullable type code and nullable content text.
 */
package com.global.base.json

import com.squareup.moshi.JsonClass

/**
 * Asks Moshi codegen for an adapter, which is DialogItemJsonJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class DialogItemJson(var type: Int?, var content: String?)

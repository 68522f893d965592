/*
 * Holds a single nullable content string, the whole of this model.
 */
package com.global.base.json.live

import androidx.annotation.Keep

@Keep
data class RelationHandleJson(
        var content: String?
)

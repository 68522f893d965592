/*
 * Holds a nullable ArrayList of SplashJson, with no default and no @JsonClass annotation.
 */
package com.global.base.json.live

import java.util.ArrayList

data class SplashDataJson(
        var list: ArrayList<SplashJson>?
)

/*
 * Wraps a nullable, mutable list of PkMemberJson entries.
 */
package com.global.base.json.live

import java.util.ArrayList

data  class PkMemberDataJson(
        var list: ArrayList< PkMemberJson>?
)

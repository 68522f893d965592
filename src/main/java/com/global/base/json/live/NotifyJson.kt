/*
 * One entry with kind, title, desc, cover, cover_title and link, the numbers fid, cid and ct, an
 * is_del_comment flag and an atted_user member; all nullable.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson

data class NotifyJson(
    var kind: Int? = null,
    var title: String? = null,
    var desc: String? = null,
    var cover: String? = null,
    var cover_title: String? = null,
    var link: String? = null,
    var fid: Long? = null,
    var cid: Long? = null,
    var ct: Long? = null,
    var is_del_comment: Boolean? = null,
    var atted_user: MemberJson? = null
)

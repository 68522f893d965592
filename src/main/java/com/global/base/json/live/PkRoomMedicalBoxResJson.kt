/*
 * A res code, a medical_user member and two LanguageJson texts, all nullable.
 */
package com.global.base.json.live

data class PkRoomMedicalBoxResJson(
    var res: Int? = null,
    var medical_user: PkRoomMemberJson? = null,
    var content: LanguageJson? = null,
    var res_content: LanguageJson? = null
)

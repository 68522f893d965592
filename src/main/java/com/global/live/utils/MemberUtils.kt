package com.global.live.utils

import com.global.base.json.account.MemberJson
import java.lang.reflect.Modifier

object MemberUtils {

    /**
     * Copies every field that source has (non-null) into target, keeping target's other values.
     */
    @JvmStatic
    fun updateMember(target: MemberJson, source: MemberJson?) {
        source ?: return
        var cls: Class<*>? = MemberJson::class.java
        while (cls != null && cls != Any::class.java) {
            for (field in cls.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || Modifier.isFinal(field.modifiers)) continue
                field.isAccessible = true
                val value = field.get(source) ?: continue
                field.set(target, value)
            }
            cls = cls.superclass
        }
    }

    /**
     * Brings the profile fields of member up to date from the signed-in account.
     */
    @JvmStatic
    fun updateMemberDesc(member: MemberJson, account: MemberJson?) {
        updateMember(member, account)
    }
}

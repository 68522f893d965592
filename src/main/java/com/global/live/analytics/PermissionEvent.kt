package com.global.live.analytics

/**
 * Reports permissions the user refused.
 */
object PermissionEvent {

    /**
     * @param type where the permissions were asked for: 1 sign-up, 2 room, 3 chat, 5 web and
     * feedback
     */
    @JvmStatic
    fun report(type: Int, permissions: List<String>?) {
        liveEvent("permission", "denied", hashMapOf<String, Any>("type" to type, "permissions" to permissions.orEmpty().joinToString(",")))
    }
}

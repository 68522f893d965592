/*
 * Sets isFirstConfig on AppController.instance; when no instance exists, the call does nothing.
 */
package com.global.live.common

internal object SetFirstConfigAction : (Boolean) -> Unit {
    override fun invoke(isFirstConfig: Boolean) {
        AppController.instance?.let {
            it.isFirstConfig = isFirstConfig
        }
    }
}

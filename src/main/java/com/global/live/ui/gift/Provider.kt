package com.global.live.ui.gift

/**
 * Hands out one shared instance per class (created with its no-argument constructor on first
 * use), e.g. the api objects of the gift panel.
 */
object Provider {
    private val instances = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> get(clazz: Class<T>): T {
        return instances.getOrPut(clazz) { clazz.getDeclaredConstructor().newInstance() } as T
    }
}

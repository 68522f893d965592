/*
 * A lazily created singleton caches one Typeface per style int in a SparseArray.
 */
package com.global.base.utils

import android.graphics.Typeface
import android.util.SparseArray

/**
 * Shared typefaces by style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC), created once.
 */
class TypeFaceInstances private constructor() {
    private val typefaces = SparseArray<Typeface>()

    fun getTypeface(style: Int): Typeface {
        // A miss creates the face from Typeface.DEFAULT and stores it, so later calls get the same
        // object.
        return typefaces.get(style) ?: Typeface.create(Typeface.DEFAULT, style).also { typefaces.put(style, it) }
    }

    companion object {
        private val instance by lazy { TypeFaceInstances() }

        @JvmStatic
        fun getInstances(): TypeFaceInstances = instance
    }
}

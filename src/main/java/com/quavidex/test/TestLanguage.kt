package com.quavidex.test

import android.content.Context

object TestLanguage {

    /**
     * The translation check list of a language ("ta", "te" ...) as a JSON array, read from the
     * asset test_language/<language>.json; "[]" when there is none.
     */
    @JvmStatic
    fun getFanyi(context: Context, language: String?): String {
        return try {
            context.assets.open("test_language/$language.json").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            "[]"
        }
    }
}

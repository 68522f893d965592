/*
 * Holds language test data: nested string rows and two entry lists.
 */
package com.global.live.ui.test

data class TestLanguageDataJson(
    var list: ArrayList<ArrayList<String>>? = null,
    var ta_list: ArrayList<TestLanguageJson>? = null,
    var te_list: ArrayList<TestLanguageJson>? = null
)

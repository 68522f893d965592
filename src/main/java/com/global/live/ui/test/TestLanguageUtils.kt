/*
 * Parses a JSON string into TestLanguageDataJson and, for each row of its list, keeps the first
 * entry plus whichever remaining entry has the widest text at size 15f. Rows whose widest entry
 * sits at column 10 or 11 are also copied into two separate lists, and all three lists are
 * serialized back into a JSON string.
 */
package com.global.live.ui.test

import com.global.base.utils.DrawTextUtils
import com.global.base.utils.moshi.MoshiUtils
import com.solvevio.json.JSON

object TestLanguageUtils {

    fun getLangJson(json:String):String{

        // If parsing gives null, the let block is skipped and three empty lists are serialized.
        val data = MoshiUtils.parseObject(json, TestLanguageDataJson::class.java)

        val dataSource = ArrayList<ArrayList<String>>()

        val taList = ArrayList<TestLanguageJson>()
        val teList = ArrayList<TestLanguageJson>()

        data?.let {

            for ((index,langList) in it.list?.withIndex() ?: emptyList()) {
                // A row with only its first entry adds an empty string as its widest text and
                // keeps maxIndex 0.
                var maxText = ""
                var maxSize = 0f
                var maxIndex  = 0
                val lanResultList  = ArrayList<String>()
                for ((langIndex,source) in langList.withIndex()) {
                    if (langIndex == 0){
                        lanResultList.add(source)
                        continue
                    }
                    val size = DrawTextUtils.getTextWidth(source,15f)
                    // The >= lets later columns win ties: widths 40, 55, 55 in columns 1, 2, 3
                    // pick column 3.
                    if (size>=maxSize){
                        maxSize = size
                        maxText = source
                        maxIndex = langIndex
                    }
                }
                lanResultList.add(maxText)
                dataSource.add(lanResultList)

                // A row reaching this branch has at least 11 entries, so indexes 1, 8 and 10 exist
                // but 11 may not, hence getOrElse; index is the zero-based row position plus 2, so
                // the first row gets 2.
                if (maxIndex == 10){
                    taList.add(
                        TestLanguageJson(
                            key = lanResultList[0],
                            index = index+2,
                            en = langList[1],
                            zh = langList[8],
                            ta = langList[10],
                            te = langList.getOrElse(11) { "" }
                        )
                    )
                }
                // Here column 11 was the widest, so langList[11] exists.
                if (maxIndex == 11){
                    teList.add(
                        TestLanguageJson(
                            key = lanResultList[0],
                            index = index+2,
                            en = langList[1],
                            zh = langList[8],
                            ta = langList[10],
                            te = langList[11]
                        )
                    )
                }


            }

        }
       return JSON.toJSONString(TestLanguageDataJson(dataSource,taList, teList))
    }
}

/*
 * Reads and writes MatchDataJson through Moshi, mapping the keys img_list, msg_list, remain_cnt
 * and msg_matching_list to its four constructor parameters. fromJson walks the object once and
 * fills locals through the shared list adapter and the int adapter. Only remain_cnt is tracked in
 * mask0, which decides between a direct constructor call and the cached Kotlin default-argument
 * constructor. toJson writes the four keys back in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MatchDataJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MatchDataJson>() {
    /**
     * selectName returns each key's index here, so msg_matching_list is case 3 even though
     * remain_cnt is the third constructor parameter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("img_list", "msg_list", "remain_cnt", "msg_matching_list")
    /**
     * A single adapter instance serves all three string-list fields in both directions.
     */
    private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java), emptySet(), "img_list")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "remain_cnt")

    /**
     * Filled lazily on the first object that lacks remain_cnt; a concurrent first call only
     * repeats the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MatchDataJson>? = null

    override fun toString(): String {
        // The capacity 35 is the exact length: 21 for the prefix, 13 for the name and 1 for the
        // parenthesis.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("MatchDataJson").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): MatchDataJson? {
        var imgList: ArrayList<String>? = null
        var msgList: ArrayList<String>? = null
        var msgMatching: ArrayList<String>? = null
        // Zero is only a placeholder, because an absent key sends construction down the mask path.
        var remain_cnt: Int = 0
        // Each cleared bit marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    imgList = nullableArrayListOfStringAdapter.fromJson(reader)
                }
                1 -> {
                    msgList = nullableArrayListOfStringAdapter.fromJson(reader)
                }
                2 -> {
                    // A JSON null for the count is rejected with a message that names the key,
                    // instead of becoming 0.
                    remain_cnt = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remain_cnt", "remain_cnt", reader)
                    // Bit 2 (0x4) corresponds to the third constructor parameter, remain_cnt.
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    msgMatching = nullableArrayListOfStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // With remain_cnt present, mask0 is -1 with bit 2 cleared, which is 0xFFFFFFFB. If the key
        // is missing, mask0 stays -1 and the reflective branch runs.
        if (mask0 == 0xFFFFFFFB.toInt()) {
            return MatchDataJson(imgList, msgList, remain_cnt, msgMatching)
        } else {
            // Missing values fall back to the Kotlin defaults via the synthetic constructor
            val localConstructor: Constructor<MatchDataJson>? = constructorRef ?:
                MatchDataJson::class.java.getDeclaredConstructor(ArrayList::class.java, ArrayList::class.java, Int::class.javaPrimitiveType, ArrayList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { constructorRef = it }

            // Arguments follow the synthetic signature: the four values, then the int mask, then
            // null for the marker parameter.
            return localConstructor!!.newInstance(imgList, msgList, remain_cnt, msgMatching, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MatchDataJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("img_list")
        nullableArrayListOfStringAdapter.toJson(writer, value_.img_list)
        writer.name("msg_list")
        nullableArrayListOfStringAdapter.toJson(writer, value_.msg_list)
        writer.name("remain_cnt")
        intAdapter.toJson(writer, value_.remain_cnt)
        writer.name("msg_matching_list")
        nullableArrayListOfStringAdapter.toJson(writer, value_.msg_matching_list)
        writer.endObject()
    }
}

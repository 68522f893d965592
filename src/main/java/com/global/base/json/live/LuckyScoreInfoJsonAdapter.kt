/*
 * Converts between JSON objects and LuckyScoreInfo using Moshi, treating all four integer keys as
 * required and non-null. fromJson fills a local per key as it appears, rejecting a JSON null on
 * the spot. After the object closes, it fails on any key that never appeared, so no defaults or
 * reflective constructor are involved. toJson writes the four values back in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LuckyScoreInfoJsonAdapter(
        moshi: Moshi
) : JsonAdapter<LuckyScoreInfo>() {

    /**
     * The index selectName returns follows this order and selects the matching when branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cur_score",
            "target_score",
            "reveal_times",
            "reveal_odd")

    /**
     * A single non-null Int adapter serves all four keys.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "cur_score")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LuckyScoreInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): LuckyScoreInfo? {
        // Null here means the key has not been seen yet, which the constructor call turns into a
        // missing-property error.
        var curScore: Int? = null
        var targetScore: Int? = null
        var revealTimes: Int? = null
        var revealOdd: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    curScore = intAdapter.fromJson(reader)
                    // A JSON null fails immediately with unexpectedNull, which is kept apart from
                    // an absent key reported after endObject.
                    if (curScore == null) {
                        throw Util.unexpectedNull("cur_score", "cur_score", reader)
                    }
                }
                1 -> {
                    targetScore = intAdapter.fromJson(reader)
                    if (targetScore == null) {
                        throw Util.unexpectedNull("target_score", "target_score", reader)
                    }
                }
                2 -> {
                    revealTimes = intAdapter.fromJson(reader)
                    if (revealTimes == null) {
                        throw Util.unexpectedNull("reveal_times", "reveal_times", reader)
                    }
                }
                3 -> {
                    revealOdd = intAdapter.fromJson(reader)
                    if (revealOdd == null) {
                        throw Util.unexpectedNull("reveal_odd", "reveal_odd", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the unknown key and its entire value so parsing continues at the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each elvis throws if its key was absent, so for example {"cur_score":1} fails on
        // target_score, the first missing one checked.
        return LuckyScoreInfo(
                cur_score = curScore ?: throw Util.missingProperty("cur_score", "cur_score",
                        reader),
                target_score = targetScore ?: throw Util.missingProperty("target_score",
                        "target_score", reader),
                reveal_times = revealTimes ?: throw Util.missingProperty("reveal_times",
                        "reveal_times", reader),
                reveal_odd = revealOdd ?: throw Util.missingProperty("reveal_odd", "reveal_odd",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LuckyScoreInfo?) {
        // A null top-level value is rejected; nullSafe() wraps the adapter to write JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cur_score")
        intAdapter.toJson(writer, value_.cur_score)
        writer.name("target_score")
        intAdapter.toJson(writer, value_.target_score)
        writer.name("reveal_times")
        intAdapter.toJson(writer, value_.reveal_times)
        writer.name("reveal_odd")
        intAdapter.toJson(writer, value_.reveal_odd)
        writer.endObject()
    }
}

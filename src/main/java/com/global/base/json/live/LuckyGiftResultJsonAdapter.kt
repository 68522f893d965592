/*
 * Converts between JSON objects and LuckyGiftResult using Moshi. fromJson requires the three
 * numeric keys to be non-null when present but lets any key be missing. It tracks which keys
 * arrived in a bit mask and uses it to choose between the direct constructor and a cached
 * reflective one that fills in LuckyGiftResult's declared defaults. toJson writes all four
 * properties in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LuckyGiftResultJsonAdapter(
        moshi: Moshi
) : JsonAdapter<LuckyGiftResult>() {

    /**
     * The index selectName returns follows this order, and each index matches the mask bit its
     * branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lucky_level",
            "rate",
            "total_cash_back",
            "lucky_score")

    /**
     * A non-null Long adapter shared by lucky_level, rate and total_cash_back.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "lucky_level")

    private val nullableLuckyScoreInfoAdapter: JsonAdapter<LuckyScoreInfo?> =
            moshi.adapter(LuckyScoreInfo::class.java, emptySet(), "lucky_score")

    /**
     * Reflective defaults constructor, looked up on first use and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<LuckyGiftResult>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("LuckyGiftResult").append(')')
    }

    override fun fromJson(reader: JsonReader): LuckyGiftResult? {
        // The 0L starting values are only placeholders for absent keys; the mask makes the
        // constructor replace them with the declared defaults.
        var luckyLevel: Long? = 0L
        var rate: Long? = 0L
        var totalCashBack: Long? = 0L
        var luckyScore: LuckyScoreInfo? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    luckyLevel = longAdapter.fromJson(reader)
                    // A present key with a JSON null fails with the key's name instead of falling
                    // back to the default.
                    if (luckyLevel == null) {
                        throw Util.unexpectedNull("lucky_level", "lucky_level", reader)
                    } else {
                        mask0 = mask0 and 0xfffffffe.toInt()
                    }
                }
                1 -> {
                    rate = longAdapter.fromJson(reader)
                    if (rate == null) {
                        throw Util.unexpectedNull("rate", "rate", reader)
                    } else {
                        mask0 = mask0 and 0xfffffffd.toInt()
                    }
                }
                2 -> {
                    totalCashBack = longAdapter.fromJson(reader)
                    if (totalCashBack == null) {
                        throw Util.unexpectedNull("total_cash_back", "total_cash_back", reader)
                    } else {
                        mask0 = mask0 and 0xfffffffb.toInt()
                    }
                }
                3 -> {
                    luckyScore = nullableLuckyScoreInfoAdapter.fromJson(reader)
                    // Unlike the Long keys, an explicit null is accepted and clears the bit, so
                    // null is stored as given.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means bits 0 to 3 are cleared, so all four keys were read and the non-null
        // assertions below cannot fail.
        return if (mask0 == 0xfffffff0.toInt()) {
            LuckyGiftResult(
                    lucky_level = luckyLevel!!,
                    rate = rate!!,
                    total_cash_back = totalCashBack!!,
                    lucky_score = luckyScore
            )
        } else {
            val localConstructor: Constructor<LuckyGiftResult> = this.constructorRef ?:
            LuckyGiftResult::class.java.getDeclaredConstructor(Long::class.java, Long::class.java,
                    Long::class.java, LuckyScoreInfo::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Example: JSON {"rate":5} leaves mask0 at 0xfffffffd; bits 0, 2 and 3 stay set, so
            // lucky_level and total_cash_back become 0L and lucky_score becomes null, while rate
            // keeps 5.
            localConstructor.newInstance(
                    luckyLevel,
                    rate,
                    totalCashBack,
                    luckyScore,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LuckyGiftResult?) {
        // A null top-level value is rejected; nullSafe() wraps the adapter to write JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lucky_level")
        longAdapter.toJson(writer, value_.lucky_level)
        writer.name("rate")
        longAdapter.toJson(writer, value_.rate)
        writer.name("total_cash_back")
        longAdapter.toJson(writer, value_.total_cash_back)
        // A null lucky_score is handed to the nullable delegate, and the writer's serializeNulls
        // setting decides whether the pair is emitted.
        writer.name("lucky_score")
        nullableLuckyScoreInfoAdapter.toJson(writer, value_.lucky_score)
        writer.endObject()
    }
}

/*
 * Converts AppScoreJson to and from JSON objects with Moshi. fromJson reads keys in any order,
 * skips unknown ones, and clears one mask bit for each key it sees. If the low three bits are all
 * cleared it calls the constructor directly; otherwise it calls the synthetic defaults
 * constructor, which is looked up once by reflection and then cached. toJson writes all three
 * names in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Generated code
 */
class AppScoreJsonJsonAdapter(moshi: Moshi) : JsonAdapter<AppScoreJson>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("last_time", "times", "badScore")

    /**
     * The boxed javaObjectType lets the adapter yield null, and the reflective lookup below needs
     * the same boxed types to match the constructor.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "last_time")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "times")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "badScore")

    @Volatile
    private var constructorRef: Constructor<AppScoreJson>? = null

    override fun toString(): String {
        // 34 is 21 prefix characters plus 12 for the class name plus 1.
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("AppScoreJson").append(')')
        }
    }

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): AppScoreJson {
        var last_time: Long? = null
        var times: Int? = null
        var badScore: Boolean? = null

        var _mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    last_time = nullableLongAdapter.fromJson(reader)
                    _mask = _mask and 1.inv()
                }

                1 -> {
                    times = nullableIntAdapter.fromJson(reader)
                    _mask = _mask and 2.inv()
                }

                2 -> {
                    badScore = nullableBooleanAdapter.fromJson(reader)
                    _mask = _mask and 4.inv()
                }

                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with bits 0 to 2 cleared. For example, JSON with only times gives -1
        // and not 2, which is 0xfffffffd, so last_time and badScore take their defaults through
        // reflection.
        if (_mask == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AppScoreJson(last_time, times, badScore)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppScoreJson> =
                this.constructorRef ?: AppScoreJson::class.java.getDeclaredConstructor(
                    Long::class.javaObjectType,
                    Int::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also {
                        this.constructorRef = it
                    }
            // The trailing null fills the marker parameter, and the mask tells the constructor
            // which arguments to replace with defaults.
            return localConstructor.newInstance(
                last_time,
                times,
                badScore,
                _mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppScoreJson?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("last_time")
        nullableLongAdapter.toJson(writer, value_.last_time)
        writer.name("times")
        nullableIntAdapter.toJson(writer, value_.times)
        writer.name("badScore")
        nullableBooleanAdapter.toJson(writer, value_.badScore)
        writer.endObject()
    }
}

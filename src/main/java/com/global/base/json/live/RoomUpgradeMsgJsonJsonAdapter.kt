/*
 * Converts RoomUpgradeMsgJson to and from JSON, with a non-null Int level and a nullable
 * LanguageJson unlock_map. fromJson rejects an explicit null level, and only level has a mask bit.
 * If level was read, the primary constructor is used. If not, a cached, reflectively found
 * defaults constructor supplies level's declared default. Because unlock_map has no mask bit, a
 * missing unlock_map is passed as null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RoomUpgradeMsgJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<RoomUpgradeMsgJson>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("level", "unlock_map")

    /**
     * The primitive int adapter reads level as a plain number.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(), "level"
    )

    private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
        moshi.adapter(LanguageJson::class.java, emptySet(), "unlock_map")

    @Volatile
    private var constructorRef: Constructor<RoomUpgradeMsgJson>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(RoomUpgradeMsgJson)"
    }

    override fun fromJson(reader: JsonReader): RoomUpgradeMsgJson {
        // The 0 is only a placeholder: if the key is absent, bit 0 stays set and the defaults
        // constructor replaces it with the declared default.
        var level: Int? = 0
        var unlock_map: LanguageJson? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    level = intAdapter.fromJson(reader)
                    if (level == null) {
                        // Reports the JSON path of the null level, so a null in the input fails
                        // here instead of reaching the constructor.
                        throw Util.unexpectedNull("level", "level", reader)
                    }
                    // $mask = $mask and (1 shl 0).inv()
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    unlock_map = nullableLanguageJsonAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"level":5} clears bit 0, giving 0xfffffffe, which builds the object directly
        // with level 5 and unlock_map null. {} leaves the mask at -1 and takes the reflective
        // path.
        if (mask0 == 0xfffffffe.toInt()) {
            return RoomUpgradeMsgJson(
                level!!,
                unlock_map
            )
        }
        val localConstructor: Constructor<RoomUpgradeMsgJson>? = this.constructorRef
        val newInstance = if (localConstructor == null) {
            // The signature is the two properties followed by the int mask and the marker,
            // matching the arguments passed to newInstance below.
            val constructor =
                RoomUpgradeMsgJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        LanguageJson::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
            constructor.newInstance(level, unlock_map, mask0, null)
        } else {
            localConstructor.newInstance(level, unlock_map, mask0, null)
        }
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value_: RoomUpgradeMsgJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        // level is always written as a number, because the property is non-null.
        intAdapter.toJson(writer, value_.level)
        writer.name("unlock_map")
        nullableLanguageJsonAdapter.toJson(writer, value_.unlock_map)
        writer.endObject()
    }
}

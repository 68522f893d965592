/*
 * Converts RoomThemeTypeJson to and from JSON, reading party_theme_enable with Moshi's primitive
 * Boolean adapter. A bit mask records whether the key was seen. If it was, the primary constructor
 * is called directly. If it was not, the cached defaults constructor supplies false. toJson always
 * writes the key.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RoomThemeTypeJsonJsonAdapter(moshi: Moshi): JsonAdapter<RoomThemeTypeJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("party_theme_enable")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "party_theme_enable")

  @Volatile
  private var constructorRef: Constructor<RoomThemeTypeJson>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("RoomThemeTypeJson").append(')') }

  override fun fromJson(reader: JsonReader): RoomThemeTypeJson {
    var party_theme_enable: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null does not fall back to the default false. It throws
          // unexpectedNull, which names the field and the reader's path.
          val value_=booleanAdapter.fromJson(reader)
          if (value_ == null) {
            throw Util.unexpectedNull("party_theme_enable", "party_theme_enable", reader)
          } else {
            party_theme_enable=value_
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With a single parameter, finding the key leaves the mask at 0xfffffffe. An absent key leaves
    // it at -1, which sends parsing to the defaults constructor.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are present.
      return RoomThemeTypeJson(party_theme_enable!!)
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RoomThemeTypeJson> = this.constructorRef ?:
          RoomThemeTypeJson::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // When the key was absent, the mask of -1 has bit 0 set, so the constructor uses the
      // declared default instead of the placeholder value passed here.
      return localConstructor.newInstance(
          party_theme_enable,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RoomThemeTypeJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("party_theme_enable")
    booleanAdapter.toJson(writer, value_.party_theme_enable)
    writer.endObject()
  }
}

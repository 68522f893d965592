/*
 * Reads and writes AriInfoJson as a JSON object with the names level_icon and background_url,
 * handing each value to a nested Moshi adapter. fromJson records in a bit mask which names
 * appeared. If both appeared it calls the primary constructor. Otherwise it calls the Kotlin
 * defaults constructor by reflection, passing the mask so that absent fields keep their null
 * defaults. That constructor is looked up once and cached in a volatile field. toJson writes both
 * names in a fixed order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AriInfoJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AriInfoJson>() {
  /**
   * selectName returns 0 or 1 by position here, so this order must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("level_icon", "background_url")

  private val nullableMapOfIntStringAdapter: JsonAdapter<Map<Int, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      String::class.java), emptySet(), "level_icon")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "background_url")

  @Volatile
  private var constructorRef: Constructor<AriInfoJson>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AriInfoJson").append(')') }

  override fun fromJson(reader: JsonReader): AriInfoJson {
    var levelIcon: Map<Int, String>? = null
    var backgroundUrl: String? = null
    // Starts with all bits set; bit 0 is cleared for level_icon and bit 1 for background_url.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          levelIcon = nullableMapOfIntStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          backgroundUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both names seen gives -1 with bits 0 and 1 cleared, which is -4. If only level_icon arrived
    // the mask is -2, and if only background_url arrived it is -3; both cases take the reflective
    // path.
    if (mask0 == -4) {
      return AriInfoJson(
        levelIcon,
        backgroundUrl
      )
    }
    // Set bits in the mask tell this constructor which parameters get their defaults, so a mask of
    // -3 leaves level_icon at null.
    val localConstructor: Constructor<AriInfoJson> = this.constructorRef ?:
        AriInfoJson::class.java.getDeclaredConstructor(Map::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      levelIcon,
      backgroundUrl,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: AriInfoJson?) {
    if (value_ == null) {
      // Null values are rejected here and need a nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("level_icon")
    nullableMapOfIntStringAdapter.toJson(writer, value_.level_icon)
    writer.name("background_url")
    nullableStringAdapter.toJson(writer, value_.background_url)
    writer.endObject()
  }
}

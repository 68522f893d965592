/*
 * Converts between MoodDataJson and a JSON object with keys id, name, pic and gif, and skips any
 * other key. fromJson records in a bit mask which keys it read, then builds the object directly
 * or, when a key was absent, through the cached reflective defaults constructor. toJson writes all
 * four keys in a fixed order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class MoodDataJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MoodDataJson>() {
  /**
   * The index order here must match the selectName branches in fromJson: 0 is id, 1 name, 2 pic, 3
   * gif.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "pic", "gif")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * Caches the Kotlin defaults constructor after its first lookup, and volatile makes the stored
   * value visible to other threads; concurrent first calls may each look it up before one is
   * stored.
   */
  @Volatile
  private var constructorRef: Constructor<MoodDataJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MoodDataJson)"

  override fun fromJson(reader: JsonReader): MoodDataJson {
    var id: Int? = null
    var name: String? = null
    var pic: String? = null
    var gif: String? = null
    // Starts with all bits set; reading id clears bit 0, name bit 1, pic bit 2 and gif bit 3, so a
    // bit still set marks an absent key. An explicit JSON null still clears its bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          pic = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          gif = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // selectName gave -1 for a key not in options, so both its name and its value are
          // skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four keys read leaves only the low four bits cleared, so no defaults are needed.
    if (mask == 0xfffffff0.toInt()) {
      return MoodDataJson(
          id = id,
          name = name,
          pic = pic,
          gif = gif
      )
    } else {
      // For example, reading only name and gif leaves mask 0xfffffff5, so bits 0 and 2 tell the
      // defaults constructor to use MoodDataJson's declared defaults for id and pic.
      val localConstructor: Constructor<MoodDataJson> = this.constructorRef ?:
          MoodDataJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask goes in the synthetic int parameter, and null fills the constructor-marker slot.
      return localConstructor.newInstance(id, name, pic, gif, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: MoodDataJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Each key is named even for a null value; whether it is emitted then depends on the writer's
    // serializeNulls setting.
    writer.name("id")
    nullableIntAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("pic")
    nullableStringAdapter.toJson(writer, value.pic)
    writer.name("gif")
    nullableStringAdapter.toJson(writer, value.gif)
    writer.endObject()
  }
}

/*
 * Converts JSON objects with the keys id, type, count_down, content and medical_desc to and from
 * PkMedicalBoxStartJson using Moshi. fromJson walks the object and sends each known key to one of
 * two delegate adapters, clearing that key's bit in a mask, while unknown keys are skipped. Once
 * the object closes, the mask decides whether to call the constructor directly or the defaults
 * constructor, which is found by reflection and cached in constructorRef. toJson writes all five
 * keys in the same fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkMedicalBoxStartJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PkMedicalBoxStartJson>() {
  /**
   * selectName returns the position in this list, so 0 is id and 4 is medical_desc; the when
   * branches and mask bits depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "count_down",
      "content", "medical_desc")

  /**
   * The three Long fields id, type and count_down all share this one adapter.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
      moshi.adapter(LanguageJson::class.java, emptySet(), "content")

  /**
   * Volatile lets a constructor looked up on one thread be seen by the others; a race only repeats
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PkMedicalBoxStartJson>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("PkMedicalBoxStartJson").append(')') }

  override fun fromJson(reader: JsonReader): PkMedicalBoxStartJson {
    var id: Long? = null
    var type: Long? = null
    var countDown: Long? = null
    var content: LanguageJson? = null
    var medicalDesc: LanguageJson? = null
    // Starts with all bits set; each key read clears its own bit, from bit 0 for id to bit 4 for
    // medical_desc, so any bit still set marks a parameter that takes its default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          // Clears bit 0 even if the value is JSON null, because a present key counts as supplied.
          mask = mask and (0xfffffffe).toInt()
        }
        1 -> {
          type = nullableLongAdapter.fromJson(reader)
          mask = mask and (0xfffffffd).toInt()
        }
        2 -> {
          countDown = nullableLongAdapter.fromJson(reader)
          mask = mask and (0xfffffffb).toInt()
        }
        3 -> {
          content = nullableLanguageJsonAdapter.fromJson(reader)
          mask = mask and (0xfffffff7).toInt()
        }
        4 -> {
          medicalDesc = nullableLanguageJsonAdapter.fromJson(reader)
          mask = mask and (0xffffffef).toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Dropping both the name and its value keeps the reader lined up on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 means all five low bits are cleared. For example, JSON without "type" leaves bit
    // 1 set, so the mask is 0xffffffe2 and the reflective branch runs.
    return if (mask == 0xffffffe0.toInt()) {
      // All parameters with defaults are present, call the primary constructor directly
      PkMedicalBoxStartJson(
          id = id,
          type = type,
          count_down = countDown,
          content = content,
          medical_desc = medicalDesc
      )
    } else {
      // At least one parameter with a default is absent, so invoke the defaults constructor reflectively
      val localConstructor: Constructor<PkMedicalBoxStartJson> = this.constructorRef ?:
          PkMedicalBoxStartJson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, LanguageJson::class.java,
          LanguageJson::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The set bits in mask tell the synthetic constructor which arguments to replace with
      // defaults, and the trailing null fills the marker slot.
      localConstructor.newInstance(
          id,
          type,
          countDown,
          content,
          medicalDesc,
          mask,
          /*DefaultConstructorMarker*/null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PkMedicalBoxStartJson?) {
    if (value_ == null) {
      // A null top-level value is rejected instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("type")
    nullableLongAdapter.toJson(writer, value_.type)
    writer.name("count_down")
    nullableLongAdapter.toJson(writer, value_.count_down)
    writer.name("content")
    nullableLanguageJsonAdapter.toJson(writer, value_.content)
    writer.name("medical_desc")
    nullableLanguageJsonAdapter.toJson(writer, value_.medical_desc)
    writer.endObject()
  }
}

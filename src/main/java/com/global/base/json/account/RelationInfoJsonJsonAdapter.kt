/*
 * Converts RelationInfoJson to and from a JSON object with Moshi. fromJson matches each name
 * against options and clears a bit in a mask for every defaulted field it finds. It then calls the
 * primary constructor, or the synthetic defaults constructor when some defaulted field was absent.
 * toJson writes all four fields in a fixed order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class RelationInfoJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RelationInfoJson>() {
  /**
   * The position of each name here is the selectName result handled in fromJson, from 0 for
   * link_url to 3 for sign_days.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("link_url", "icon", "exp",
      "sign_days")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "link_url")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "exp")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sign_days")

  @Volatile
  private var constructorRef: Constructor<RelationInfoJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RelationInfoJson").append(')')
  }

  override fun fromJson(reader: JsonReader): RelationInfoJson {
    var link_url: String? = null
    var icon: String? = null
    var exp: Int? = null
    var sign_days: Int? = null
    // Bit i stays set while defaulted parameter i is absent, and reading link_url, icon or exp
    // clears bit 0, 1 or 2.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          link_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          exp = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // sign_days has no default, so it gets no mask bit, and an explicit JSON null fails
          // here.
          sign_days = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sign_days", "sign_days",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only when bits 0 to 2 are all cleared does the mask equal 0xfffffff8. For example, reading
    // only icon leaves 0xfffffffd, so the reflective path runs instead.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RelationInfoJson(
        link_url = link_url,
        icon = icon,
        exp = exp,
        sign_days = sign_days ?: throw Util.missingProperty("sign_days", "sign_days", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<RelationInfoJson> = this.constructorRef ?:
          RelationInfoJson::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the synthetic constructor which arguments to replace with Kotlin defaults,
      // and a missing sign_days still throws.
      return localConstructor.newInstance(
          link_url,
          icon,
          exp,
          sign_days ?: throw Util.missingProperty("sign_days", "sign_days", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RelationInfoJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("link_url")
    nullableStringAdapter.toJson(writer, value_.link_url)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("exp")
    nullableIntAdapter.toJson(writer, value_.exp)
    writer.name("sign_days")
    intAdapter.toJson(writer, value_.sign_days)
    writer.endObject()
  }
}

/*
 * Maps the five keys of SocializeImageJson to and from JSON, delegating each value to a nullable
 * nested adapter. fromJson reads keys in any order and skips unknown ones. It clears one mask bit
 * per recognised key and, at the end, chooses the direct constructor or a cached reflective one
 * that applies defaults. toJson writes all five names in declaration order.
 */
package com.global.base.json.account

import com.global.base.json.img.URLStruct
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [SocializeImageJson].
 */
class SocializeImageJsonJsonAdapter(moshi: Moshi) : JsonAdapter<SocializeImageJson>() {
  /**
   * Indices 0 to 4 from selectName follow this order and must line up with the cases and mask bits
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("image", "status", "fail_reason",
      "has_face", "img")

  private val nullableURLStructAdapter: JsonAdapter<URLStruct?> =
      moshi.adapter(URLStruct::class.java, emptySet(), "image")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "status")

  /**
   * This one String adapter serves both fail_reason and img.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "fail_reason")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "has_face")

  @Volatile
  private var constructorRef: Constructor<SocializeImageJson>? = null

  override fun toString(): String =
      buildString(40) {
        append("GeneratedJsonAdapter(").append("SocializeImageJson").append(')')
      }

  override fun fromJson(reader: JsonReader): SocializeImageJson? {
    var image: URLStruct? = null
    var status: Int? = null
    var fail_reason: String? = null
    var has_face: Boolean? = null
    var img: String? = null
    // Bits 0 to 4 stand for image, status, fail_reason, has_face and img; each one is cleared when
    // its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Reading a key twice keeps the later value; its bit is already cleared, so the mask does
      // not change.
      when (reader.selectName(options)) {
        0 -> {
          image = nullableURLStructAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          fail_reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          has_face = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          img = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All five keys give 0xffffffe0. If only "image" and "img" are present, bits 0 and 4 are
    // cleared and the mask is 0xffffffee, so status, fail_reason and has_face take their defaults
    // through the reflective call.
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters have defaults, call the constructor with just the ones who don't to take advantage of
      // the default values
      SocializeImageJson(
          image = image,
          status = status,
          fail_reason = fail_reason,
          has_face = has_face,
          img = img
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SocializeImageJson> = this.constructorRef ?:
          SocializeImageJson::class.java.getDeclaredConstructor(URLStruct::class.java,
          Int::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caching avoids repeating getDeclaredConstructor on later calls; the parameter types
          // listed must match the five fields in order, followed by the mask int and the marker.
          this.constructorRef = it }
      // Arguments follow the constructor parameter order, then the mask and a null marker.
      localConstructor.newInstance(
          image,
          status,
          fail_reason,
          has_face,
          img,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SocializeImageJson?) {
    // A null model throws; nullSafe is needed to write JSON null for it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each name is written even when its value is null, so the output keeps a fixed key order.
    writer.beginObject()
    writer.name("image")
    nullableURLStructAdapter.toJson(writer, value_.image)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("fail_reason")
    nullableStringAdapter.toJson(writer, value_.fail_reason)
    writer.name("has_face")
    nullableBooleanAdapter.toJson(writer, value_.has_face)
    writer.name("img")
    nullableStringAdapter.toJson(writer, value_.img)
    writer.endObject()
  }
}

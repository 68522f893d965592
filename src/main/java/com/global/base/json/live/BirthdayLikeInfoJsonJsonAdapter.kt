/*
 * Converts BirthdayLikeInfoJson to and from a JSON object with the keys likes and likes_config,
 * through Moshi. fromJson walks the object, matches each name to an index in options, and decodes
 * both values with one shared nullable Long adapter. Each key it reads clears one bit in mask0,
 * and the final mask decides between the plain constructor and a reflected constructor that fills
 * in defaults, which is cached in constructorRef. toJson names both keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // Fields on the generated adapter
 * val constructorRef
 * val options
 * val nullableLongAdapter
 *
 * // Method generation for reading the wire format.
 * override fun fromJson(reader: JsonReader): BirthdayLikeInfoJson {}
 *
 * // Method generation for writing the wire format.
 * override fun toJson(writer: JsonWriter, value_: BirthdayLikeInfoJson?) {}
 *
 * // Method generation for toString.
 * override fun toString(): String {}
 * ```
 */
class BirthdayLikeInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BirthdayLikeInfoJson>() {
  /**
   * The order of these names gives the indexes that selectName returns, so it must match the when
   * branches and mask bits in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("likes", "likes_config")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "likes")

  @Volatile
  private var constructorRef: Constructor<BirthdayLikeInfoJson>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("BirthdayLikeInfoJson").append(')') }

  override fun fromJson(reader: JsonReader): BirthdayLikeInfoJson {
    var likes: Long? = null
    var likes_config: Long? = null
    // All bits start set; a cleared bit means that key appeared in the JSON, even with a null
    // value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          likes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          likes_config = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
      }
    }
    reader.endObject()
    // -1 with bits 0x1 and 0x2 cleared is ...11111100, which is -4, so both keys were read. With
    // only likes present the mask is -2, and the reflected path runs instead.
    if(mask0 == -4){
      return BirthdayLikeInfoJson(
          likes = likes,
          likes_config = likes_config
      )
    }else{
      // Looks up the constructor that takes both fields, then the Int mask, then the marker, in
      // that order; bits still set in mask0 tell it which parameters get their default null.
      val constructorRef = constructorRef ?: BirthdayLikeInfoJson::class.java.getDeclaredConstructor(Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      val result =  constructorRef.newInstance(
          likes,
          likes_config,
          mask0, // mask0
          null // DefaultConstructorMarker
      )
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value_: BirthdayLikeInfoJson?) {
    // A null value throws here; the adapter has to be wrapped with nullSafe to write null.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("likes")
    nullableLongAdapter.toJson(writer, value_.likes)
    writer.name("likes_config")
    nullableLongAdapter.toJson(writer, value_.likes_config)
    writer.endObject()
  }
}

/*
 * Maps JSON objects to and from AvatarLocationJson using Moshi's streaming reader and writer, for
 * nine float fields matched by their JSON names. fromJson reads each known name through one shared
 * float adapter, rejects nulls, and clears one bit in a presence mask for each field it reads. The
 * mask decides between the plain constructor and Kotlin's default-argument constructor, which is
 * looked up by reflection once and cached. toJson writes the same nine names in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AvatarLocationJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AvatarLocationJson>() {
  /**
   * The index of each name is what selectName returns in fromJson: width is 0 and dismiss_duration
   * is 8, and the field at index n clears mask bit 1 shl n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("width", "height",
      "top", "left", "proportion", "appear", "appear_duration", "dismiss",
      "dismiss_duration")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "width")

  /**
   * Caches the synthetic constructor. It is volatile so a lookup stored by one thread is visible
   * to others, but concurrent first calls may each repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AvatarLocationJson>? = null

  /**
   * The capacity of 40 equals the result length: 21 prefix characters, 18 for the type name and
   * one closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AvatarLocationJson").append(')') }

  override fun fromJson(reader: JsonReader): AvatarLocationJson {
    var width: Float? = 0f
    var height: Float? = 0f
    var top: Float? = 0f
    var left: Float? = 0f
    var proportion: Float? = 0f
    var appear: Float? = 0f
    var appearDuration: Float? = 0f
    var dismiss: Float? = 0f
    var dismissDuration: Float? = 0f
    // All bits start set, and each field read clears its bit, so a bit still set means that key
    // was absent. A repeated key keeps the later value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A null from the float adapter is turned into an exception naming the field, so no
            // local is ever left null after a read.
            width = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
                reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            height = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                "height", reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            top = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("top", "top",
                reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            left = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left",
                reader)
            mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
            proportion = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("proportion",
                "proportion", reader)
            mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
            appear = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appear",
                "appear", reader)
            mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
            appearDuration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                "appear_duration", "appear_duration", reader)
            mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
            dismiss = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dismiss",
                "dismiss", reader)
            mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
            dismissDuration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                "dismiss_duration", "dismiss_duration", reader)
            mask0 = mask0 and 0x00000100.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 has only the low nine bits cleared, so this path is taken only when all nine
    // fields were read, which makes the non-null assertions below hold.
    if (mask0 == 0xfffffe00.toInt()) {
      return AvatarLocationJson(
        width = width!!,
        height = height!!,
        top = top!!,
        left = left!!,
        proportion = proportion!!,
        appear = appear!!,
        appear_duration = appearDuration!!,
        dismiss = dismiss!!,
        dismiss_duration = dismissDuration!!
      )
    }
    // At least one field is missing here. For each set bit, the synthetic constructor ignores the
    // placeholder 0f and uses that parameter's default. For example, JSON with only width and
    // height gives mask 0xfffffffc, so top through dismiss_duration take their defaults.
    @Suppress("UNCHECKED_CAST")
    var localConstructor: Constructor<AvatarLocationJson>? = constructorRef
    if (localConstructor == null) {
      localConstructor = AvatarLocationJson::class.java.getDeclaredConstructor(
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Float::class.javaPrimitiveType, 
          Int::class.javaPrimitiveType, 
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    return localConstructor!!.newInstance(
        width, 
        height, 
        top, 
        left, 
        proportion, 
        appear, 
        appearDuration, 
        dismiss, 
        dismissDuration,
        mask0,
        null)
  }

  /**
   * Writes every field, even when it equals a default. A null object is refused rather than
   * written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: AvatarLocationJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("width")
    floatAdapter.toJson(writer, value_.width)
    writer.name("height")
    floatAdapter.toJson(writer, value_.height)
    writer.name("top")
    floatAdapter.toJson(writer, value_.top)
    writer.name("left")
    floatAdapter.toJson(writer, value_.left)
    writer.name("proportion")
    floatAdapter.toJson(writer, value_.proportion)
    writer.name("appear")
    floatAdapter.toJson(writer, value_.appear)
    writer.name("appear_duration")
    floatAdapter.toJson(writer, value_.appear_duration)
    writer.name("dismiss")
    floatAdapter.toJson(writer, value_.dismiss)
    writer.name("dismiss_duration")
    floatAdapter.toJson(writer, value_.dismiss_duration)
    writer.endObject()
  }
}

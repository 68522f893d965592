/*
 * Converts MissionMsgJson to and from a JSON object with the keys style and com_nums through
 * Moshi. fromJson sends each known key to an Int adapter, skips unknown keys and records in a bit
 * mask whether style arrived. The mask then picks either the plain constructor or Kotlin's
 * synthetic defaults constructor, which is cached after its first reflective lookup. toJson writes
 * both keys.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MissionMsgJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MissionMsgJson>() {
  /**
   * Index order matters: selectName returns 0 for style and 1 for com_nums, matching the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("style", "com_nums")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "style")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "com_nums")

  @Volatile
  private var constructorRef: Constructor<MissionMsgJson>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MissionMsgJson").append(')') }

  override fun fromJson(reader: JsonReader): MissionMsgJson = reader.run {
    var style: Int? = 0
    var com_nums: Int? = null
    // Bit 0 set means style was absent and its default must apply; -1 starts with every bit set.
    var mask0 = -1
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
            style = intAdapter.fromJson(this) ?:
                throw Util.unexpectedNull("style", "style", this)
            // Bit 0 is cleared only after a non-null style was read, because an explicit null has
            // already thrown.
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> com_nums = nullableIntAdapter.fromJson(this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // The mask equals -2 only when style was present; otherwise -1 is passed, so the defaults
    // constructor fills in style.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      MissionMsgJson(
          style = style ?: throw Util.missingProperty("style", "style", reader),
          com_nums = com_nums
          )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<MissionMsgJson> = this@MissionMsgJsonJsonAdapter.constructorRef ?:
          MissionMsgJson::class.java.getDeclaredConstructor(Int::class.java, Int::class.javaObjectType,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this@MissionMsgJsonJsonAdapter.constructorRef = it }
      localConstructor.newInstance(
          style,
          com_nums,
          mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MissionMsgJson?) {
    // A null value is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("style")
    intAdapter.toJson(writer, value_.style)
    writer.name("com_nums")
    nullableIntAdapter.toJson(writer, value_.com_nums)
    writer.endObject()
  }
}

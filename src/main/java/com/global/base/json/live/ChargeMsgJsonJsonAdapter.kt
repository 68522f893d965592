/*
 * Converts ChargeMsgJson to and from JSON through Moshi, handing its single nullable Boolean to a
 * Boolean adapter that Moshi supplies. fromJson records in a bitmask whether the key appeared,
 * skips unknown keys, and then calls the constructor directly or through a cached reflective
 * default-argument constructor. toJson rejects a null value and writes the one key otherwise.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChargeMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChargeMsgJson>() {

  private val options: JsonReader.Options =
      JsonReader.Options.of("is_finish_first_recharge")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_finish_first_recharge")

  @Volatile
  private var constructorRef: Constructor<ChargeMsgJson>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ChargeMsgJson").append(')') }

  override fun fromJson(reader: JsonReader): ChargeMsgJson {
    var is_finish_first_recharge: Boolean? = null
    // Every bit starts set; a bit still set at the end means that parameter was absent and takes
    // its Kotlin default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          is_finish_first_recharge = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bit 0 belongs to a field, so a present key (even with a JSON null value) leaves exactly
    // 0xFFFFFFFE and allows the direct constructor call.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      return ChargeMsgJson(
          is_finish_first_recharge
      )
    } else {
      // The synthetic constructor takes the field values, the mask and a marker; it is looked up
      // only while constructorRef is null and then stored for later calls.
      val localConstructor: Constructor<ChargeMsgJson> = this.constructorRef ?:
          ChargeMsgJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
          is_finish_first_recharge,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ChargeMsgJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("is_finish_first_recharge")
    nullableBooleanAdapter.toJson(writer, value.is_finish_first_recharge)
    writer.endObject()
  }
}

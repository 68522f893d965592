/*
 * Reads and writes the single "ok" key of SetPwdJson with a boxed Boolean adapter. fromJson tracks
 * in one mask bit whether the key appeared and picks the direct or the reflective defaults
 * constructor. Unknown keys are skipped, and toJson always writes "ok", even when it is null.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [SetPwdJson].
 */
class SetPwdJsonJsonAdapter(moshi: Moshi) : JsonAdapter<SetPwdJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

  @Volatile
  private var constructorRef: Constructor<SetPwdJson>? = null

  override fun toString(): String =
      buildString(32) {
        append("GeneratedJsonAdapter(").append("SetPwdJson").append(')')
      }

  override fun fromJson(reader: JsonReader): SetPwdJson? {
    var ok: Boolean? = null
    // Bit 0 stays set until "ok" is read; a repeated key overwrites ok and clears the same bit
    // again.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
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
    // If "ok" was read, the mask is 0xfffffffe and the plain constructor runs; for an empty object
    // it stays -1 and the reflective path supplies the default.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters have defaults, call the constructor with just the ones who don't to take advantage of
      // the default values
      SetPwdJson(
          ok = ok
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SetPwdJson> = this.constructorRef ?:
          SetPwdJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The constructor is looked up once and reused; mask0 carries which arguments take their
      // defaults, and the null fills the marker slot.
      localConstructor.newInstance(
          ok,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SetPwdJson?) {
    // Non-null input is required; nullSafe handles null values outside this adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.endObject()
  }
}

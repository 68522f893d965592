/*
 * Converts SayHiJson to and from JSON through Moshi, matching the keys "seconds" and "finished"
 * and handing each value to a nullable list adapter or a nullable Boolean adapter. fromJson clears
 * a bit in a mask for each key it finds. If both keys appear, it calls the constructor directly.
 * Otherwise it uses a defaults constructor, found by reflection once and then cached, and passes
 * it the mask. toJson writes both keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

class SayHiJsonJsonAdapter(moshi: Moshi) : JsonAdapter<SayHiJson>() {
  /**
   * selectName returns index 0 for "seconds" and index 1 for "finished", and fromJson branches on
   * these numbers.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("seconds", "finished")

  private val nullableArrayListOfIntAdapter: JsonAdapter<ArrayList<Int>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, Int::class.javaObjectType),
      emptySet(), "seconds")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "finished")

  /**
   * Set after the first reflective lookup and reused after that; volatile so other threads see the
   * cached constructor.
   */
  @Volatile
  private var constructorRef: Constructor<SayHiJson>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("SayHiJson").append(')') }

  override fun fromJson(reader: JsonReader): SayHiJson {
    var seconds: ArrayList<Int>? = null
    var finished: Boolean? = null
    // Bit 0 stands for seconds and bit 1 for finished; a cleared bit means the key was read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          seconds = nullableArrayListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          finished = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both low bits are cleared, so both keys were present, even if their values
    // were null.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SayHiJson(
        seconds,
        finished
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SayHiJson> = this.constructorRef ?:
          SayHiJson::class.java.getDeclaredConstructor(ArrayList::class.java,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Set bits tell the constructor which parameters get their defaults; for example, only
      // "seconds" present gives mask -2, so finished is defaulted.
      return localConstructor.newInstance(
        seconds,
        finished,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SayHiJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seconds")
    nullableArrayListOfIntAdapter.toJson(writer, value_.seconds)
    writer.name("finished")
    nullableBooleanAdapter.toJson(writer, value_.finished)
    writer.endObject()
  }
}

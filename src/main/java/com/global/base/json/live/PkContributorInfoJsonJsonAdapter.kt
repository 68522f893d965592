/*
 * Converts PkContributorInfoJson to and from a JSON object with the keys mid, avatar and mvp.
 * fromJson reads each known key with a nullable adapter for its type, skips unknown keys, and
 * clears that key's bit in mask0. If all three keys were seen it calls the constructor directly.
 * Otherwise it calls Kotlin's defaults constructor through reflection, so absent properties take
 * their declared defaults. toJson writes the three keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkContributorInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PkContributorInfoJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mid", "avatar", "mvp")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "mid")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "avatar")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "mvp")

  @Volatile
  private var constructorRef: Constructor<PkContributorInfoJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PkContributorInfoJson)"

  override fun fromJson(reader: JsonReader): PkContributorInfoJson {
    var mid: Long? = null
    var avatar: String? = null
    var mvp: Boolean? = null
    // -1 sets every bit; bit n stays set until option n has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          mvp = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading all three keys gives 0xfffffff8. Without mvp, bit 2 stays set (0xfffffffc) and the
    // reflective path gives mvp its default. An explicit JSON null still clears the bit, so null
    // overrides the default.
    if (mask0 == 0xfffffff8.toInt()) {
      return PkContributorInfoJson(
          mid = mid,
          avatar = avatar,
          mvp = mvp
      )
    } else {
      // The constructor is looked up once and cached; @Volatile publishes it to other threads, and
      // a race only repeats the lookup. The Int and marker parameters receive mask0 and null.
      val localConstructor: Constructor<PkContributorInfoJson> = this.constructorRef ?:
          PkContributorInfoJson::class.java.getDeclaredConstructor(
              Long::class.javaObjectType,
              String::class.java,
              Boolean::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          mid,
          avatar,
          mvp,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PkContributorInfoJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("mvp")
    nullableBooleanAdapter.toJson(writer, value_.mvp)
    writer.endObject()
  }
}

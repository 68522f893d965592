/*
 * Reads and writes TestLanguageJson as a JSON object through Moshi. fromJson matches each name
 * against the options table and decodes its value with one of two nullable delegate adapters. It
 * also clears one bit of a mask for each property it sees. When all fifteen were seen it calls the
 * primary constructor; otherwise it calls Kotlin's synthetic defaults constructor, found by
 * reflection once and cached, so unseen properties take their declared defaults. toJson writes all
 * fifteen names in a fixed order.
 */
package com.global.live.ui.test

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestLanguageJsonJsonAdapter(moshi: Moshi) : JsonAdapter<TestLanguageJson>() {
  /**
   * The position of each name here is the number selectName returns, so it must match the when
   * branches and the mask bit each branch clears; key is 0 and mn is 14.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "index", "en", "id", "ar",
      "tr", "vi", "th", "ms", "zh", "hi", "ta", "te", "maxString", "mn")

  /**
   * One String adapter serves all fourteen string properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "key")

  /**
   * Int's object type is used so this adapter yields Int? and a JSON null comes back as a null
   * index.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "index")

  /**
   * Cache for the defaults constructor; Volatile makes a lookup done on one thread visible to
   * others, and if two threads race, both store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<TestLanguageJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TestLanguageJson").append(')') }

  override fun fromJson(reader: JsonReader): TestLanguageJson {
    // Starts with every bit set; bit n is cleared when option n is read, so a set bit below 15
    // means that property was absent and should take its default.
    var mask = -1
    reader.beginObject()
    var key: String? = null
    var index: Int? = null
    var en: String? = null
    var id: String? = null
    var ar: String? = null
    var tr: String? = null
    var vi: String? = null
    var th: String? = null
    var ms: String? = null
    var zh: String? = null
    var hi: String? = null
    var ta: String? = null
    var te: String? = null
    var maxString: String? = null
    var mn: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Names not in options are skipped together with their values, so unknown fields are
          // ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null still clears the bit, so the property is set to null rather than
          // defaulted; a repeated name overwrites the earlier value.
          key = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000001.inv()
        }
        1 -> {
          index = nullableIntAdapter.fromJson(reader)
          mask = mask and 0x00000002.inv()
        }
        2 -> {
          en = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000004.inv()
        }
        3 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000008.inv()
        }
        4 -> {
          ar = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000010.inv()
        }
        5 -> {
          tr = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000020.inv()
        }
        6 -> {
          vi = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000040.inv()
        }
        7 -> {
          th = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000080.inv()
        }
        8 -> {
          ms = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000100.inv()
        }
        9 -> {
          zh = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000200.inv()
        }
        10 -> {
          hi = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000400.inv()
        }
        11 -> {
          ta = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00000800.inv()
        }
        12 -> {
          te = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00001000.inv()
        }
        13 -> {
          maxString = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00002000.inv()
        }
        14 -> {
          mn = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x00004000.inv()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xFFFF8000 is -1 with the low fifteen bits cleared, meaning every property was present; if
    // only en was missing, mask is 0xFFFF8004 and the else branch runs.
    return if (mask == 0xFFFF8000.toInt()) {
      @Suppress("UNCHECKED_CAST")
      TestLanguageJson(
        key = key,
         index = index,
         en = en,
         id = id,
         ar = ar,
         tr = tr,
         vi = vi,
         th = th,
         ms = ms,
         zh = zh,
         hi = hi,
         ta = ta,
         te = te,
         maxString = maxString,
         mn = mn
      )
    } else {
      // The parameter list is the fifteen property types followed by the Int mask and the
      // DefaultConstructorMarker that Kotlin adds to a constructor with default values.
      val localConstructor: Constructor<TestLanguageJson> = this.constructorRef ?:
          TestLanguageJson::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults, and the trailing
      // null fills the marker parameter.
      localConstructor.newInstance(
          key,
          index,
          en,
          id,
          ar,
          tr,
          vi,
          th,
          ms,
          zh,
          hi,
          ta,
          te,
          maxString,
          mn,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TestLanguageJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, nulls included, so the output always holds all fifteen names in
    // this order.
    writer.beginObject()
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("index")
    nullableIntAdapter.toJson(writer, value_.index)
    writer.name("en")
    nullableStringAdapter.toJson(writer, value_.en)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("ar")
    nullableStringAdapter.toJson(writer, value_.ar)
    writer.name("tr")
    nullableStringAdapter.toJson(writer, value_.tr)
    writer.name("vi")
    nullableStringAdapter.toJson(writer, value_.vi)
    writer.name("th")
    nullableStringAdapter.toJson(writer, value_.th)
    writer.name("ms")
    nullableStringAdapter.toJson(writer, value_.ms)
    writer.name("zh")
    nullableStringAdapter.toJson(writer, value_.zh)
    writer.name("hi")
    nullableStringAdapter.toJson(writer, value_.hi)
    writer.name("ta")
    nullableStringAdapter.toJson(writer, value_.ta)
    writer.name("te")
    nullableStringAdapter.toJson(writer, value_.te)
    writer.name("maxString")
    nullableStringAdapter.toJson(writer, value_.maxString)
    writer.name("mn")
    nullableStringAdapter.toJson(writer, value_.mn)
    writer.endObject()
  }
}

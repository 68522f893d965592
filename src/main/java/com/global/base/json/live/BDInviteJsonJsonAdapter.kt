/*
 * Maps JSON objects to and from BDInviteJson with Moshi, reading five nullable fields through
 * shared long and string adapters and recording which keys appeared in a bit mask. When all five
 * keys appear, the data class constructor is called directly; otherwise the cached
 * default-argument constructor fills in the absent ones.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BDInviteJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BDInviteJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mid", "name", "avatar",
      "url", "msg")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "mid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<BDInviteJson>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("BDInviteJson").append(')') }

  override fun fromJson(reader: JsonReader): BDInviteJson {
    var mid: Long? = null
    var name: String? = null
    var avatar: String? = null
    var url: String? = null
    var msg: String? = null
    // Bits 0 to 4 follow the order of options, and a cleared bit means the key was present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // There is no null check here, so a JSON null gives a null mid and still counts as
            // present.
            mid = nullableLongAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            name = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            avatar = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            url = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
            msg = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 clears only the five low bits, so this path needs every key to be present.
    // Because every default in BDInviteJson is null, a missing key ends up null on either path.
    if (mask0 == 0xffffffe0.toInt()) {
      return BDInviteJson(
        mid = mid,
        name = name,
        avatar = avatar,
        url = url,
        msg = msg
      )
    }
    // The synthetic constructor takes the five values, the mask and a marker argument. It is
    // looked up only when constructorRef is empty, and later calls reuse it.
    @Suppress("UNCHECKED_CAST")
    var localConstructor: Constructor<BDInviteJson>? = constructorRef
    if (localConstructor == null) {
      localConstructor = BDInviteJson::class.java.getDeclaredConstructor(
          Long::class.javaObjectType, 
          String::class.java, 
          String::class.java, 
          String::class.java, 
          String::class.java, 
          Int::class.javaPrimitiveType, 
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    return localConstructor!!.newInstance(
        mid, 
        name, 
        avatar, 
        url, 
        msg,
        mask0,
        null)
  }

  /**
   * Passes null properties on to the nullable adapters instead of skipping them. A null
   * BDInviteJson itself throws unless the adapter is wrapped with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: BDInviteJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.endObject()
  }
}

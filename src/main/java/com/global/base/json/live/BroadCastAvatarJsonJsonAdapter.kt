/*
 * Converts BroadCastAvatarJson to and from JSON with Moshi. fromJson reads the four known names
 * into locals and records in a bit mask which ones it saw. When every name appeared, it calls the
 * primary constructor directly. Otherwise it uses a cached reflective constructor, so absent
 * fields take the class's own defaults rather than null. toJson writes all four names in a fixed
 * order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BroadCastAvatarJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BroadCastAvatarJson>() {
  /**
   * selectName returns an index into this list, so the order here must match the numbered branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("members", "msg", "click_msg", "list")

  private val nullableArrayListOfMemberJsonAdapter: JsonAdapter<ArrayList<MemberJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, MemberJson::class.java), emptySet(), "members")

  /**
   * msg and click_msg share this one adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  private val nullableArrayListOfOnlookerItemJsonAdapter: JsonAdapter<ArrayList<OnlookerItemJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, OnlookerItemJson::class.java), emptySet(), "list")

  /**
   * Volatile so that a constructor cached by one thread is seen by others. A race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<BroadCastAvatarJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(BroadCastAvatarJson)"

  /**
   * Keys may arrive in any order. A repeated key overwrites the earlier value and clears the same
   * bit again.
   */
  override fun fromJson(reader: JsonReader): BroadCastAvatarJson {
    var members: ArrayList<MemberJson>? = null
    var msg: String? = null
    var click_msg: String? = null
    var list: ArrayList<OnlookerItemJson>? = null
    // Starts with all 32 bits set. Reading members, msg, click_msg or list clears bit 0, 1, 2 or
    // 3, so a bit still set means that field was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          members = nullableArrayListOfMemberJsonAdapter.fromJson(reader)
          // Example: reading members and then msg gives 0xfffffffe and then 0xfffffffc.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          click_msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          list = nullableArrayListOfOnlookerItemJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 0 to 3 are all cleared, that is, when every field appeared; then no
    // reflection is needed.
    if (mask0 == 0xfffffff0.toInt()) {
      return BroadCastAvatarJson(
          members = members,
          msg = msg,
          click_msg = click_msg,
          list = list
      )
    } else {
      // Looks up the Kotlin constructor that takes the four values, an Int mask and a marker, and
      // caches it in constructorRef. A set bit in the mask makes Kotlin use the declared default
      // for that parameter instead of the passed value.
      val localConstructor: Constructor<BroadCastAvatarJson> = this.constructorRef ?:
          BroadCastAvatarJson::class.java.getDeclaredConstructor(
              ArrayList::class.java,
              String::class.java,
              String::class.java,
              ArrayList::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // The trailing null fills the marker parameter. Example: mask0 0xfffffffc leaves bits 2 and
      // 3 set, so click_msg and list take their defaults while members and msg keep the parsed
      // values.
      return localConstructor.newInstance(
          members,
          msg,
          click_msg,
          list,
          mask0,
          null
      )
    }
  }

  /**
   * The write order here sets the key order in the output. Null values go to the writer as JSON
   * null, which a writer without serializeNulls leaves out together with the name.
   */
  override fun toJson(writer: JsonWriter, value_: BroadCastAvatarJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("members")
    nullableArrayListOfMemberJsonAdapter.toJson(writer, value_.members)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("click_msg")
    nullableStringAdapter.toJson(writer, value_.click_msg)
    writer.name("list")
    nullableArrayListOfOnlookerItemJsonAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}

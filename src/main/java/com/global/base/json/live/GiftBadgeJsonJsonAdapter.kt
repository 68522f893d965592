/*
 * Converts GiftBadgeJson to and from a JSON object with Moshi. fromJson accepts keys in any order,
 * matches them against options and decodes each value with a delegate adapter built once in the
 * constructor. While reading, mask0 records which of the nine properties appeared. The normal
 * constructor is used when all nine were read; otherwise the Kotlin defaults constructor, cached
 * in constructorRef, fills the rest. toJson writes all nine names in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftBadgeJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GiftBadgeJson>() {
  /**
   * The position of each name is the index selectName returns, so the order must stay in step with
   * the when branches in fromJson; a key that is not listed gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg",
      "left_avatar",
      "left_frame",
      "right_avatar",
      "right_frame",
      "status",
      "title",
      "suit_medal",
      "pag_url")

  /**
   * One adapter serves all seven String? properties; the name argument is only the first property
   * that uses it.
   */
  private val nullableStringAdapter: JsonAdapter<String?>
      = moshi.adapter(String::class.java, emptySet(), "msg")
  /**
   * javaObjectType selects boxed Integer, so a JSON null decodes to null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?>
      = moshi.adapter(Int::class.javaObjectType, emptySet(), "status")
  /**
   * Decodes a JSON array element by element with the GiftSuitMedalJson adapter.
   */
  private val nullableListOfGiftSuitMedalJsonAdapter:
      JsonAdapter<List<GiftSuitMedalJson>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      GiftSuitMedalJson::class.java), emptySet(), "suit_medal")

  @Volatile
  private var constructorRef: Constructor<GiftBadgeJson>? = null

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("GiftBadgeJson").append(')') }

  override fun fromJson(reader: JsonReader): GiftBadgeJson {
    var msg: String? = null
    var left_avatar: String? = null
    var left_frame: String? = null
    var right_avatar: String? = null
    var right_frame: String? = null
    var status: Int? = null
    var title: String? = null
    var suit_medal: List<GiftSuitMedalJson>? = null
    var pag_url: String? = null
    // Starts with every bit set; bit i is cleared when property i, in constructor order, is read,
    // and a bit still set tells the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          msg = nullableStringAdapter.fromJson(reader)
          // A key with an explicit JSON null still clears its bit, which leaves the property null
          // just as its default would.
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
          left_avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        2 -> {
          left_frame = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }

        3 -> {
          right_avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }

        4 -> {
          right_frame = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }

        5 -> {
          status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }

        6 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }

        7 -> {
          suit_medal = nullableListOfGiftSuitMedalJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }

        8 -> {
          pag_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading all nine properties clears bits 0 to 8, giving 0xfffffe00. Example: if only msg and
    // status are present, bits 0 and 5 are cleared, mask0 becomes 0xffffffde, and the reflective
    // path defaults the other seven properties to null.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GiftBadgeJson(
          msg = msg,
          left_avatar = left_avatar,
          left_frame = left_frame,
          right_avatar = right_avatar,
          right_frame = right_frame,
          status = status,
          title = title,
          suit_medal = suit_medal,
          pag_url = pag_url
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (has a trailing DefaultConstructorMarker parameter)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftBadgeJson> = this.constructorRef ?:
          GiftBadgeJson::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaObjectType, String::class.java, List::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the looked-up signature: the nine property values, then mask0 as the
      // primitive int, then null for the marker parameter.
      val `instance` = localConstructor.newInstance(
          msg,
          left_avatar,
          left_frame,
          right_avatar,
          right_frame,
          status,
          title,
          suit_medal,
          pag_url,
          mask0,
          null
      )
      return `instance`
    }
  }

  /**
   * Every name is written even when its value is null; the writer's serializeNulls setting decides
   * whether such a null pair appears in the output.
   */
  override fun toJson(writer: JsonWriter, value_: GiftBadgeJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("left_avatar")
    nullableStringAdapter.toJson(writer, value_.left_avatar)
    writer.name("left_frame")
    nullableStringAdapter.toJson(writer, value_.left_frame)
    writer.name("right_avatar")
    nullableStringAdapter.toJson(writer, value_.right_avatar)
    writer.name("right_frame")
    nullableStringAdapter.toJson(writer, value_.right_frame)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("suit_medal")
    nullableListOfGiftSuitMedalJsonAdapter.toJson(writer, value_.suit_medal)
    writer.name("pag_url")
    nullableStringAdapter.toJson(writer, value_.pag_url)
    writer.endObject()
  }
}

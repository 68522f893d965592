/*
 * Converts ChatTaskDataJson to and from JSON using Moshi, with one delegate adapter per property.
 * fromJson tracks only content_list in its bit mask. A payload lacking that key is built through a
 * cached reflective constructor that applies its default; otherwise the primary constructor is
 * called directly.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatTaskDataJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChatTaskDataJson>() {
  /**
   * Indices 0-2 here select the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("jump_url", "content_list",
      "mission_list")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "jump_url")

  private val nullableListOfChatExplainJsonAdapter: JsonAdapter<List<ChatExplainJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChatExplainJson::class.java),
      emptySet(), "content_list")

  private val nullableArrayListOfChatTaskJsonAdapter: JsonAdapter<ArrayList<ChatTaskJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, ChatTaskJson::class.java),
      emptySet(), "mission_list")

  /**
   * Cached after the first decode without content_list. It is volatile so other threads see the
   * stored constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ChatTaskDataJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ChatTaskDataJson").append(')')
  }

  override fun fromJson(reader: JsonReader): ChatTaskDataJson {
    var jump_url: String? = null
    var content_list: List<ChatExplainJson>? = null
    var mission_list: ArrayList<ChatTaskJson>? = null
    // Only content_list clears a bit (0x2). The other two keys leave mask0 untouched because they
    // declare no default value to track.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> jump_url = nullableStringAdapter.fromJson(reader)
        1 -> {
          content_list = nullableListOfChatExplainJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> mission_list = nullableArrayListOfChatTaskJsonAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -3 is ~0x2, reached only when content_list was present. Example: {"jump_url":"a"} leaves
    // mask0 at -1, so the reflective path runs and content_list takes its declared default of
    // null.
    if (mask0 == -3) {
      return ChatTaskDataJson(
        jump_url = jump_url,
        content_list = content_list,
        mission_list = mission_list
      )
    } else {
      // The signature is the three properties, an int mask and the marker type, matching the
      // defaults constructor that newInstance calls below.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ChatTaskDataJson> = this.constructorRef ?:
          ChatTaskDataJson::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          ArrayList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          jump_url,
          content_list,
          mission_list,
          mask0,
          null)
    }
  }

  /**
   * All three keys are written in fixed order, null values included.
   */
  override fun toJson(writer: JsonWriter, value_: ChatTaskDataJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("jump_url")
    nullableStringAdapter.toJson(writer, value_.jump_url)
    writer.name("content_list")
    nullableListOfChatExplainJsonAdapter.toJson(writer, value_.content_list)
    writer.name("mission_list")
    nullableArrayListOfChatTaskJsonAdapter.toJson(writer, value_.mission_list)
    writer.endObject()
  }
}

/*
 * Converts ChatExplainJson to and from JSON objects with the keys title and content, both read and
 * written through one nullable String adapter. Parsing clears one mask bit per key it sees and
 * skips unknown keys. It then calls the plain constructor when both keys appeared, or a cached
 * reflective default-argument constructor so that missing properties keep their defaults.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatExplainJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChatExplainJson>() {

  private val options: JsonReader.Options = JsonReader.Options.of("title", "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<ChatExplainJson>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ChatExplainJson").append(')') }

  override fun fromJson(reader: JsonReader): ChatExplainJson {
    var title: String? = null
    var content: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          // Clearing bit 0 marks title as supplied, even when its JSON value was null.
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          content = nullableStringAdapter.fromJson(reader)
          // Bit 1 tracks content the same way.
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both bits cleared means both keys appeared; JSON holding only title leaves mask0 at
    // 0xFFFFFFFE, fails this test, and the reflective path gives content its default.
    if (mask0 == 0xFFFFFFFC.toInt()) {
      return ChatExplainJson(
          title = title,
          content = content
      )
    } else {
      // The lookup runs only while constructorRef is null; the result is stored, so later parses
      // reuse it.
      val localConstructor: Constructor<ChatExplainJson> = this.constructorRef ?:
          ChatExplainJson::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
          title,
          content,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ChatExplainJson?) {
    // A null value is rejected here, so a caller that needs to write null must wrap the adapter
    // with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value.content)
    writer.endObject()
  }
}

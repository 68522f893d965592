/*
 * Converts ChatTaskJson to and from JSON with Moshi's streaming reader and writer. fromJson
 * gathers each field into a nullable local, matching keys through the options table, and builds
 * the object after the closing brace. toJson writes all ten fields in a fixed order. Delegate
 * adapters are built once from the given Moshi, and one Int adapter serves all three required
 * counts.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChatTaskJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChatTaskJson>() {

  /**
   * The name order here sets the indices selectName returns, so the when branches in fromJson must
   * match it; for example, "need_times" is index 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mission_id", "mission_name",
      "current_times", "need_times", "has_received", "mission_expire", "mission_status",
      "mission_explain", "is_show_times", "coins")

  /**
   * Non-null Int adapter shared by mission_id, current_times and need_times; the last argument
   * only names the property in error messages.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "mission_id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "mission_name")

  /**
   * javaObjectType requests the boxed Boolean, so a JSON null decodes to null instead of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "has_received")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "mission_expire")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "mission_status")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ChatTaskJson").append(')')
      }

  override fun fromJson(reader: JsonReader): ChatTaskJson {
    // Every field starts null so that, after the loop, an absent key can be told apart from a
    // supplied value.
    var mission_id: Int? = null
    var mission_name: String? = null
    var current_times: Int? = null
    var need_times: Int? = null
    var has_received: Boolean? = null
    var mission_expire: Long? = null
    var mission_status: Int? = null
    var mission_explain: String? = null
    var is_show_times: Boolean? = null
    var coins: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped along with their whole value, nested objects included.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a required Int throws here, while an absent key throws later,
        // in the constructor call.
        0 -> mission_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mission_id",
            "mission_id", reader)
        1 -> mission_name = nullableStringAdapter.fromJson(reader)
        2 -> current_times = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "current_times", "current_times", reader)
        3 -> need_times = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("need_times",
            "need_times", reader)
        4 -> has_received = nullableBooleanAdapter.fromJson(reader)
        5 -> mission_expire = nullableLongAdapter.fromJson(reader)
        6 -> mission_status = nullableIntAdapter.fromJson(reader)
        7 -> mission_explain = nullableStringAdapter.fromJson(reader)
        8 -> is_show_times = nullableBooleanAdapter.fromJson(reader)
        9 -> coins = nullableLongAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Required fields missing from the object raise missingProperty; optional ones pass through as
    // null.
    return ChatTaskJson(
        mission_id = mission_id ?: throw Util.missingProperty("mission_id", "mission_id", reader),
        mission_name = mission_name,
        current_times = current_times ?: throw Util.missingProperty("current_times",
            "current_times", reader),
        need_times = need_times ?: throw Util.missingProperty("need_times", "need_times", reader),
        has_received = has_received,
        mission_expire = mission_expire,
        mission_status = mission_status,
        mission_explain = mission_explain,
        is_show_times = is_show_times,
        coins = coins
    )
  }

  override fun toJson(writer: JsonWriter, value_: ChatTaskJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null optional fields reach nullValue through their delegates; whether their names appear
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("mission_id")
    intAdapter.toJson(writer, value_.mission_id)
    writer.name("mission_name")
    nullableStringAdapter.toJson(writer, value_.mission_name)
    writer.name("current_times")
    intAdapter.toJson(writer, value_.current_times)
    writer.name("need_times")
    intAdapter.toJson(writer, value_.need_times)
    writer.name("has_received")
    nullableBooleanAdapter.toJson(writer, value_.has_received)
    writer.name("mission_expire")
    nullableLongAdapter.toJson(writer, value_.mission_expire)
    writer.name("mission_status")
    nullableIntAdapter.toJson(writer, value_.mission_status)
    writer.name("mission_explain")
    nullableStringAdapter.toJson(writer, value_.mission_explain)
    writer.name("is_show_times")
    nullableBooleanAdapter.toJson(writer, value_.is_show_times)
    writer.name("coins")
    nullableLongAdapter.toJson(writer, value_.coins)
    writer.endObject()
  }
}

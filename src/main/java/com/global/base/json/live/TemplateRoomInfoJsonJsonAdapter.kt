/*
 * Converts TemplateRoomInfoJson to and from a JSON object with four nullable nested fields, each
 * handled by an adapter taken once from the Moshi instance at construction. fromJson reads the
 * object key by key and records in a bitmask which known keys it saw. When every key was present
 * it calls the ordinary constructor; otherwise it calls Kotlin's default-arguments constructor,
 * found by reflection and cached. toJson writes the four keys back in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplateRoomInfoJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TemplateRoomInfoJson>() {
  /**
   * The key order here fixes the index selectName returns (0 is double_task_info, 3 is
   * vip_mic_info), which must match the when branches and the mask bits below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("double_task_info",
      "birthday_like_info", "move_date_info", "vip_mic_info")

  private val nullableDoubleTaskInfoJsonAdapter: JsonAdapter<DoubleTaskInfoJson?> =
      moshi.adapter(DoubleTaskInfoJson::class.java, emptySet(), "double_task_info")

  private val nullableBirthdayLikeInfoJsonAdapter: JsonAdapter<BirthdayLikeInfoJson?> =
      moshi.adapter(BirthdayLikeInfoJson::class.java, emptySet(), "birthday_like_info")

  private val nullableMoveDateInfoJsonAdapter: JsonAdapter<MoveDateInfoJson?> =
      moshi.adapter(MoveDateInfoJson::class.java, emptySet(), "move_date_info")

  private val nullableBossSeatInfoJsonAdapter: JsonAdapter<BossSeatInfoJson?> =
      moshi.adapter(BossSeatInfoJson::class.java, emptySet(), "vip_mic_info")

  @Volatile
  private var constructorRef: Constructor<TemplateRoomInfoJson>? = null

  /**
   * Capacity 42 is the exact length: 21 for the prefix, 20 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("TemplateRoomInfoJson").append(')') }

  override fun fromJson(reader: JsonReader): TemplateRoomInfoJson {
    reader.beginObject()
    var double_task_info: DoubleTaskInfoJson? = null
    var birthday_like_info: BirthdayLikeInfoJson? = null
    var move_date_info: MoveDateInfoJson? = null
    var vip_mic_info: BossSeatInfoJson? = null
    // Starts with all bits set, and each known key clears its own bit, so a low bit left set marks
    // a parameter that should take its declared default. A key given as JSON null still clears its
    // bit, so null is passed instead of the default.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          double_task_info = nullableDoubleTaskInfoJsonAdapter.fromJson(reader)
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          birthday_like_info = nullableBirthdayLikeInfoJsonAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          move_date_info = nullableMoveDateInfoJsonAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          vip_mic_info = nullableBossSeatInfoJsonAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means all four low bits were cleared, so every key was present and no default is
    // needed.
    if (mask == 0xfffffff0.toInt()) {
      return TemplateRoomInfoJson(
        double_task_info = double_task_info,
        birthday_like_info = birthday_like_info,
        move_date_info = move_date_info,
        vip_mic_info = vip_mic_info
      )
    }
    // Only reached when a key was absent. For example, with only double_task_info present, mask is
    // -1 and not 1, which is 0xfffffffe. Bits 1 to 3 then tell the synthetic constructor to
    // default the other three, and the trailing null fills the DefaultConstructorMarker slot.
    val localConstructor: Constructor<TemplateRoomInfoJson> = constructorRef
        ?: TemplateRoomInfoJson::class.java.getDeclaredConstructor(DoubleTaskInfoJson::class.java,
        BirthdayLikeInfoJson::class.java, MoveDateInfoJson::class.java,
        BossSeatInfoJson::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { constructorRef = it }
    return localConstructor.newInstance(
        double_task_info,
        birthday_like_info,
        move_date_info,
        vip_mic_info,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: TemplateRoomInfoJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("double_task_info")
    nullableDoubleTaskInfoJsonAdapter.toJson(writer, value_.double_task_info)
    writer.name("birthday_like_info")
    nullableBirthdayLikeInfoJsonAdapter.toJson(writer, value_.birthday_like_info)
    writer.name("move_date_info")
    nullableMoveDateInfoJsonAdapter.toJson(writer, value_.move_date_info)
    writer.name("vip_mic_info")
    nullableBossSeatInfoJsonAdapter.toJson(writer, value_.vip_mic_info)
    writer.endObject()
  }
}

/*
 * Converts BroadCastTopicItemJson to and from JSON objects with Moshi, handing each field to a
 * nullable adapter for its type. fromJson reads keys in any order and matches them against the
 * options table by index. It stores each value in a local and clears that index's bit in a mask.
 * If every key was seen it calls the primary constructor; otherwise it passes the values and the
 * mask to a defaults constructor found by reflection and cached in constructorRef, so absent keys
 * get the class's default values. toJson writes the twenty keys back in a fixed order.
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
import java.util.ArrayList

class BroadCastTopicItemJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BroadCastTopicItemJson>() {
  /**
   * The position of each name here is its branch number in fromJson and the mask bit it clears
   * (topic_id is 0 and clears bit 0, show_welcome_tag is 19 and clears bit 19), so this list, the
   * branches, the bit constants and the constructor parameter list must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("topic_id", "topic", "img",
      "rec_desc", "default", "topic_text_color", "member", "room_id", "desc", "topic_bg",
      "topic_bg_color", "topic_start_color", "topic_end_color", "explain_icon", "explain_text",
      "debug", "type", "pop_text_color", "join_room_from", "show_welcome_tag")

  /**
   * Shared by topic_id and room_id; the boxed Long type lets a JSON null come back as a Kotlin
   * null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "topic_id")

  /**
   * One String adapter serves every string field below.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "topic")

  /**
   * Built from a parameterized ArrayList<String> type so the elements of rec_desc are read as
   * strings.
   */
  private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
      emptySet(), "rec_desc")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "default")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> = moshi.adapter(MemberJson::class.java, emptySet(),
      "member")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<BroadCastTopicItemJson>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("BroadCastTopicItemJson").append(')') }

  @Suppress("UNCHECKED_CAST", "DEPRECATION")
  override fun fromJson(reader: JsonReader): BroadCastTopicItemJson? {
    // A key that is absent and a key given as JSON null both leave null here; only the mask tells
    // the two cases apart.
    var topic_id: Long? = null
    var topic: String? = null
    var img: String? = null
    var rec_desc: ArrayList<String>? = null
    var default: Boolean? = null
    var topic_text_color: String? = null
    var member: MemberJson? = null
    var room_id: Long? = null
    var desc: String? = null
    var topic_bg: String? = null
    var topic_bg_color: String? = null
    var topic_start_color: String? = null
    var topic_end_color: String? = null
    var explain_icon: String? = null
    var explain_text: String? = null
    var debug: String? = null
    var type: Int? = null
    var pop_text_color: String? = null
    var join_room_from: String? = null
    var show_welcome_tag: Boolean? = null
    // -1 has all 32 bits set; each branch below clears bit i for option i, so after the loop any
    // set bit among the low 20 marks a key that never appeared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          topic_id = nullableLongAdapter.fromJson(reader)
          // 0xfffffffe clears only bit 0; a duplicate key runs this branch again, the last value
          // wins and the bit stays cleared.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          topic = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          img = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          rec_desc = nullableArrayListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          default = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          topic_text_color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          room_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          desc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          topic_bg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          topic_bg_color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          topic_start_color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          topic_end_color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          explain_icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          explain_text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          debug = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          pop_text_color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          join_room_from = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          show_welcome_tag = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName gives -1 for any name outside options; skipName then skipValue drop that
          // pair, consuming a nested object or array whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfff00000 is -1 with the low 20 bits cleared, reached only when all 20 keys appeared, even
    // if some held null. Example: input with only topic and img leaves 0xfffffff9, which goes to
    // the else branch.
    if (mask0 == 0xfff00000.toInt()) {
      // All parameters
      return BroadCastTopicItemJson(
        topic_id = topic_id,
        topic = topic,
        img = img,
        rec_desc = rec_desc,
        default = default,
        topic_text_color = topic_text_color,
        member = member,
        room_id = room_id,
        desc = desc,
        topic_bg = topic_bg,
        topic_bg_color = topic_bg_color,
        topic_start_color = topic_start_color,
        topic_end_color = topic_end_color,
        explain_icon = explain_icon,
        explain_text = explain_text,
        debug = debug,
        type = type,
        pop_text_color = pop_text_color,
        join_room_from = join_room_from,
        show_welcome_tag = show_welcome_tag
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then assign the parameters
      // and apply the mask.
      @Suppress("DEPRECATION")
      val localConstructor = constructorRef ?: BroadCastTopicItemJson::class.java.getDeclaredConstructor(Long::class.javaObjectType, String::class.java, String::class.java, ArrayList::class.java, Boolean::class.javaObjectType, String::class.java, MemberJson::class.java, Long::class.javaObjectType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
          String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The lookup above must list the class's parameter types in declared order, then Int for
        // the mask and the marker type; if the class's fields change, that list must change too or
        // getDeclaredConstructor throws NoSuchMethodException.
        constructorRef = it
      }
      // Values go in by position with the mask next to last and null for the marker; for each set
      // bit the constructor uses the property's default instead of the passed value, so with mask
      // 0xfffffff9 only topic and img come from the JSON.
      @Suppress("UNCHECKED_CAST")
      return localConstructor.newInstance(
        topic_id, // 0
        topic, // 1
        img, // 2
        rec_desc, // 3
        default, // 4
        topic_text_color, // 5
        member, // 6
        room_id, // 7
        desc, // 8
        topic_bg, // 9
        topic_bg_color, // 10
        topic_start_color, // 11
        topic_end_color, // 12
        explain_icon, // 13
        explain_text, // 14
        debug, // 15
        type, // 16
        pop_text_color, // 17
        join_room_from, // 18
        show_welcome_tag, // 19
        mask0, // 20
        null
      )
    }
  }

  /**
   * Writes all twenty names in options order; whether null properties appear or are dropped
   * follows the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: BroadCastTopicItemJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("topic_id")
    nullableLongAdapter.toJson(writer, value.topic_id)
    writer.name("topic")
    nullableStringAdapter.toJson(writer, value.topic)
    writer.name("img")
    nullableStringAdapter.toJson(writer, value.img)
    writer.name("rec_desc")
    nullableArrayListOfStringAdapter.toJson(writer, value.rec_desc)
    writer.name("default")
    nullableBooleanAdapter.toJson(writer, value.default)
    writer.name("topic_text_color")
    nullableStringAdapter.toJson(writer, value.topic_text_color)
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value.member)
    writer.name("room_id")
    nullableLongAdapter.toJson(writer, value.room_id)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value.desc)
    writer.name("topic_bg")
    nullableStringAdapter.toJson(writer, value.topic_bg)
    writer.name("topic_bg_color")
    nullableStringAdapter.toJson(writer, value.topic_bg_color)
    writer.name("topic_start_color")
    nullableStringAdapter.toJson(writer, value.topic_start_color)
    writer.name("topic_end_color")
    nullableStringAdapter.toJson(writer, value.topic_end_color)
    writer.name("explain_icon")
    nullableStringAdapter.toJson(writer, value.explain_icon)
    writer.name("explain_text")
    nullableStringAdapter.toJson(writer, value.explain_text)
    writer.name("debug")
    nullableStringAdapter.toJson(writer, value.debug)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value.type)
    writer.name("pop_text_color")
    nullableStringAdapter.toJson(writer, value.pop_text_color)
    writer.name("join_room_from")
    nullableStringAdapter.toJson(writer, value.join_room_from)
    writer.name("show_welcome_tag")
    nullableBooleanAdapter.toJson(writer, value.show_welcome_tag)
    writer.endObject()
  }
}

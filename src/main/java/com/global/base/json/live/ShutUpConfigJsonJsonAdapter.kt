/*
 * Converts ShutUpConfigJson to and from a JSON object with one key, shut_up_type_list, whose value
 * goes through Moshi's adapter for List<DialogItemJson>. fromJson records in a bit mask whether
 * that key was seen, then builds the object with either the plain constructor or a reflective
 * defaults constructor. toJson always writes the key.
 */
package com.global.base.json.live

import com.global.base.json.DialogItemJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ShutUpConfigJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ShutUpConfigJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("shut_up_type_list")

  private val nullableListOfDialogItemJsonAdapter: JsonAdapter<List<DialogItemJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DialogItemJson::class.java), emptySet(),
      "shut_up_type_list")

  @Volatile
  private var constructorRef: Constructor<ShutUpConfigJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ShutUpConfigJson").append(')') }

  override fun fromJson(reader: JsonReader): ShutUpConfigJson {
    var shut_up_type_list: List<DialogItemJson>? = null
    // Every bit starts set, which means "use the default". Reading the key clears bit 0, even when
    // its value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          shut_up_type_list = nullableListOfDialogItemJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with only bit 0 cleared, so this branch runs only when the key appeared.
    // For example, {} leaves mask0 at -1 and falls through to the defaults constructor.
    return if (mask0 == 0xfffffffe.toInt()) {
      ShutUpConfigJson(
          shut_up_type_list = shut_up_type_list
      )
    } else {
      // The defaults constructor takes the value, the mask and a marker. A set bit makes it use
      // the declared default for that parameter. It is looked up once and then kept in
      // constructorRef.
      val localConstructor = constructorRef ?:
          ShutUpConfigJson::class.java.getDeclaredConstructor(List::class.java,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      localConstructor.newInstance(
          shut_up_type_list,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ShutUpConfigJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("shut_up_type_list")
    nullableListOfDialogItemJsonAdapter.toJson(writer, value_.shut_up_type_list)
    writer.endObject()
  }
}

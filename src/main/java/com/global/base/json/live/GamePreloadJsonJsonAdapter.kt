/*
 * Converts GamePreloadJson to and from a JSON object with keys is_preloading and list, skipping
 * unknown keys. The boolean goes through Moshi's boxed Boolean adapter. The list goes through an
 * adapter for ArrayList of GamePreloadItemJson, so each element is handled by whatever adapter
 * Moshi supplies for that item type. A bit mask of seen keys picks between the plain constructor
 * and a cached reflective defaults constructor.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

/**
 * ```
 * // GENERATED CODE:
 * // 由 moshi 生成的kt版本适配器, moshi-kotlin-codegen
 * ```
 */
@Suppress("ClassName")
internal class GamePreloadJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GamePreloadJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_preloading", "list")

  /**
   * The boxed type is needed because the value may be null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_preloading")

  /**
   * The parameterized type keeps the element type so Moshi can pick the item adapter.
   */
  private val nullableArrayListOfGamePreloadItemJsonAdapter:
      JsonAdapter<ArrayList<GamePreloadItemJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
      GamePreloadItemJson::class.java), emptySet(), "list")

  @Volatile
  private var constructorRef: Constructor<GamePreloadJson>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("GamePreloadJson").append(')') }

  @Suppress("DEPRECATION")
  override fun fromJson(reader: JsonReader): GamePreloadJson {
    reader.beginObject()
    var is_preloading: Boolean? = null
    var list: ArrayList<GamePreloadItemJson>? = null
    // Bit 0 clears when is_preloading is read, bit 1 when list is read; a key read twice keeps its
    // last value.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          is_preloading = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          list = nullableArrayListOfGamePreloadItemJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both bits cleared means every parameter was supplied, so no defaults are needed.
    if (mask0 == 0xfffffffc.toInt()) {
      return GamePreloadJson(
          is_preloading = is_preloading,
          list = list
      )
    }
    // The parameter types must match the defaults constructor exactly: boxed Boolean, raw
    // ArrayList, the mask and the marker.
    val localConstructor: Constructor<GamePreloadJson> = this.constructorRef ?:
        GamePreloadJson::class.java.getDeclaredConstructor(java.lang.Boolean::class.java,
        ArrayList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        is_preloading,
        list,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GamePreloadJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_preloading")
    nullableBooleanAdapter.toJson(writer, value_.is_preloading)
    writer.name("list")
    nullableArrayListOfGamePreloadItemJsonAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}

/*
 * Converts GamePreloadItemJson to and from a JSON object with keys campaign and game_url, both
 * through one nullable String adapter from Moshi. Reading records in a bit mask which keys
 * appeared. If both did, the type is built directly; otherwise a cached reflective defaults
 * constructor gets the mask, so missing fields keep their defaults. Writing emits both keys in a
 * fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // GENERATED CODE:
 * // 由 moshi 生成的kt版本适配器, moshi-kotlin-codegen
 * ```
 */
internal class GamePreloadItemJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GamePreloadItemJson>() {
  /**
   * The index order here is what selectName returns: 0 for campaign, 1 for game_url.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("campaign", "game_url")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "campaign")

  /**
   * Volatile so other threads see the cached lookup; a race only repeats it.
   */
  @Volatile
  private var constructorRef: Constructor<GamePreloadItemJson>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GamePreloadItemJson").append(')') }

  @Suppress("DEPRECATION")
  override fun fromJson(reader: JsonReader): GamePreloadItemJson {
    reader.beginObject()
    var campaign: String? = null
    var game_url: String? = null
    // Starts with all bits set; reading a key clears its bit, even when the JSON value is null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          campaign = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          game_url = nullableStringAdapter.fromJson(reader)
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
    if (mask0 == 0xfffffffc.toInt()) {
      return GamePreloadItemJson(
          campaign = campaign,
          game_url = game_url
      )
    }
    // Example: if only campaign was seen, the mask stays 0xfffffffe, and the still-set bit 1 tells
    // the constructor to default game_url.
    val localConstructor: Constructor<GamePreloadItemJson> = this.constructorRef ?:
        GamePreloadItemJson::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        campaign,
        game_url,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GamePreloadItemJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("campaign")
    nullableStringAdapter.toJson(writer, value_.campaign)
    writer.name("game_url")
    nullableStringAdapter.toJson(writer, value_.game_url)
    writer.endObject()
  }
}

/*
 * Converts TencentYunInfo to and from a JSON object with a nullable token string and a nullable
 * app_id integer. fromJson tracks the keys it sees in a bitmask. When both keys were present it
 * calls the primary constructor; when either is missing it calls the cached reflective
 * default-arguments constructor, so the missing property gets its declared default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [TencentYunInfo]
 */
class TencentYunInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TencentYunInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "app_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "token")

  /**
   * Uses the boxed Integer type to match the nullable app_id.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "app_id")

  @Volatile
  private var constructorRef: Constructor<TencentYunInfo>? = null

  /**
   * 36 is 21 for the prefix plus 14 for the class name plus 1 for the parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("TencentYunInfo").append(')') }

  override fun fromJson(reader: JsonReader): TencentYunInfo {
    reader.beginObject()
    var token: String? = null
    var app_id: Int? = null
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields in the input do
          // not stop parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          app_id = nullableIntAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
      }
    }
    reader.endObject()
    // Seeing both keys clears bits 0 and 1, which gives 0xfffffffc. If app_id is missing, mask
    // stays 0xfffffffe and the reflective path defaults app_id.
    if (mask == 0xfffffffc.toInt()) {
      return TencentYunInfo(
        token = token,
        app_id = app_id
      )
    }
    val localConstructor: Constructor<TencentYunInfo> = constructorRef
        ?: TencentYunInfo::class.java.getDeclaredConstructor(String::class.java,
        Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
    return localConstructor.newInstance(
        token,
        app_id,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: TencentYunInfo?) {
    // Null input is rejected here; callers who need null written must wrap the adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.name("app_id")
    nullableIntAdapter.toJson(writer, value_.app_id)
    writer.endObject()
  }
}

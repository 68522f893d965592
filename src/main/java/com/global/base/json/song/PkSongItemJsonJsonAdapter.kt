/*
 * Converts PkSongItemJson to and from a JSON object with Moshi. fromJson matches each key against
 * a fixed option list, reads its value through one of three shared delegate adapters into a local,
 * skips unknown keys, and builds the object once the closing brace is consumed. toJson writes
 * every field under its key in one fixed order. Both methods need the reader or writer positioned
 * at an object.
 */
package com.global.base.json.song

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PkSongItemJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PkSongItemJson>() {
  /**
   * The position of each name here is the index that selectName returns, so index 0 is sid and 6
   * is is_score; reordering this list breaks the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sid", "song_name", "image_url",
      "author", "mid", "mic_pos", "is_score")

  /**
   * One Int adapter is shared by sid, mid and mic_pos, even though it is labelled with sid.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "sid")

  /**
   * Shared by song_name, image_url and author.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "song_name")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "is_score")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PkSongItemJson").append(')') }

  /**
   * A missing key leaves its field null, and a repeated key keeps the last value read; for
   * example, {"sid":1,"sid":2} yields sid 2.
   */
  override fun fromJson(reader: JsonReader): PkSongItemJson {
    var sid: Int? = null
    var song_name: String? = null
    var image_url: String? = null
    var author: String? = null
    var mid: Int? = null
    var mic_pos: Int? = null
    var is_score: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives -1 for any name not in options.
      when (reader.selectName(options)) {
        0 -> sid = nullableIntAdapter.fromJson(reader)
        1 -> song_name = nullableStringAdapter.fromJson(reader)
        2 -> image_url = nullableStringAdapter.fromJson(reader)
        3 -> author = nullableStringAdapter.fromJson(reader)
        4 -> mid = nullableIntAdapter.fromJson(reader)
        5 -> mic_pos = nullableIntAdapter.fromJson(reader)
        6 -> is_score = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, or the next hasNext call would land in
          // the middle of a pair.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PkSongItemJson(
        sid = sid,
        song_name = song_name,
        image_url = image_url,
        author = author,
        mid = mid,
        mic_pos = mic_pos,
        is_score = is_score,
    )
  }

  override fun toJson(writer: JsonWriter, value_: PkSongItemJson?) {
    // A null object is rejected here; only a nullSafe wrapper turns it into JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in this order, whatever order they were read in.
    writer.beginObject()
    writer.name("sid")
    nullableIntAdapter.toJson(writer, value_.sid)
    writer.name("song_name")
    nullableStringAdapter.toJson(writer, value_.song_name)
    writer.name("image_url")
    nullableStringAdapter.toJson(writer, value_.image_url)
    writer.name("author")
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("mid")
    nullableIntAdapter.toJson(writer, value_.mid)
    writer.name("mic_pos")
    nullableIntAdapter.toJson(writer, value_.mic_pos)
    writer.name("is_score")
    nullableBooleanAdapter.toJson(writer, value_.is_score)
    writer.endObject()
  }
}

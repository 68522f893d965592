/*
 * Converts JoinGameMemberJson to and from JSON with Moshi through its single players key. The list
 * adapter is built for an ArrayList of boxed Long, so fromJson reads the array through Moshi's
 * collection handling and toJson writes it back. fromJson clears bit 0 of mask0 when it sees
 * players. A missing key sends construction through the reflective default-arguments constructor
 * cached in constructorRef.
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

class JoinGameMemberJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JoinGameMemberJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("players")

  /**
   * Types.newParameterizedType keeps the Long element type, which a raw ArrayList class would
   * lose.
   */
  private val nullableArrayListOfLongAdapter: JsonAdapter<ArrayList<Long>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
      Long::class.javaObjectType), emptySet(), "players")

  @Volatile
  private var constructorRef: Constructor<JoinGameMemberJson>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("JoinGameMemberJson").append(')') }

  @ExperimentalStdlibApi
  override fun fromJson(reader: JsonReader): JoinGameMemberJson {
    var players: ArrayList<Long>? = null
    reader.beginObject()
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          players = nullableArrayListOfLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
      }
    }
    reader.endObject()
    // -2 is -1 with bit 0 cleared. Example: {} leaves the mask at -1, so the reflective path runs
    // and players becomes its null default. {"players":null} clears the bit and takes the direct
    // path with null.
    if (mask0 == -2) {
      return JoinGameMemberJson(
        players = players
      )
    } else {
      // The parameters are players, the mask int and the marker. The constructor is looked up
      // once, then reused.
      val localConstructor: Constructor<JoinGameMemberJson> = this.constructorRef ?:
          JoinGameMemberJson::class.java.getDeclaredConstructor(ArrayList::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
      players,
      mask0,
      null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: JoinGameMemberJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("players")
    nullableArrayListOfLongAdapter.toJson(writer, value_.players)
    writer.endObject()
  }
}

package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused

/**
 * The stand-in server's paths for private and family group chat beyond the shared one-to-one sessions.
 */
internal class ChatRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // quick phrases (J56)
        "/live/misc/common_words" to ::commonWords,
        "/live/misc/quick_msg_list" to ::quickMessages,
        "/live/misc/switch_ctl" to ::switchCtl
    )

    /*************************************QUICK PHRASES***************************************/

    internal class Word(val id: Long, val text: String)

    /** Each user's own quick phrases, oldest first. */
    private val words = HashMap<Long, MutableList<Word>>()
    private var nextWordId = 1L

    /** Switches a user turned on (value 1) for chats with another user, by "mid-switch-to_uid". */
    private val switches = HashMap<String, Int>()

    private fun wordJson(w: Word, typ: Int) = server.obj("id" to w.id, "msg" to w.text, "typ" to typ)

    /**
     * The caller's own phrases: type 1 lists them, 2 adds content, 3 deletes the one with id.
     */
    private fun commonWords(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val mine = words.getOrPut(me.mid) { ArrayList() }
        when (body.optInt("type")) {
            1 -> {}
            2 -> {
                val text = server.need(server.str(body, "content"), "content")
                if (text.length > WORD_MAX) throw Refused(ERR, "The phrase is too long")
                if (mine.size >= WORDS_MAX) throw Refused(ERR, "You can keep up to $WORDS_MAX phrases")
                mine.add(Word(nextWordId++, body.optString("content")))
            }
            3 -> if (!mine.removeIf { it.id == body.optLong("id") }) throw Refused(ERR, "The phrase does not exist")
            else -> throw Refused(ERR, "type is not valid")
        }
        return server.obj("switch_status" to 0, "list" to server.arr(mine.map { wordJson(it, 1) }))
    }

    /**
     * The row over a chat's input: the caller's own phrases (typ 1), then the starter greetings
     * (typ 0); switch_status 1 once the caller closed the row for this chat.
     */
    private fun quickMessages(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val to = server.need(server.long(body, "mid"), "mid")
        val list = words[me.mid].orEmpty().map { wordJson(it, 1) } + STARTER_WORDS.mapIndexed { i, w -> server.obj("id" to -(i + 1L), "msg" to w, "typ" to 0) }
        return server.obj("switch_status" to (switches["${me.mid}-quick_msg_show-$to"] ?: 0), "list" to server.arr(list))
    }

    private fun switchCtl(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val name = server.need(server.str(body, "switch_name"), "switch_name")
        switches["${me.mid}-$name-${body.optLong("to_uid")}"] = body.optInt("value")
        return JSONObject()
    }

    companion object {
        const val WORD_MAX = 100
        const val WORDS_MAX = 20

        /** Greetings every chat offers before the user adds phrases of their own. */
        val STARTER_WORDS = listOf("Hi!", "Nice to meet you")
    }
}

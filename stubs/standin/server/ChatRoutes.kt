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
        // chat actions (J57)
        "/live/user/block" to { body -> block(body, true) },
        "/live/user/unblock" to { body -> block(body, false) },
        "/live/misc/join_dice" to ::joinDice
    )

    /*************************************BLOCKS***************************************/

    /**
     * The caller blocks (or unblocks) block_id; blocking also ends the caller's follow of them.
     * The server's messages refuse a blocked pair either way.
     */
    private fun block(body: JSONObject, on: Boolean): JSONObject {
        val me = server.caller(body)
        val other = server.accounts[server.need(server.long(body, "block_id"), "block_id")] ?: throw Refused(ERR, "The user does not exist")
        if (other === me) throw Refused(ERR, "You cannot block yourself")
        if (on) {
            server.blocks.getOrPut(me.mid) { LinkedHashSet() }.add(other.mid)
            server.follows[me.mid]?.remove(other.mid)
        } else server.blocks[me.mid]?.remove(other.mid)
        return JSONObject()
    }

    /*************************************DICE***************************************/

    /** A chat dice game: started by from for to, joined by to through the starter's dice message. */
    internal class Dice(val from: Long, val to: Long) {
        var messageId = 0L
        var joined = false
        var fromPoints = 0
        var toPoints = 0
    }

    /** Games by starter and other side; one open game per pair and direction. */
    internal val dice = LinkedHashMap<Pair<Long, Long>, Dice>()

    /**
     * With to_uid alone the caller starts a game (the app then sends its dice message, type
     * 1042); with id, the message's receiver joins it: both dice are rolled and the result (type
     * 1043) goes into their chat.
     */
    private fun joinDice(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val id = server.long(body, "id")
        if (id == null) {
            val to = server.accounts[server.need(server.long(body, "to_uid"), "to_uid")] ?: throw Refused(ERR, "The user does not exist")
            if (server.blockRelation(me, to) != 0) throw Refused(ERR, "You cannot play with this user")
            dice[me.mid to to.mid] = Dice(me.mid, to.mid)
            return JSONObject()
        }
        val m = server.messages.firstOrNull { it.id == id && it.mtype == MTYPE_DICE } ?: throw Refused(ERR, "The game does not exist")
        if (m.to != me.mid) throw Refused(ERR, "This game is not for you")
        val game = dice[m.from to m.to]?.takeIf { it.messageId == 0L || it.messageId == id } ?: throw Refused(ERR, "The game has ended")
        if (game.joined) throw Refused(ERR, "You have joined this game")
        game.messageId = id
        game.joined = true
        game.fromPoints = (1..6).random()
        game.toPoints = (1..6).random()
        val result = server.obj("from_mid" to m.from, "to_mid" to m.to, "from_points" to game.fromPoints, "to_points" to game.toPoints, "extra" to 0)
        server.messages.add(LiveServerStandIn.Message(server.nextMsgId++, m.sessionId, me.mid, m.from, MTYPE_DICE_RESULT, result.toString(), server.seconds()))
        return JSONObject()
    }

    /*************************************QUICK PHRASES***************************************/

    internal class Word(val id: Long, val text: String)

    /** Each user's own quick phrases, oldest first. */
    private val words = HashMap<Long, MutableList<Word>>()
    private var nextWordId = 1L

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
        return server.obj("switch_status" to (server.switchOf(me, "quick_msg_show", to) ?: 0), "list" to server.arr(list))
    }

    companion object {
        const val MTYPE_DICE = 1042
        const val MTYPE_DICE_RESULT = 1043
        const val WORD_MAX = 100
        const val WORDS_MAX = 20

        /** Greetings every chat offers before the user adds phrases of their own. */
        val STARTER_WORDS = listOf("Hi!", "Nice to meet you")
    }
}

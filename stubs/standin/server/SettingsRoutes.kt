package standin.server

import org.json.JSONObject

/**
 * The stand-in server's paths for settings and other jobs (privacy, stealth, greetings, network diagnosis, about).
 *
 * Per account it keeps what the settings screens set and answers it back in the account's own profile (with who
 * may message it and who sees its lists, which switch_ctl keeps): gender
 * privacy, the noble-only switches (for nobles of the level the config names), stealth, the new-user greeting switch and the anchor's say-hi letter (text or voice). Who may open the
 * privilege (stealth) setting is a white list, and who sees the new-user greeting setting a list of greeters; both
 * are the server's own, empty until set (tests set them as an operator would). A greeter's text letter is what new
 * users get from it while they first use the app (new_user_hi).
 */
internal class SettingsRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {

    class Settings {
        /** gender_fixed: 1 shows the gender on the profile, 0 hides it. */
        var genderFixed = 0
        /** 1 keeps the account out of the rooms' visible lists. */
        var stealth = 0
        /** hi_switch: 0 greets new users, 1 does not. */
        var hiSwitch = 0
        /** The say-hi letter: kind 0 text, 1 voice (strategy_letter is then the voice's URL, dur its length in ms). */
        var letter: JSONObject? = null
        /** The noble-only switches (aristocracy setting types 1 and 2): 1 on, 0 off. */
        var forbidFollow = 0
        var failedFind = 0
    }

    val settings = HashMap<Long, Settings>()
    /** Accounts that may open the privilege (stealth) setting: get_is_misc_white_mid type 2, table 3. */
    val whiteList = HashSet<Long>()
    /** Accounts (anchors) shown the new-user greeting setting. */
    val greeters = HashSet<Long>()

    fun of(a: LiveServerStandIn.Account) = settings.getOrPut(a.mid) { Settings() }

    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        // Settings rows
        "/live/misc/get_is_misc_white_mid" to { body -> server.caller(body).let { me -> server.obj("is_white" to (me.mid in whiteList), "id" to body.optInt("type")) } },
        // privacy
        "/live/account/update_gender_fixed" to ::updateGenderFixed,
        // stealth
        "/live/misc/get_stealth_status" to { body -> server.caller(body).let { me -> server.obj("status" to of(privileged(me)).stealth) } },
        "/live/misc/update_stealth_status" to ::updateStealth,
        // greetings
        "/live/account/new_user_hi_config" to ::newUserHiConfig,
        "/live/account/new_user_hi" to ::newUserHi,
        "/live/activity/save_strategy_letter" to ::saveLetter
    )

    fun privileged(me: LiveServerStandIn.Account) = me.also { if (it.mid !in whiteList) throw LiveServerStandIn.Refused(ERR, "You have no access to this setting") }

    fun updateGenderFixed(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val value = server.need(server.int(body, "gender_fixed"), "gender_fixed")
        if (value !in 0..1) throw LiveServerStandIn.Refused(ERR, "gender_fixed is not valid")
        if (me.gender <= 0) throw LiveServerStandIn.Refused(ERR, "Your gender is unknown")
        of(me).genderFixed = value
        return JSONObject()
    }

    /**
     * /live/aristocracy/setting types 1 (nobody can follow me) and 2 (nobody can find me), value 0 or 1: only a noble
     * of the level the config names for it, or above (the profile area serves the path and hands these types here).
     */
    fun ariSetting(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val type = body.optInt("type")
        val level = if (type == 1) FORBID_FOLLOW_LEVEL else FAILED_FIND_LEVEL
        if (server.profile.of(me).nobleLevel < level) throw LiveServerStandIn.Refused(ERR, "Become a ${NOBLE_TITLES[level - 1]} to use this setting")
        val value = server.need(server.int(body, "value"), "value")
        if (value !in 0..1) throw LiveServerStandIn.Refused(ERR, "value is not valid")
        if (type == 1) of(me).forbidFollow = value else of(me).failedFind = value
        return JSONObject()
    }

    fun updateStealth(body: JSONObject): JSONObject {
        val me = privileged(server.caller(body))
        val status = server.need(server.int(body, "status"), "status")
        if (status !in 0..1) throw LiveServerStandIn.Refused(ERR, "status is not valid")
        of(me).stealth = status
        return JSONObject()
    }

    fun newUserHiConfig(body: JSONObject): JSONObject {
        val me = server.caller(body)
        if (me.mid !in greeters) throw LiveServerStandIn.Refused(ERR, "You have no access to this setting")
        val value = server.need(server.int(body, "set_hi_switch"), "set_hi_switch")
        if (value !in 0..1) throw LiveServerStandIn.Refused(ERR, "set_hi_switch is not valid")
        of(me).hiSwitch = value
        return JSONObject()
    }

    /** Who greeted whom (greeter, new user). */
    val greeted = HashSet<Pair<Long, Long>>()

    /**
     * A new user's app reports each of HI_SECONDS it reaches while in use: at each, the first greeter who greets new
     * users (hi_switch 0) with a saved text letter, and has not greeted this user yet, sends it to the user as a chat
     * message. The answer lists the seconds still to come; finished once none are left.
     */
    fun newUserHi(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val second = server.need(server.int(body, "second"), "second")
        if (second in HI_SECONDS) {
            greeters.asSequence().filter { it != me.mid && of(server.accounts.getValue(it)).hiSwitch == 0 && (it to me.mid) !in greeted }
                .mapNotNull { g -> of(server.accounts.getValue(g)).letter?.takeIf { it.optInt("kind") == 0 }?.let { g to it.getString("strategy_letter") } }
                .firstOrNull()?.let { (g, text) ->
                    greeted += g to me.mid
                    val session = server.sessions.getOrPut(server.pair(g, me.mid)) { server.nextSessionId++ }
                    server.messages += LiveServerStandIn.Message(server.nextMsgId++, session, g, me.mid, 1, text, server.seconds())
                }
        }
        val next = HI_SECONDS.filter { it > second }
        return server.obj("seconds" to server.arr(next), "finished" to next.isEmpty())
    }

    /**
     * kind 3 reads the saved letter; 0 saves a text (at most LETTER_MAX characters), 1 a voice (content its URL, dur
     * its length in ms); 2 deletes the saved voice named by content. Each answers the letter then kept.
     */
    fun saveLetter(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val s = of(me)
        val content = server.str(body, "content")
        when (body.optInt("kind", -1)) {
            3 -> {}
            0 -> {
                val text = server.need(content, "content")
                if (text.length > LETTER_MAX) throw LiveServerStandIn.Refused(ERR, "At most $LETTER_MAX characters")
                s.letter = server.obj("kind" to 0, "strategy_letter" to text)
            }
            1 -> {
                val dur = server.need(server.long(body, "dur"), "dur")
                if (dur < LETTER_VOICE_MIN_MS) throw LiveServerStandIn.Refused(ERR, "The voice is too short")
                s.letter = server.obj("kind" to 1, "strategy_letter" to server.need(content, "content"), "dur" to dur)
            }
            2 -> {
                if (s.letter?.optInt("kind") != 1 || s.letter?.optString("strategy_letter") != content) throw LiveServerStandIn.Refused(ERR, "There is no such voice")
                s.letter = null
            }
            else -> throw LiveServerStandIn.Refused(ERR, "kind is not valid")
        }
        return s.letter ?: JSONObject()
    }

    /** The account's own settings in its own profile. */
    fun extend(json: JSONObject, a: LiveServerStandIn.Account, viewer: LiveServerStandIn.Account?) {
        if (viewer !== a) return
        val s = of(a)
        json.put("user_receive_permission", server.switchOf(a, "user_receive_permission") ?: 0)
        json.put("user_data_privacy", server.switchOf(a, "user_data_privacy") ?: 0)
        json.put("gender_fixed", s.genderFixed)
        json.put("hi_switch", s.hiSwitch)
        json.put("hi_switch_show", a.mid in greeters)
        // The noble-only switches, for a noble of their level (else absent: the app shows them locked).
        val noble = server.profile.of(a).nobleLevel
        if (noble >= FORBID_FOLLOW_LEVEL) json.put("open_forbid_follow", s.forbidFollow)
        if (noble >= FAILED_FIND_LEVEL) json.put("open_failed_to_find", s.failedFind)
    }

    /**
     * The settings-info page the Settings screen links to, and the noble levels the privacy switches need (with the
     * noble titles by level), added to what other areas put there.
     */
    fun config(json: JSONObject) {
        val web = json.optJSONObject("web_url_config") ?: JSONObject().also { json.put("web_url_config", it) }
        web.put("settings_info_url", server.url + "/web/settings_info")
        val ari = json.optJSONObject("ari_config") ?: JSONObject().also { json.put("ari_config", it) }
        ari.put("open_forbid_follow", server.obj("level" to FORBID_FOLLOW_LEVEL, "title" to "Nobody can follow you", "msg" to "Others can't follow you while it is on."))
        ari.put("open_failed_to_find", server.obj("level" to FAILED_FIND_LEVEL, "title" to "Nobody can find you", "msg" to "Others can't find you by search while it is on."))
        if (!json.has("ari_name")) json.put("ari_name", server.obj(*NOBLE_TITLES.mapIndexed { i, t -> (i + 1).toString() to t }.toTypedArray()))
    }

    companion object {
        const val ERR = LiveServerStandIn.ERR
        const val LETTER_MAX = 100
        const val LETTER_VOICE_MIN_MS = 3000L
        val HI_SECONDS = listOf(1, 60, 300)
        const val FORBID_FOLLOW_LEVEL = 3
        const val FAILED_FIND_LEVEL = 5
        val NOBLE_TITLES = listOf("Baron", "Viscount", "Earl", "Marquis", "Duke", "King")
    }
}

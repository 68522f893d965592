package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused

/**
 * The stand-in server's paths for families beyond creating and joining.
 */
internal class FamilyRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/family/info" to ::familyInfo,
        "/live/family/invite" to ::invite
    )

    /** Who was invited to each family, and by whom (family id to invitee to inviter). */
    internal val invitations = HashMap<Long, MutableMap<Long, Long>>()

    /**
     * A member's view of the family's settings (FamilyProfileActivity): the family as the caller
     * sees it, its members, and its group chat.
     */
    private fun familyInfo(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val f = server.familyIn(body)
        if (me.mid !in f.members) throw Refused(ERR, "You are not a member of this family")
        return server.obj("family_info" to server.familyJson(f, me),
            "member_list" to server.arr(f.members.mapNotNull { server.accounts[it] }.map { server.member(it, me) }),
            "group_info" to server.groupEnterInfo(f, me)?.optJSONObject("group_info"))
    }

    /**
     * A member invites t_mids to the family. Each invitee gets the invitation card (a chat message
     * of type 1017 from the inviter) unless from is 1, where the inviting chat sends the card
     * itself (ChatActivity.inviteChatGroup); the card is the answer's invite_card.
     */
    private fun invite(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val f = server.familyIn(body)
        if (me.mid !in f.members) throw Refused(ERR, "You are not a member of this family")
        val invitees = server.areaOf<ChatRoutes>().ids(body, "t_mids").map { server.accounts[it] ?: throw Refused(ERR, "The user does not exist") }
        if (invitees.isEmpty()) throw Refused(ERR, "Please choose who to invite")
        if (invitees.any { it.mid in f.members }) throw Refused(ERR, "This user is already in the family")
        val card = server.obj("family" to server.familyBrief(f, me), "mid" to me.mid).toString()
        for (to in invitees) {
            invitations.getOrPut(f.id) { LinkedHashMap() }[to.mid] = me.mid
            if (body.optInt("from") != 1) server.sendMessage(server.obj("token" to body.optString("token"),
                "data" to server.obj("touser" to to.mid, "mtype" to MTYPE_INVITE_CARD, "content" to card)))
        }
        return server.obj("invite_card" to card)
    }

    companion object {
        const val MTYPE_INVITE_CARD = 1017
    }
}

package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused

/**
 * The stand-in server's paths for account and security (login by password, third-party sign-in, quick login, feedback, verification, bindings, devices, account deletion, invitation codes).
 *
 * Passwords, bindings and devices are kept on the shared Account; proofs of identity (ucode) and
 * invitation codes are kept here.
 */
internal class AccountRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/account/get_login_type" to ::loginTypes,
        // The login screen's new-user gift bag: the stand-in offers none.
        "/live/activity/new_user_giftbag_conf" to { _ -> server.obj("list" to server.arr(emptyList())) },
        "/live/account/login_by_pwd" to ::loginByPwd,
        "/live/account/set_pwd" to ::setPwd,
        "/live/account/login_third" to ::loginThird,
        "/live/account/unbound_facebook_list" to ::unboundFacebookList,
        "/live/account/bind_facebook_and_login" to ::bindFacebookAndLogin,
        "/live/account/quick_login_list" to { body -> server.obj("list" to server.arr(usedOn(body).map { server.member(it, null) })) },
        "/live/account/quick_login" to ::quickLogin,
        "/live/misc/login_feedback" to ::loginFeedback,
        "/live/account/did_list" to ::didList,
        "/live/account/remove_did" to ::removeDid,
        "/live/account/get_phone" to ::getPhone,
        "/live/account/verify_identity" to ::verifyIdentity,
        "/live/account/bind_phone" to ::bindPhone,
        "/live/account/bind_third" to ::bindThird,
        "/live/account/get_third_info" to ::thirdInfo,
        "/live/account/change_bind" to ::changeBind,
        "/live/account/cancel" to ::cancel,
        "/live/account/generate_code" to ::generateCode,
        "/live/account/copy_code" to ::copyCode,
        "/live/account/invite_list" to ::inviteList
    )

    /** Feedback sent from the login screens: the text (remark) and the uploaded picture's id (0: none), with the device. */
    internal class Feedback(val did: String?, val remark: String, val image: Long)

    internal val feedback = ArrayList<Feedback>()

    private fun loginFeedback(body: JSONObject): JSONObject {
        val content = body.optJSONObject("content") ?: JSONObject()
        val remark = server.need(server.str(content, "remark"), "remark")
        val image = server.long(content, "prove_img") ?: 0L
        if (image < 0 || image >= server.nextFileId) throw Refused(ERR, "The picture was not uploaded")
        feedback.add(Feedback(server.str(body, "h_did"), remark, image))
        return JSONObject()
    }

    /**
     * Phone (the large button), Google, Facebook and ID; quick login too when an account signed in
     * on the caller's device before.
     */
    private fun loginTypes(body: JSONObject): JSONObject {
        val types = arrayListOf(LOGIN_PHONE, LOGIN_GOOGLE, LOGIN_FACEBOOK, LOGIN_ID)
        if (usedOn(body).isNotEmpty()) types.add(LOGIN_FAST)
        return server.obj("login_type" to server.arr(types))
    }

    /** Accounts that signed in on the caller's device, the latest first. */
    private fun usedOn(body: JSONObject): List<Account> {
        val did = server.str(body, "h_did") ?: return emptyList()
        return server.accounts.values.filter { did in it.devices }.sortedByDescending { it.devices.getValue(did).time }
    }

    /** One tap signs in again an account used on the caller's device, as the quick login list offers. */
    private fun quickLogin(body: JSONObject): JSONObject {
        val mid = server.need(server.long(body, "mid"), "mid")
        val account = usedOn(body).firstOrNull { it.mid == mid } ?: throw Refused(ERR, "This account was not used on this device, please log in another way")
        return server.signIn(account, body, "Quick login")
    }

    /**
     * By account id (mid) or by phone number and region, with the account's password.
     */
    private fun loginByPwd(body: JSONObject): JSONObject {
        val pwd = server.need(server.str(body, "pwd"), "pwd")
        val mid = server.long(body, "mid")
        val account = if (mid != null && mid > 0) server.accounts[mid] else {
            val phone = server.phoneOf(body)
            val region = server.regionOf(body)
            server.accounts.values.firstOrNull { it.phone == phone && it.phoneRegion == region }
        }
        if (account == null || account.password == null) throw Refused(ERR, "This account has no password, please log in another way")
        if (account.password != pwd) throw Refused(ERR, "The account or password is wrong")
        return server.signIn(account, body, "Password")
    }

    /*************************************IDENTITY AND PHONE***************************************/

    /**
     * Proofs of identity verify_identity handed out (ucode to the account it proves), each good for
     * one password change; and until when each account counts as verified for other changes
     * (a new phone number, another platform account).
     */
    private val proofs = HashMap<String, Long>()
    private val verifiedUntil = HashMap<Long, Long>()

    private fun verified(a: Account) = (verifiedUntil[a.mid] ?: 0L) > System.currentTimeMillis()

    /** The caller's own phone number, to verify with (a code sent to it, or with the password). */
    private fun getPhone(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val phone = me.phone ?: throw Refused(ERR, "No phone number is bound")
        return server.obj("phone" to phone, "region_code" to me.phoneRegion, "flag" to server.flag(me.phoneRegion))
    }

    /**
     * Proves that the user holds the account (mid, else the caller) by kind: 11 its password, 12 its
     * phone number and password, 10/20/21 a code sent to its phone (by SMS, call, other), none a
     * sign-in result (bind) of a platform bound to it. Answers a ucode for the change that follows.
     */
    private fun verifyIdentity(body: JSONObject): JSONObject {
        val account = server.long(body, "mid")?.takeIf { it > 0 }?.let { server.accounts[it] } ?: server.caller(body)
        val bind = body.optJSONObject("bind")
        when (val kind = server.int(body, "kind")) {
            KIND_PASSWORD, KIND_PHONE_PASSWORD -> {
                if (kind == KIND_PHONE_PASSWORD && !ownPhone(account, body)) throw Refused(ERR, "This is not the phone number of the account")
                if (account.password == null) throw Refused(ERR, "No password is set")
                if (account.password != server.str(body, "current_pwd")) throw Refused(ERR, "The password is wrong")
            }
            KIND_CODE_SMS, KIND_CODE_CALL, KIND_CODE_OTHER -> {
                if (!ownPhone(account, body)) throw Refused(ERR, "This is not the phone number of the account")
                val key = "${account.phoneRegion}-${account.phone}"
                if (server.codes[key] == null || server.codes[key] != server.str(body, "vcode")) throw Refused(ERR, "The verification code is wrong")
                server.codes.remove(key)
            }
            else -> {
                if (bind == null) throw Refused(ERR, "Please choose a way to verify")
                if (account.thirds[platformOf(bind)] != thirdId(bind)) throw Refused(ERR, "This account is not the one bound")
            }
        }
        val ucode = java.util.UUID.randomUUID().toString()
        proofs[ucode] = account.mid
        verifiedUntil[account.mid] = System.currentTimeMillis() + VERIFIED_MS
        return server.obj("ucode" to ucode)
    }

    private fun ownPhone(a: Account, body: JSONObject) =
        a.phone != null && server.digits(server.str(body, "phone") ?: "") == a.phone && server.int(body, "region_code") == a.phoneRegion

    /**
     * Binds a phone number (type 0) or changes the bound one (type 1, after verifying), with the code
     * sent to the new number; a number bound to another account is refused.
     */
    private fun bindPhone(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val phone = server.phoneOf(body)
        val region = server.regionOf(body)
        if (server.codes["$region-$phone"] == null || server.codes["$region-$phone"] != server.str(body, "code")) throw Refused(ERR, "The verification code is wrong")
        val change = body.optInt("type") == 1
        if (!change && me.phone != null) throw Refused(ERR, "A phone number is already bound")
        if (change && !verified(me)) throw Refused(ERR, "Please verify your identity first")
        if (server.accounts.values.any { it !== me && it.phone == phone && it.phoneRegion == region }) throw Refused(ERR, "This phone number is already bound to another account")
        server.codes.remove("$region-$phone")
        me.phone = phone
        me.phoneRegion = region
        return server.obj("phone" to phone)
    }

    /**
     * A first password needs no proof; changing one needs a ucode from verify_identity.
     */
    private fun setPwd(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val pwd = server.need(server.str(body, "pwd"), "pwd")
        if (pwd.length !in PWD_MIN..PWD_MAX) throw Refused(ERR, "The password must have $PWD_MIN to $PWD_MAX characters")
        if (me.password != null && proofs.remove(server.str(body, "ucode")) != me.mid) throw Refused(ERR, "Please verify your identity first")
        me.password = pwd
        return server.obj("ok" to true)
    }

    /*************************************DEVICES***************************************/

    /** The caller's devices, the one in use first, then the latest signed in on; one page from offset. */
    private fun didList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val token = body.optString("token")
        val all = me.devices.values.sortedWith(compareByDescending<LiveServerStandIn.Device> { it.token == token }.thenByDescending { it.time })
        val start = server.long(body, "offset")?.toInt() ?: 0
        val page = all.drop(start).take(LiveServerStandIn.PAGE)
        val list = page.map {
            server.obj("did" to it.did, "model" to it.model, "source" to it.source, "use" to (it.token == token), "status" to if (it.token in server.tokens) 1 else 0, "login_timestamp" to it.time)
        }
        return server.obj("list" to server.arr(list), "more" to (start + page.size < all.size), "offset" to start + page.size)
    }

    /** Signs the account out of another of its devices and forgets it; the device in use stays. */
    private fun removeDid(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val did = server.need(server.str(body, "did"), "did")
        val device = me.devices[did] ?: throw Refused(ERR, "This device is not signed in to your account")
        if (device.token == body.optString("token")) throw Refused(ERR, "The device in use cannot be removed")
        device.token?.let { server.tokens.remove(it) }
        me.devices.remove(did)
        return JSONObject()
    }

    /*************************************THIRD-PARTY SIGN-IN***************************************/

    /**
     * The platform a sign-in result (opentype) comes from: Google (7, or 8 without Firebase), TikTok,
     * Facebook. The platform's stand-in vouches for its auth_token as the account it names.
     */
    private fun platformOf(body: JSONObject): Int = when (server.int(body, "opentype")) {
        OPEN_GOOGLE, OPEN_GOOGLE_DIRECT -> OPEN_GOOGLE
        OPEN_TIKTOK -> OPEN_TIKTOK
        OPEN_FACEBOOK -> OPEN_FACEBOOK
        else -> throw Refused(ERR, "This way of signing in is not supported")
    }

    private fun thirdId(body: JSONObject) = server.need(server.str(body, "auth_token"), "auth_token")

    private fun boundTo(platform: Int, id: String) = server.accounts.values.firstOrNull { it.thirds[platform] == id }

    /**
     * Signs in the account the platform's account is bound to; one not bound yet gets a new account
     * (register 0, to complete its profile).
     */
    private fun loginThird(body: JSONObject): JSONObject {
        val platform = platformOf(body)
        val id = thirdId(body)
        val account = boundTo(platform, id) ?: server.newAccount(server.countries.first().code, null).also { it.thirds[platform] = id }
        return server.signIn(account, body, PLATFORMS.getValue(platform))
    }

    /**
     * A Facebook account already bound signs in at once (login_data); otherwise the accounts used on
     * this device that have no Facebook yet are offered to bind it to (verify: the device vouches for
     * them, no further proof needed).
     */
    private fun unboundFacebookList(body: JSONObject): JSONObject {
        val id = thirdId(body)
        boundTo(OPEN_FACEBOOK, id)?.let { return server.obj("login_data" to server.signIn(it, body, "Facebook")) }
        val list = usedOn(body).filter { it.registered && OPEN_FACEBOOK !in it.thirds }
            .map { server.obj("member" to server.member(it, null), "verify" to true) }
        return server.obj("list" to server.arr(list))
    }

    /** Binds the Facebook account to one of this device's accounts (bind_mid) and signs that one in. */
    private fun bindFacebookAndLogin(body: JSONObject): JSONObject {
        val id = thirdId(body)
        val mid = server.need(server.long(body, "bind_mid"), "bind_mid")
        val account = usedOn(body).firstOrNull { it.mid == mid } ?: throw Refused(ERR, "This account cannot be bound here")
        if (OPEN_FACEBOOK in account.thirds) throw Refused(ERR, "This account is already bound to Facebook")
        if (boundTo(OPEN_FACEBOOK, id) != null) throw Refused(ERR, "This Facebook account is bound to another account")
        account.thirds[OPEN_FACEBOOK] = id
        return server.signIn(account, body, "Facebook")
    }

    /** Binds a platform's account to the caller; one bound to another account is refused. */
    private fun bindThird(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val platform = platformOf(body)
        val id = thirdId(body)
        if (platform in me.thirds) throw Refused(ERR, "A ${PLATFORMS[platform]} account is already bound")
        if (boundTo(platform, id) != null) throw Refused(ERR, "This ${PLATFORMS[platform]} account is bound to another account")
        me.thirds[platform] = id
        return JSONObject()
    }

    /** The platform account bound to the caller (type: opentype): its name, here the id it vouches for. */
    private fun thirdInfo(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val platform = platformOf(server.obj("opentype" to server.int(body, "type")))
        val id = me.thirds[platform] ?: throw Refused(ERR, "No ${PLATFORMS[platform]} account is bound")
        return server.obj("name" to id)
    }

    /** Replaces the bound platform account with the one just signed in to, after verifying. */
    private fun changeBind(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val platform = platformOf(body)
        val id = thirdId(body)
        if (!verified(me)) throw Refused(ERR, "Please verify your identity first")
        if (me.thirds[platform] == id) throw Refused(ERR, "This ${PLATFORMS[platform]} account is already the one bound")
        if (boundTo(platform, id) != null) throw Refused(ERR, "This ${PLATFORMS[platform]} account is bound to another account")
        me.thirds[platform] = id
        return server.obj("ok" to true)
    }

    /**
     * Asks for the account's deletion: it takes effect after DELETE_DAYS unless the account signs in
     * again; every session ends now.
     */
    private fun cancel(body: JSONObject): JSONObject {
        val me = server.caller(body)
        me.deleteAt = System.currentTimeMillis() + DELETE_DAYS * 86_400_000L
        for (device in me.devices.values) device.token?.let { server.tokens.remove(it) }
        server.tokens.values.removeAll { it == me.mid }
        return JSONObject()
    }

    /*************************************INVITATION CODES***************************************/

    /** An invitation code an account generated, when (seconds), and whether it was used. */
    internal class InviteCode(val owner: Long, val code: String, val ct: Long) {
        var status = CODE_UNUSED
    }

    internal val inviteCodes = ArrayList<InviteCode>()

    private fun thisMonth(a: Account): List<InviteCode> {
        val month = java.time.YearMonth.now(java.time.ZoneOffset.UTC)
        return inviteCodes.filter { it.owner == a.mid && java.time.YearMonth.from(java.time.Instant.ofEpochSecond(it.ct).atZone(java.time.ZoneOffset.UTC)) == month }
    }

    /** A new code, while the month's INVITES_PER_MONTH last; answers it with the invitations left. */
    private fun generateCode(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val left = INVITES_PER_MONTH - thisMonth(me).size
        if (left <= 0) throw Refused(ERR, "No invitations left this month")
        var code: String
        do code = (1..CODE_LENGTH).map { CODE_CHARS.random() }.joinToString("") while (inviteCodes.any { it.code == code })
        inviteCodes.add(InviteCode(me.mid, code, server.seconds()))
        return server.obj("code" to code, "remain" to left - 1)
    }

    /** What the app copies for one of the caller's codes to share. */
    private fun copyCode(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val code = server.need(server.str(body, "code"), "code")
        val kept = inviteCodes.firstOrNull { it.code == code && it.owner == me.mid } ?: throw Refused(ERR, "This invitation code is not yours")
        return server.obj("code" to kept.code)
    }

    /** The caller's codes, newest first, with when each was made and its state. */
    private fun inviteList(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(java.time.ZoneOffset.UTC)
        val list = inviteCodes.filter { it.owner == me.mid }.reversed()
            .map { server.obj("code" to it.code, "ct" to format.format(java.time.Instant.ofEpochSecond(it.ct)), "status" to it.status) }
        return server.obj("list" to server.arr(list))
    }

    companion object {
        const val INVITES_PER_MONTH = 3
        const val CODE_LENGTH = 6
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        const val CODE_UNUSED = 0
        const val KIND_CODE_SMS = 10
        const val KIND_PASSWORD = 11
        const val KIND_PHONE_PASSWORD = 12
        const val KIND_CODE_CALL = 20
        const val KIND_CODE_OTHER = 21
        const val VERIFIED_MS = 10 * 60_000L
        const val DELETE_DAYS = 7
        const val OPEN_GOOGLE = LiveServerStandIn.OPEN_GOOGLE
        const val OPEN_GOOGLE_DIRECT = 8
        const val OPEN_TIKTOK = LiveServerStandIn.OPEN_TIKTOK
        const val OPEN_FACEBOOK = LiveServerStandIn.OPEN_FACEBOOK
        val PLATFORMS = mapOf(OPEN_GOOGLE to "Google", OPEN_TIKTOK to "TikTok", OPEN_FACEBOOK to "Facebook")
        const val LOGIN_FACEBOOK = 4
        const val LOGIN_GOOGLE = 5
        const val LOGIN_PHONE = 10
        const val LOGIN_ID = 11
        const val LOGIN_FAST = 23
        const val PWD_MIN = 8
        const val PWD_MAX = 16
    }
}
